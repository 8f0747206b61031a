// A stand-in for the Baidu Mobads (百度联盟) ad SDK, which no registry serves. Holds only what the app
// calls: the banner view shows nothing and reports "no ad" through onAdFailed on the main thread
// once a listener is set.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * A banner ad view for one ad place.
 */
public class AdView extends RelativeLayout {
    private static final String NO_AD_REASON = "no ad";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public void setListener(final AdViewListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(NO_AD_REASON);
            }
        });
    }
}
