package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.util.PlayerServiceManager;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.PlayerListener;

/**
 * Play state of one ring, shown over its play button: a play icon while it does not play, a
 * spinner while it loads, a pause icon while it plays and an error icon after it failed. Tapping
 * the error icon reports onErrorClick so the page can retry.
 * <p>
 * The states use the player's status codes: 1 preparing, 2 playing, 6 error, others stopped.
 */
public class RingStateView extends FrameLayout {

    public interface OnErrorClickListener {
        void onErrorClick();
    }

    private static final int STATUS_PREPARING = 1;
    private static final int STATUS_PLAYING = 2;
    private static final int STATUS_ERROR = 6;

    private final ImageView iconView;
    private final ProgressBar progressBar;
    private String targetRingId;
    private String targetListId;
    private int status;
    private OnErrorClickListener errorClickListener;

    public RingStateView(Context context) {
        this(context, null);
    }

    public RingStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == STATUS_ERROR && errorClickListener != null) {
                    errorClickListener.onErrorClick();
                }
            }
        });
        iconView.setClickable(false);
        showStatus(0);
    }

    /**
     * Follows ring rid as played from list listId; a new ring starts as not playing.
     */
    public void bind(String rid, String listId) {
        if (rid == null || !rid.equals(targetRingId) || listId == null || !listId.equals(targetListId)) {
            showStatus(0);
        }
        targetRingId = rid;
        targetListId = listId;
    }

    /**
     * Follows ring rid from whatever list it plays in.
     */
    public void setTargetRingId(String rid) {
        bind(rid, null);
    }

    public void setOnErrorClickListener(OnErrorClickListener listener) {
        errorClickListener = listener;
    }

    private final PlayerListener playStatusListener = new PlayerListener() {
        @Override
        public void onRangeChanged(String listId, int index, int state) {
            if (targetListId != null && !targetListId.equals(listId)) {
                return;
            }
            PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
            RingData ring = service == null ? null : service.getCurrentRingData();
            showStatus(ring != null && ring.rid.equals(targetRingId) ? state : 0);
        }

        @Override
        public void onPlayModeChanged(PlayerService.PlayMode mode) {
        }

        @Override
        public void onNoticeShown(String keyword, int result) {
        }

        @Override
        public void onNoticeHidden(String tag, int index) {
        }
    };

    /**
     * Starts following the player's status (OBSERVER_PLAY_STATUS).
     */
    public void register() {
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
    }

    public void unregister() {
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
    }

    private void showStatus(int status) {
        this.status = status;
        progressBar.setVisibility(status == STATUS_PREPARING ? VISIBLE : GONE);
        iconView.setVisibility(status == STATUS_PREPARING ? INVISIBLE : VISIBLE);
        iconView.setClickable(status == STATUS_ERROR);
        if (status == STATUS_PLAYING) {
            iconView.setImageResource(R.drawable.widget_state_pause);
        } else if (status == STATUS_ERROR) {
            iconView.setImageResource(R.drawable.widget_state_error);
        } else {
            iconView.setImageResource(R.drawable.widget_state_play);
        }
    }
}
