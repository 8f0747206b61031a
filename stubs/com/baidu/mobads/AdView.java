// A stand-in for the Baidu Mobads (百度联盟) ad SDK, which no registry serves. Holds only what the app
// calls: the banner view shows one plain ad (a text view with "Ad" and the ad place id, nothing
// fetched) and reports it ready and shown on the main thread once a listener is set; a click is
// reported to the listener and leads nowhere outside the app.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * A banner ad view for one ad place.
 */
public class AdView extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context, String adPlaceId) {
        super(context);
        TextView text = new TextView(context);
        text.setText("Ad " + adPlaceId);
        addView(text);
    }

    public void setListener(final AdViewListener listener) {
        setOnClickListener(v -> listener.onAdClick(new JSONObject()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdReady(AdView.this);
                listener.onAdShow(new JSONObject());
            }
        });
    }
}
