/*
 * An ImageView banner that rotates ad images taken from an AdCache backed by "melnodex_ad.tmp".
 * init registers the view as the cache's listener and starts loading. onListLoaded posts
 * MSG_AD_LOADED, whose handler requests every ad picture from AdImageLoader; each picture returns
 * as MSG_IMAGE_LOADED and is stored at the index of its URL. The first stored picture is shown,
 * marks the view started, notifies the PrepareListener and schedules a Timer whose task posts
 * MSG_SWITCH to move to the next loaded picture. Timer ticks and image callbacks only post
 * messages, so display changes run on the handler's thread, the one that created the view.
 */
package com.soldaren.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.ui.utils.AdImageLoader;
import com.soldaren.util.ApkDownloader;
import com.soldaren.util.ServerConfig;

import ad.feed.AdCache;
import app.listener.ListLoadListener;
import app.listener.PrepareListener;
import app.core.base.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class MelnodexAdView extends ImageView implements ListLoadListener {
 
        private static final String TAG = MelnodexAdView.class.getSimpleName();

        private PrepareListener adListener = null;

        /**
         * Filled in init from the activity's display and used by onMeasure for both dimensions.
         */
        private int screenWidth = 0;

        private Context context = null;

        /**
         * Index i of the cache matches index i of adImages and is what a click downloads.
         */
        private AdCache adData = new AdCache("melnodex_ad.tmp");
        private Timer timer = new Timer();

        /**
         * One slot per ad, filled as pictures arrive; empty slots are skipped by showNextImage.
         */
        Drawable[] adImages = null;

        private final int MSG_IMAGE_LOADED = 331;
        private final int MSG_AD_LOADED = 332;
        private final int MSG_SWITCH = 333;

        /**
         * Runs on the timer's thread and only posts MSG_SWITCH.
         */
        private TimerTask switchTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(MSG_SWITCH));
            }
        };

        /**
         * -1 means nothing has been shown yet; the first stored picture starts rotation while it
         * is negative.
         */
        private int currentIndex = -1;

        private boolean started = false;

        public MelnodexAdView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public MelnodexAdView(Context context) {
            super(context);
            init(context);
        }

        boolean isStarted() {
            return started;
        }

        @Override
        public void onListLoaded(final DDList list, int status) {
            Logger.debug(TAG, "MelnodexAdView: onDataUpdate called by MelnodexFamilyData!");
            switch (status) {
                case 0:
                case 2:
                    handler.sendMessage(handler.obtainMessage(MSG_AD_LOADED));
                    break;
            }
            return;
        }

        class LoadedImage {
            public Drawable image;
            public String url;

            LoadedImage(Drawable image, String url) {
                this.image = image;
                this.url = url;
            }
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_AD_LOADED: {
                        Logger.debug(TAG, "MelnodexAdView: get MESSAGE_FINISH_LOAD_AD");
                        // Reallocated on each MSG_AD_LOADED to the current cache size, dropping
                        // pictures stored before.
                        adImages = new Drawable[adData.size()];
                        for (int i = 0; i < adData.size(); ++i) {
                            // A picture may come back at once as the return value, later through
                            // the callback, or both; each path posts MSG_IMAGE_LOADED, and a
                            // second message for the same URL just refills the same slot.
                            Drawable image = AdImageLoader.loadImage(adData.get(i).mPicURL, new AdImageLoader.ImageLoadCallback() {
                                @Override
                                public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
                                    if (imageDrawable != null) {
                                        Message msg = handler.obtainMessage(MSG_IMAGE_LOADED, new LoadedImage(imageDrawable, imageUrl));
                                        Logger.debug(TAG, "AsyncImageLoader in MelnodexAdView: finish load image: " + imageUrl);
                                        handler.sendMessage(msg);
                                    }
                                }
                            });

                            // the image may already be available without waiting for the callback
                            if (image != null) {
                                Message imageMsg = handler.obtainMessage(MSG_IMAGE_LOADED, new LoadedImage(image, adData.get(i).mPicURL));
                                Logger.debug(TAG, "AsyncImageLoader in MelnodexAdView: finish load image: " + adData.get(i).mPicURL);
                                Logger.info(TAG, "ready to sendMessage.");
                                handler.sendMessage(imageMsg);
                                Logger.info(TAG, "sendMessage returns!");
                            }
                        }
                        Logger.info(TAG, "MESSAGE_FINISH_LOAD_AD handler finishes!");
                    }
                    break;
                    case MSG_IMAGE_LOADED: {
                        Logger.info(TAG, "MESSAGE_FINISH_LOAD_IMAGE got!");
                        LoadedImage li = (LoadedImage) msg.obj;

                        // indexOfUrl throws when the URL is no longer in the cache, and the
                        // message is then dropped.
                        try {
                            adImages[indexOfUrl(li.url)] = li.image;
                        } catch (Exception e) {
                            break;
                        }

                        // Only the first stored picture starts rotation; later ones just fill
                        // their slots.
                        if (currentIndex < 0) {
                            showNextImage();
                            started = true;
                            adListener.onPrepared();

                            // Interval in ms comes from server config "ad_switch_time": "5000"
                            // gives 5000, while null, non-numeric or non-positive text keeps
                            // 10000.
                            String timestr = ServerConfig.getInstance().getString("ad_switch_time");
                            if (timestr == null) {
                                timestr = "10000";
                            }
                            int timeInterval = 10000;
                            try {
                                Integer i = Integer.valueOf(timestr);
                                if (i > 0) {
                                    timeInterval = i;
                                }
                            } catch (NumberFormatException e) {
                            }

                            // Timer.schedule throws IllegalStateException when the task is already
                            // scheduled or the timer was cancelled by stopTimer; the catch keeps
                            // either case from escaping the handler.
                            try {
                                timer.schedule(switchTask, timeInterval, timeInterval);
                            } catch (IllegalStateException e) {
                            }
                        }
                        Logger.info(TAG, "MESSAGE_FINISH_LOAD_IMAGE handler finishes!");
                    }
                    break;
                    case MSG_SWITCH:
                        showNextImage();
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Height is always 50/320 of the screen width with integer division, e.g. 1080 px
            // gives 54000/320 = 168 px, whatever the parent's specs.
            setMeasuredDimension(screenWidth, screenWidth * 50/320);
        }

        private void showNextImage() {
            int size = adData.size();
            int nextIndex;

            if (0 == size) {
                return;
            }

            // Searches forward with wraparound for a loaded slot, at most size steps. Example:
            // size 3, currentIndex 0, slots [A, null, C]: index 1 is empty, so index 2 is tried
            // and C is shown. With currentIndex -1 the search starts at 0.
            nextIndex = (currentIndex + 1) % size;
            int tries = 1;
            while (null == adImages[nextIndex] && nextIndex != currentIndex && tries < size) {
                nextIndex = (nextIndex + 1) % size;
                ++tries;
            }
            // No loaded slot other than the current one was found, so the shown picture is kept.
            if (null == adImages[nextIndex] && nextIndex != currentIndex) {
                return;
            }
            currentIndex = nextIndex;
            MelnodexAdView.this.setImageDrawable(adImages[currentIndex]);
            // Animates only while visible: the picture slides up from its own height to its place
            // over 500 ms.
            if (getVisibility() == View.VISIBLE) {
                int width = getWidth();
                int height = getHeight();
                AnimationSet animationSet = new AnimationSet(true);

                TranslateAnimation translateAnimation;
                translateAnimation = new TranslateAnimation(0, 0, height, 0);
                translateAnimation.setDuration(500);
                animationSet.addAnimation(translateAnimation);

                startAnimation(animationSet);
            }
        }

        /**
         * Linear search on picture URL; with duplicate URLs the first match wins, and a missing
         * URL throws, which the handler catches.
         */
        private int indexOfUrl(String url) throws Exception {
            for (int i = 0; i < adData.size(); ++i) {
                if (adData.get(i).mPicURL.equals(url)) {
                    return i;
                }
            }

            throw new Exception();
        }

        private void init(Context context) {
            this.context = context;
            // The context must be an Activity, since it is cast to reach the window manager.
            screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

            adData.setListener(this);
            // Loading starts here, and its results return through onListLoaded.
            adData.load();

            this.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    // Clicks before the first picture is shown do nothing; afterwards the ad at
                    // currentIndex supplies the download URL and name.
                    if (currentIndex >= 0) {
                        MelnodexSoftData softData = adData.get(currentIndex);
                        if (softData != null) {
                            // 下载软件
                            ApkDownloader.getInstance(MelnodexAdView.this.context).startDownload(softData.mSoftURL, softData.mSoftName);
                        }
                    }
                }
            });
        }

        public void setAdListener(PrepareListener listener) {
            adListener = listener;
        }

        /**
         * Cancelling is permanent for this Timer; later schedule calls throw and are caught in the
         * handler.
         */
        public void stopTimer() {
            timer.cancel();
        }
}
