// A stand-in for the Baidu Mobads (百度联盟) ad SDK, which no registry serves. Holds only what the app
// calls: every request reports "no ad" through onNativeFail on the main thread, as the SDK delivers
// its callbacks.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Loads native (feed) ads for one ad place.
 */
public class BaiduNative {
    private final BaiduNativeNetworkListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the app id of the app for all later requests.
     */
    public static void setAppSid(Context context, String appSid) {
    }

    public void makeRequest(RequestParameters parameters) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
            }
        });
    }

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> responses);
    }
}
