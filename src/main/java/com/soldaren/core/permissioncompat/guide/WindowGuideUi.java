/*
 * Guide UI drawn as a screen-sized WindowOverlay holding the guide layout. init builds the
 * overlay, the view, the GuideView listener and an entry animation. show attaches the view, runs
 * that animation and starts the GuideView's repeating animation 500 ms later. A touch anywhere on
 * the view, or the GuideView's close callback, calls dismiss, which cancels the animations and
 * detaches the window. release dismisses and drops every reference, so init is needed again before
 * the next show.
 */
package com.soldaren.core.permissioncompat.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.soldaren.core.permissioncompat.R;
import com.soldaren.core.permissioncompat.util.PermissionUtils;

/**
 * Window Guide UI
 */
class WindowGuideUi implements GuideUi, View.OnTouchListener {

    private static final String TAG = "WindowGuideUi";
    private GuideView guideView;

    private boolean dismissed;

    private View view;
    private WindowOverlay windowOverlay;

    private AnimatorSet animatorSet;

    /**
     * The three animators run together for 500 ms with deceleration. The GuideView slides up from
     * an offset equal to a dimension resource down to its place and fades from half to full alpha,
     * while the whole view fades in from transparent.
     */
    private void setupAnimators(@NonNull Context context) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(guideView, "translationY", new float[]{context.getResources().getDimension(R.dimen.permissioncompat_guide_view_contain_outer_height), 0});
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(guideView, "alpha", new float[]{0.5f, 1});
        ObjectAnimator globalAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{0, 1});

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationY, scaleAnimatorX, globalAlpha);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void show(GuideUiConfig config) {
        // Does nothing unless init ran with a non-null context since the last release; the
        // animator set comes from that same init.
        if (windowOverlay != null && view != null) {
            //show window to window manager
            windowOverlay.show(view);
            guideView.applyConfig(config);
            animatorSet.start();
            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // dismissed stops this delayed start if dismiss ran within the 500 ms.
                    if (!dismissed) {
                        guideView.startAnimation();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void dismiss() {
        dismissed = true;
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }

        if (guideView != null) {
            guideView.cancelAnimation();
        }

        if (windowOverlay != null) {
            //detach from window manager
            windowOverlay.detach();
        }
    }

    @Override
    public void init(Context context) {
        if (context == null) {
            return;
        }
        // Cleared here because dismiss and release set it and nothing else clears it.
        dismissed = false;
        windowOverlay = new WindowOverlay(context).setSize(PermissionUtils.getScreenWidth(context), PermissionUtils.getScreenHeight(context));
        view = LayoutInflater.from(context).inflate(R.layout.permissioncompat_activity_permission_guide, null);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.permissioncompat_window_translucent_bg));
        view.setOnTouchListener(this);
        guideView = (GuideView) view.findViewById(R.id.permission_guide_view);
        guideView.setListener(new GuideView.GuideListener() {
            @Override
            public void onClose() {
                dismiss();
            }

            @Override
            public void onProgress(float progress) {

            }
        });
        guideView.setAutoRepeat(true);
        setupAnimators(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        // Any touch event, even a move, dismisses; returning true marks the event consumed.
        return true;
    }

    @Override
    public void release() {
        dismiss();
        windowOverlay = null;
        view = null;
        guideView = null;
        animatorSet = null;
    }
}
