package com.soldaren.util.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.soldaren.ringdyd.R;

/**
 * Icon for the preview of one sound: 0 playing, 1 stopped (the initial state), 2 failed.
 */
public class PlayStateView extends AppCompatImageView {
    public static final int STATE_PLAYING = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_ERROR = 2;

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(STATE_STOPPED);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_PLAYING:
                setImageResource(R.drawable.widget_state_pause);
                break;
            case STATE_ERROR:
                setImageResource(R.drawable.widget_state_error);
                break;
            default:
                setImageResource(R.drawable.widget_state_play);
                break;
        }
    }
}
