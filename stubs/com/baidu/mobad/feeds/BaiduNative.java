// A stand-in for the Baidu Mobads (百度联盟) ad SDK, which no registry serves. Holds only what the
// app calls: every request is answered with one plain ad made from the request (title "Ad" and the
// ad place id, no network, no fetched art) through onNativeLoad on the main thread, as the SDK
// delivers its callbacks. A click on it leads nowhere outside the app.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Loads native (feed) ads for one ad place.
 */
public class BaiduNative {
    private final BaiduNativeNetworkListener listener;
    private final String adPlaceId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
        this.adPlaceId = adPlaceId;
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
                listener.onNativeLoad(Collections.<NativeResponse>singletonList(new PlainResponse()));
            }
        });
    }

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> responses);
    }

    private final class PlainResponse implements NativeResponse {
        @Override
        public String getTitle() {
            return "Ad " + adPlaceId;
        }

        @Override
        public String getDesc() {
            return getTitle();
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public String getImageUrl() {
            return "";
        }

        @Override
        public List<String> getMultiPicUrls() {
            return Collections.emptyList();
        }

        @Override
        public boolean isAdAvailable(Context context) {
            return true;
        }

        @Override
        public void recordImpression(View view) {
        }

        @Override
        public void handleClick(View view) {
        }
    }
}
