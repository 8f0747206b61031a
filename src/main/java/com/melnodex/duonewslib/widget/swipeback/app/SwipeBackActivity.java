package com.melnodex.duonewslib.widget.swipeback.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melnodex.duonewslib.widget.swipeback.SwipeBackLayout;

/**
 * A screen that closes when its content is dragged to the right from the left edge (see
 * SwipeBackLayout). Screens whose own content moves sideways turn the gesture off with
 * setSwipeBackEnable(false).
 */
public class SwipeBackActivity extends FragmentActivity {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // By now the subclass's onCreate has set the content view.
        swipeBackLayout.attachToActivity(this);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }
}
