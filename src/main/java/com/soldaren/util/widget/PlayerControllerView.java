package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.soldaren.ringdyd.R;

/**
 * The mini player bar at the bottom of list pages: cover, ring name, play/pause, next and
 * download, over a thin progress line and a shadow. The bar's views carry the ids that
 * ui.mine.PlayControllerView drives; the bar stays hidden until a ring plays.
 */
public class PlayerControllerView extends FrameLayout {

    public PlayerControllerView(Context context) {
        this(context, null);
    }

    public PlayerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_player_controller, this, true);
    }

    /**
     * The shadow line above the bar.
     */
    public void setShadowVisible(boolean visible) {
        findViewById(R.id.widget_player_shadow).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The download button.
     */
    public void setSupportDownload(boolean support) {
        findViewById(R.id.iv_download_ring).setVisibility(support ? VISIBLE : GONE);
    }

    /**
     * Pages without a player bar turn the whole view off.
     */
    public void setSupportController(boolean support) {
        setVisibility(support ? VISIBLE : GONE);
    }
}
