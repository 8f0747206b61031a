/*
 * A floating popup window that shows the shared SimpleVideoPlayer output in a rounded box sized
 * from preferences. The constructor inflates the layout, points the player at the texture view,
 * applies the stored size and registers sizeChangeListener for OBSERVER_VIDEO_REFRESH. Touches
 * drive everything. A drag moves the window and saves its position. A short tap opens
 * VideoPlayActivity. A 600 ms long press opens a size dialog whose choice is stored and broadcast
 * back to that listener, which then resizes or closes the window. Callers should call release()
 * when done, so the observer registration and the player's size listener are removed.
 */
package com.soldaren.ui.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.aliyun.player.IPlayer;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.player.SimpleVideoPlayer;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ScreenUtils2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverType;
import app.core.module.observer.ObserverCenter;
import app.listener.TitleListener;
import app.concern.RingList;

import java.util.HashMap;

public class PopupVideoWindow extends PopupWindow implements View.OnTouchListener, View.OnKeyListener, View.OnClickListener {
    /**
     * Box sizes in dp, converted with dp2px in applyVideoSize. Each pair keeps a width to height
     * ratio of about 3:4.
     */
    private final static int SMALL_WIDTH = 65;
    private final static int SMALL_HEIGHT = 87;
    private final static int MEDIUM_WIDTH = 75;
    private final static int MEDIUM_HEIGHT = 100;
    private final static int BIG_WIDTH = 85;
    private final static int BIG_HEIGHT = 114;
    private String logTag = "PopupVideoWindow";
    private Context context;
    private View popupView;
    private RelativeLayout videoRootView;
    private TextureView videoTextureView;
    /**
     * Receives the value broadcast by the size dialog. "close" pauses the current service item if
     * it is a video ring that is playing, then dismisses the window. Any other value calls
     * applyVideoSize, which re-reads the stored size from preferences instead of using the title
     * itself.
     */
    private TitleListener sizeChangeListener = new TitleListener() {
        @Override
        public void onTitleChanged(String title) {
            if ("close".equals(title)) {
                PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
                if (service != null) {
                    RingData data = service.getCurrentRingData();
                    if (data != null && CommonUtils.isVideoRing(data)) {
                        if (service.isPlayingNow()) {
                            service.pause();
                        }
                    }
                }
                dismiss();
            } else {
                applyVideoSize();
            }
        }

        @Override
        public void onRetry() {

        }
    };
    /**
     * Created on the constructing thread and used only to delay and cancel the long-press
     * runnable.
     */
    private Handler handler;
    /**
     * Both stay 0 until the player reports a size; applyVideoSize treats values above 0 as a known
     * video size.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Installed on the shared player by setPlayerHolder and cleared in release. It records the
     * size and refits the texture view to it.
     */
    private IPlayer.OnVideoSizeChangedListener videoSizeListener = new IPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            videoHeight = height;
            videoWidth = width;
            updateVideoLayout(videoWidth, videoHeight);
        }
    };

    public PopupVideoWindow(Context context) {
        this.context = context;
        handler = new Handler();

        popupView = LayoutInflater.from(this.context).inflate(R.layout.popup_video_layout, null);
        setContentView(popupView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupView.setOnTouchListener(this);
        popupView.setOnKeyListener(this);
        // Touches reach the view through onTouch, which handles taps itself.
        popupView.setFocusable(false);
        popupView.setOnClickListener(this);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Logger.d(logTag, "PopupVideoWindow create");

        videoRootView = (RelativeLayout) popupView.findViewById(R.id.video_root_view);
        videoTextureView = (TextureView) popupView.findViewById(R.id.video_surfaceview);
        // This must run after videoTextureView is looked up, because that view is handed to the
        // player as its display.
        setPlayerHolder();

        // Outline clipping needs API 21. The radius of 10 is passed to Outline.setRoundRect, which
        // takes pixels, not dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoRootView.setOutlineProvider(new PopupVideoWindow.RoundOutlineProvider(10));
            videoRootView.setClipToOutline(true);
        }
        applyVideoSize();
        Logger.i(logTag, "constructor");
        // Stays registered until release() unregisters it.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_VIDEO_REFRESH, sizeChangeListener);
    }

    /**
     * Preselects the radio button from the stored size. A stored switch of 0 overrides the size
     * and checks "close", and an unrecognised size string leaves no button checked. There is no
     * confirm button: each change is saved and broadcast as soon as it is made.
     */
    private void showSizeDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.small_video_size_layout, null, false);

        RadioGroup group = (RadioGroup) layout.findViewById(R.id.choise_group);
        String size = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "setting_small_video_size", "medium");
        int switchVal = PrefsUtils.getIntPref(RingDDApp.getAppContext(), "setting_small_video_switch", 1);
        if (switchVal == 0) {
            size = "close";
        }

        switch (size) {
            case "small":
                group.check(R.id.small);
                break;
            case "medium":
                group.check(R.id.medium);
                break;
            case "big":
                group.check(R.id.big);
                break;
            case "close":
                group.check(R.id.close);
                break;
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String size = "";
                switch (checkedId) {
                    case R.id.small:
                        size = "small";
                        break;
                    case R.id.medium:
                        size = "medium";
                        break;
                    case R.id.big:
                        size = "big";
                        break;
                    case R.id.close:
                        size = "close";
                        break;
                }
                // Choosing "close" only turns the switch off and keeps the previously stored size,
                // so that size returns when the switch is turned back on.
                if (size.equals("close")) {
                    PrefsUtils.putIntPref(RingDDApp.getAppContext(), "setting_small_video_switch", 0);
                } else {
                    PrefsUtils.putIntPref(RingDDApp.getAppContext(), "setting_small_video_switch", 1);
                    PrefsUtils.putStringPref(RingDDApp.getAppContext(), "setting_small_video_size", size);
                }
                Logger.d(logTag, "set video size:" + size);
                HashMap<String, String> map = new HashMap<>();
                map.put("size", size);
                MobclickAgent.onEvent(RingDDApp.getAppContext(), "set_pop_up_video_size", map);
                // A final copy is needed because the anonymous callback below captures it.
                final String finalSize = size;
                // Each registered TitleListener receives the choice, including this window's
                // sizeChangeListener, which closes or resizes the window.
                ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIDEO_REFRESH, new ObserverCenter.ObserverCallback<TitleListener>() {
                    @Override
                    public void call() {
                        observer.onTitleChanged(finalSize);
                    }
                });
            }
        });

        new MessageDialog.DialogBuilder(context)
                .setContentView(layout)
                .create()
                .show();
    }

    /**
     * Center-crops the video into its parent: the texture view fills one side, overflows the
     * other, and negative margins center the overflow. Example: in a 200x300 parent, a 720x1280
     * video (ratio 0.5625, below 0.667) gets width 200 and height 200/0.5625 = 355, with margins
     * (300-355)/2 = -27 on top and bottom. A 1280x720 video instead gets height 300 and width 533,
     * with side margins of -166.
     */
    private void updateVideoLayout(int videoWidth, int videoHeight) {
        ViewGroup mParentLayout = (ViewGroup) videoTextureView.getParent();
        int parentViewWidth = mParentLayout.getWidth();
        int parentViewHeight = mParentLayout.getHeight();
        Logger.d(logTag, "videowidth:" + videoWidth + ",videoHeight:" + videoHeight);
        Logger.d(logTag, "parent view width:" + parentViewWidth + ",height:" + parentViewHeight);

        // Before the parent is laid out its size is 0, and then nothing is changed.
        if (parentViewWidth > 0 && parentViewHeight > 0) {
            RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) videoTextureView.getLayoutParams();

            if (videoWidth / (float) videoHeight < parentViewWidth / (float) parentViewHeight) {
                //以父layout的宽度为边界向上下两边移动
                playerParams.width = parentViewWidth;
                playerParams.height = (int) (parentViewWidth / (videoWidth / (float) videoHeight));
                playerParams.setMargins(0, (parentViewHeight - playerParams.height) / 2, 0, (parentViewHeight - playerParams.height) / 2);
            } else {
                //以父layout的高度为边界向两边移动
                playerParams.height = parentViewHeight;
                playerParams.width = (int) (parentViewHeight * (videoWidth / (float) videoHeight));
                playerParams.setMargins((parentViewWidth - playerParams.width) / 2, 0, (parentViewWidth - playerParams.width) / 2, 0);
            }

            videoTextureView.setLayoutParams(playerParams);
        }
    }

    /**
     * After this call the context is null, so onClick can no longer start the activity.
     */
    public void release() {
        Logger.i(logTag, "release");
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_VIDEO_REFRESH, sizeChangeListener);
        SimpleVideoPlayer.getInstance().setVideoSizeListener(null);
        this.context = null;
        dismiss();
    }

    /**
     * Makes the shared video player render into this window and report its video size here.
     */
    public void setPlayerHolder() {
        Logger.d(logTag, "setPlayerHolder");
        SimpleVideoPlayer.getInstance().setTextureDisplay(videoTextureView);
        SimpleVideoPlayer.getInstance().setVideoSizeListener(videoSizeListener);
    }

    /**
     * Sizes the rounded box from the stored size. Any string other than small, medium or big,
     * "close" included, leaves the current layout params unchanged.
     */
    public void applyVideoSize() {
        if (videoRootView == null) {
            return;
        }

        // The root view must sit in a RelativeLayout for this cast to succeed.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoRootView.getLayoutParams();
        String size = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "setting_small_video_size", "medium");
        Logger.d(logTag, "video size:" + size);
        switch (size) {
            case "medium":
                layoutParams.width = CommonUtils.dp2px(MEDIUM_WIDTH);
                layoutParams.height = CommonUtils.dp2px(MEDIUM_HEIGHT);
                break;

            case "small":
                layoutParams.width = CommonUtils.dp2px(SMALL_WIDTH);
                layoutParams.height = CommonUtils.dp2px(SMALL_HEIGHT);
                break;

            case "big":
                layoutParams.width = CommonUtils.dp2px(BIG_WIDTH);
                layoutParams.height = CommonUtils.dp2px(BIG_HEIGHT);
                break;

        }
        videoRootView.setLayoutParams(layoutParams);

        // 视频尺寸已知时，重新调整视频布局
        if (videoWidth > 0 && videoHeight > 0) {
            // The fit is posted instead of run at once because the parent still reports its old
            // size until the next layout pass. The runnable reads the fields when it runs, so it
            // uses the latest video size.
            ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
                @Override
                public void run() {
                    updateVideoLayout(videoWidth, videoHeight);
                }
            });
        }
    }

    /**
     * Rounds the corners of the view it is set on, using a rectangle anchored at 0,0.
     */
    private class RoundOutlineProvider extends ViewOutlineProvider {

        private float radius;

        public RoundOutlineProvider(float radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();
            // The global visible rect supplies only the width and height. If part of the view is
            // off screen, the outline shrinks to the visible part.
            view.getGlobalVisibleRect(rect);
            int leftMargin = 0;
            int topMargin = 0;
            Rect selfRect = new Rect(leftMargin, topMargin,
                    rect.right - rect.left - leftMargin, rect.bottom - rect.top - topMargin);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                outline.setRoundRect(selfRect, radius);
            }
        }
    }

    /**
     * Pauses the player service, then opens the full-screen player with a one-item related-video
     * list built from the current ring and passed through the app-level "video_list" extra.
     * Without a service nothing happens; with a service but no current data, playback is paused
     * and no activity starts.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(RingDDApp.getAppContext(), VideoPlayActivity.class);
        intent.putExtra("from", "popup_video");
        intent.putExtra("from_userpage", false);
        PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        if (service != null) {
            service.pause();
            RingData data = service.getCurrentRingData();
            if (data != null) {
                boolean filter = ServerConfig.getInstance().getBoolean("video_watch_filter");
                RingList list = new RingList(ListType.LIST_TYPE.list_ring_related_video, data.rid, false, false, filter);
                list.appendData(data);
                RingDDApp.getInstance().putExtra("video_list", list);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Raw coordinates at ACTION_DOWN, used to measure how far the finger moved for the slop and
     * tap checks.
     */
    private int downRawX, downRawY;
    private int posX, posY;
    /**
     * Moving more than 50 px on either axis cancels a pending long press. A tap uses a separate,
     * tighter limit of 10 px.
     */
    private int touchSlop = 50;
    /**
     * touchOffset is where the finger landed inside the view. Subtracting it from the raw position
     * keeps that same point under the finger while dragging.
     */
    private int touchOffsetX, touchOffsetY, windowX, windowY;

    private boolean longPressTriggered;
    private boolean positionMoved;
    /**
     * Fires 600 ms after ACTION_DOWN unless a move beyond the slop or an ACTION_UP cancels it
     * first.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(logTag, "触发长点击");
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "long_click_pop_up_video");
            longPressTriggered = true;
            showSizeDialog();
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Always returns true, so the view's own touch handling and click listener never run. Taps
        // are detected here, and onClick is called directly.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(longPressRunnable);
                longPressTriggered = false;
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) event.getY();
                handler.postDelayed(longPressRunnable, 600);
                break;
            case MotionEvent.ACTION_MOVE:
                windowX = (int) event.getRawX() - touchOffsetX;
                windowY = (int) event.getRawY() - touchOffsetY;
                posX = windowX;
                positionMoved = true;
                // posY counts up from the bottom of the screen. Example: with a screen height of
                // 1920, windowY of 1000 and a view height of 300, posY = 620. The -1 arguments to
                // update keep the current width and height.
                posY = ScreenUtils2.getScreenHeight() - windowY - getContentView().getHeight();
                update(posX, posY, -1, -1, true);

                // The window moves on every MOVE, even before the slop is exceeded. Only the long
                // press depends on the slop.
                if (Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop) {
                    handler.removeCallbacks(longPressRunnable);
                    longPressTriggered = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                int dx = (int) event.getRawX() - downRawX;
                int dy = (int) event.getRawY() - downRawY;

                // A tap needs less than 10 px of movement on both axes and no long press. If the
                // finger drifts 20 px and is held 600 ms, the size dialog opens and no tap fires.
                if (Math.abs(dx) < 10 && Math.abs(dy) < 10 && !longPressTriggered) {
                    Logger.d(logTag, "触发点击");
                    MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_pop_up_video");
                    onClick(popupView);
                } else {
                    Logger.d(logTag, "移动距离大，不触发点击");
                }
                longPressTriggered = false;

                // Saved on release once a drag has happened in this instance. After a tap with no
                // move, these hold the values from the last drag.
                if (positionMoved) {
                    PrefsUtils.putIntPref(RingDDApp.getAppContext(), "small_video_pos_x", posX);
                    PrefsUtils.putIntPref(RingDDApp.getAppContext(), "small_video_pos_y", posY);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return false;
    }
}
