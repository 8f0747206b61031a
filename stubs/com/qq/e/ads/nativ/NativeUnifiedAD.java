// A stand-in for the Tencent GDT (优量汇) ad SDK, which no registry serves. Holds only what the app
// calls: every request is answered with one plain ad made from the request (title "Ad" and the
// position id, no network, no fetched art) through onADLoaded on the main thread, as the SDK
// delivers its callbacks. Clicks are reported to the app's listener and lead nowhere outside it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

/**
 * Loads native ads for one ad position.
 */
public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;
    private final String posId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
        this.posId = posId;
    }

    public void loadData(int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded(Collections.<NativeUnifiedADData>singletonList(new PlainAd()));
            }
        });
    }

    /** The plain ad: reports its exposure once bound and each click on the given views. */
    private final class PlainAd implements NativeUnifiedADData {
        private NativeADEventListener eventListener;

        @Override
        public String getTitle() {
            return "Ad " + posId;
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
        public String getImgUrl() {
            return "";
        }

        @Override
        public List<String> getImgList() {
            return Collections.emptyList();
        }

        @Override
        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams, List<View> clickViews) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> {
                    if (eventListener != null) {
                        eventListener.onADClicked();
                    }
                });
            }
            handler.post(() -> {
                if (eventListener != null) {
                    eventListener.onADExposed();
                }
            });
        }

        @Override
        public void setNativeAdEventListener(NativeADEventListener listener) {
            eventListener = listener;
        }

        @Override
        public void destroy() {
        }
    }
}
