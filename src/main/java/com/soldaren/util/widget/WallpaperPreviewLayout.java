package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Full-screen wallpaper preview that grows out of the list item it was opened from and shrinks
 * back into it when closed. setInitRect gives the item's rect in window coordinates; with an
 * empty rect the preview fades in and out instead.
 */
public class WallpaperPreviewLayout extends FrameLayout {

    public interface AnimationListener {
        /**
         * The exit animation has ended; the page can go.
         */
        void onClose();

        /**
         * The exit animation starts; playback and controls can stop.
         */
        void onPreviewHide();
    }

    private static final long DURATION = 300;

    private final Rect initRect = new Rect();
    private boolean compactStatusBar;
    private boolean exiting;
    private AnimationListener animationListener;

    public WallpaperPreviewLayout(Context context) {
        this(context, null);
    }

    public WallpaperPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true when this layout starts below the status bar while the rect was measured from the top
     * of the screen, so the rect is moved up by the status bar's height.
     */
    public void setCompactStatusBar(boolean compact) {
        compactStatusBar = compact;
    }

    public void setInitRect(Rect rect) {
        if (rect == null) {
            initRect.setEmpty();
        } else {
            initRect.set(rect);
        }
    }

    public void setAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }

    /**
     * Call once laid out (from post), when the layout knows its size.
     */
    public void startEnterAnimation() {
        setPivotX(0);
        setPivotY(0);
        if (canScaleFromRect()) {
            setScaleX(initRect.width() / (float) getWidth());
            setScaleY(initRect.height() / (float) getHeight());
            setTranslationX(initRect.left);
            setTranslationY(initRect.top - statusBarOffset());
        } else {
            setAlpha(0f);
        }
        animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).alpha(1f)
                .setDuration(DURATION);
    }

    /**
     * Runs once; later calls while it runs are ignored.
     */
    public void startExitAnimation() {
        if (exiting) {
            return;
        }
        exiting = true;
        if (animationListener != null) {
            animationListener.onPreviewHide();
        }
        animate().cancel();
        setPivotX(0);
        setPivotY(0);
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (animationListener != null) {
                    animationListener.onClose();
                }
            }
        };
        if (canScaleFromRect()) {
            animate().scaleX(initRect.width() / (float) getWidth())
                    .scaleY(initRect.height() / (float) getHeight())
                    .translationX(initRect.left)
                    .translationY(initRect.top - statusBarOffset())
                    .setDuration(DURATION)
                    .withEndAction(end);
        } else {
            animate().alpha(0f).setDuration(DURATION).withEndAction(end);
        }
    }

    private boolean canScaleFromRect() {
        return !initRect.isEmpty() && getWidth() > 0 && getHeight() > 0;
    }

    private int statusBarOffset() {
        if (!compactStatusBar) {
            return 0;
        }
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
