/*
 * Plays rings from ring lists as a bound Android service, streaming from a download cache or
 * playing local files, with a notification bar, call handling and audio-focus handling. setSong
 * turns a list entry into a RingCacheData through buildCacheData, picks a player, and either calls
 * play() at once or sets pendingStartPlay to wait for enough downloaded bytes. Cache-manager
 * callbacks, the per-second progress timer and call-state changes are posted as messages to one
 * Handler, which starts, pauses for buffering, resumes, advances tracks or marks errors. Every
 * state change goes through setPlayState, which notifies PlayerListener observers and rebuilds the
 * notification. The current list, song, ring data and several flags are static, so they are shared
 * by every instance; onCreate must run before playback, since it sets up cacheManager and
 * notificationManager.
 */
package com.soldaren.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RemoteViews;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.service.MediaBtnReceiver;
import com.soldaren.ui.chat.LiveRingManager;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.listvideo.ListVideoManager;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import app.core.base.log.Logger;
import app.concern.RadioRingList;
import app.concern.RingList;
import app.concern.SimpleRingList;
import app.listener.CacheListener;
import app.listener.PlayerListener;
import app.listener.TimeoutListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to the download cache and to player completion and start events; onCreate registers this
 * instance with the cache manager, both audio players and the video player.
 */
public class PlayerService extends Service implements CacheListener, BasePlayer.CompletionCallback, BasePlayer.PreparedCallback {
    private static final String TAG = "PlayerService";
    /**
     * Values kept in playState; observers receive them in onRangeChanged, and the notification
     * shows a pause icon only for STATUS_PLAYING.
     */
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_COMPLETE = 4;
    public static final int STATUS_STOPPED = 5;
    public static final int STATUS_ERROR = 6;
    /**
     * Written by onCacheProgress with the latest cache error code and read by setPlayState, which
     * keeps showing the storage toast for -16 until a later callback stores another code.
     */
    public int lastErrorCode = 0;
    /**
     * 播放器内部消息
     */
    // 下载相关消息
    private static final int MSG_DOWNLOAD_START = 3001;
    /**
     * Each download message comes from one CacheListener method below: START from onCacheRemoved,
     * PROGRESS from onCacheUpdated, FINISH from onCacheFailed, UPDATE from onCacheAdded and ERROR
     * from onCacheProgress.
     */
    private static final int MSG_DOWNLOAD_PROGRESS = 3002;
    private static final int MSG_DOWNLOAD_FINISH = 3003;
    private static final int MSG_DOWNLOAD_UPDATE = 3004;
    private static final int MSG_DOWNLOAD_ERROR = 3005;

    // 播放相关消息
    private static final int MSG_PROGRESS_TICK = 3100;// 1s tick
    private static final int MSG_PLAY_COMPLETE = 3101;// 播放完成消息
    /**
     * RETRY_FORMAT is posted by play() after it swaps currentFormat; the two CALL messages come
     * from CallStateListener; AUTO_NEXT is posted with a delay after a short ring completes.
     */
    private static final int MSG_RETRY_FORMAT = 3200;
    private static final int MSG_CALL_IDLE = 3201;
    private static final int MSG_CALL_RINGING = 3202;
    private static final int MSG_AUTO_NEXT = 3203;

    public static final int MSG_PROGRESS_TICK_DELAY = 4000; // 4s

    // 缓冲足够开始播放的秒数
    private static final int BUFFER_ENOUGH_SECONDS = 10;
    // 缓冲不足需要暂停的秒数
    private static final int BUFFER_LOW_SECONDS = 5;
    /**
     * Static, so it outlives a single service instance; setSong replaces it, and onListSwitched
     * compares it with the incoming list before the swap.
     */
    private static DDList currentList = null;

    /**
     * Cache record of the ring being played; download messages and callbacks act only when their
     * rid equals this record's rid. reset and onDestroy set it to null.
     */
    private static RingCacheData currentSong = null;
    /**
     * Source entry of currentSong; shouldShowVideo, sendPlayLog and the video path of play() read
     * it. reset leaves it in place.
     */
    private static RingData currentRingData = null;

    private static final String NOTIFICATION_CHANNEL_ID = "duo_play_ringtone_channel";
    private static final String NOTIFICATION_GROUP_ID = "duo_ringtone_play_group";
    /**
     * Used for notify, for startForeground and as the request code of the notification's content
     * PendingIntent, so all three refer to the same notification.
     */
    private static final int NOTIFICATION_ID = 2001;
    /**
     * Delivered to onStartCommand by the notification's next and play/pause buttons through
     * PendingIntent.getService aimed at this class.
     */
    private static final String ACTION_TOGGLE_NEXT = "com.soldaren.ringtone.PlayerService.toggleNext";
    private static final String ACTION_TOGGLE_PLAY_PAUSE = "com.soldaren.ringtone.PlayerService.togglePlayPause";

    // 失去焦点而暂停时置true，重新获得焦点时据此恢复播放
    private static boolean resumeOnFocus = false;

    /**
     * WAV files must be fully downloaded before isDownloadEnough allows play; MP3 and AAC are
     * swapped for each other when a play attempt fails.
     */
    private static final String FORMAT_MP3 = "mp3";
    private static final String FORMAT_AAC = "aac";
    private static final String FORMAT_WAV = "wav";

    /**
     * While true, advanceTrack and playPrevious stop the current ring but do not move to another
     * index.
     */
    private static boolean playLocked = false;
    /**
     * Reported as background in the play log, passed to PlayRecorder, and a true value keeps video
     * autoplay off in shouldShowVideo.
     */
    private static boolean backgroundPlay = false;// 是否后台播放
    /**
     * Read only to fill the uiState field of the play log.
     */
    private static boolean uiPlaying = false; // 播放界面是否开启

    /**
     * Set by the progress tick when the buffer runs low; pause, setSong and reset clear it, so a
     * user pause is not undone by later download progress.
     */
    private boolean pendingResume = false; // 该歌曲已经播放，暂停状态，但缓存没完成，等有足够数据播放再播放
    /**
     * Set by setSong when too little data has arrived; the progress and finish handlers start play
     * when it is true, and a successful play() clears it.
     */
    private boolean pendingStartPlay; // 要开始播放的歌曲，等有足够数据播放再播放
    /**
     * Held while posting to the handler from timer, telephony and cache threads, and for the whole
     * body of setSong, reset and getCurrentRid.
     */
    private final Object lock = new Object();// for sync with handler

    /**
     * Returned from onBind; clients call LocalBinder.getService to reach this instance.
     */
    private IBinder binder = new LocalBinder();

    /**
     * Start offset in milliseconds passed to playWithPosition and then set back to 0, so it
     * applies to one start only; while it is above 0, isDownloadEnough requires a complete
     * download.
     */
    private int seekPosition;// SeekPlay
    /**
     * Chosen in setSong and chosen again in play(), so the player that actually plays is the one
     * play() picks.
     */
    private BasePlayer currentPlayer;
    /**
     * Changed through setPlayState, apart from the initial value that onCreate writes directly.
     */
    private int playState;
    /**
     * One timer per playing run, firing MSG_PROGRESS_TICK every second; pause, pauseForBuffering,
     * stopPlayback and completion cancel it and set it to null.
     */
    private Timer progressTimer;
    /**
     * Milliseconds from the current player, refreshed in play() and getDuration(); it is the
     * divisor when the buffer code turns play position into bytes.
     */
    private int duration; // 播放时长
    private TelephonyManager telephonyManager;
    private CallStateListener callListener = null;
    private NotificationManager notificationManager = null;
    public static MediaBtnReceiver mediaButtonReceiver = new MediaBtnReceiver();
    private AudioFocusListener audioFocusListener;
    private AudioManager audioManager;
    /**
     * Format of the file being played; progress for another format of the same rid is ignored, and
     * a failed play swaps it between mp3 and aac before the retry.
     */
    private String currentFormat ="";
    /**
     * Set by setVideoMode; shouldShowVideo needs it (with foreground play and the autoplay
     * setting) for rings not already in ListVideoManager.
     */
    private boolean videoMode = false;
    /**
     * Cache manager fetched in onCreate; it supplies online records, and play() deletes its record
     * and file after a failed start.
     */
    private DownloadManager cacheManager;
    /**
     * Bitrate reported by the player after each successful start; the buffer checks use
     * currentSong.bitrate.
     */
    private int bitrate;// 当前播放歌曲的码率
    /**
     * circle steps forward with wrap-around, random picks any index, and one_circle falls to the
     * default branch, which keeps the index so the same ring plays again.
     */
    private PlayMode playMode = PlayMode.circle;

    /**
     * Stores setSong's isAutoPlay argument, so it reflects the latest setSong call, including
     * calls that return early.
     */
    boolean autoPlay = false;

    public enum PlayAction {
        SET_PLAY,
        CANCEL_PLAY,
        STATUS_CHANGE
    }

    public PlayerService() {
        Logger.debug(TAG, "PlayerService constructor.");
    }

    /**
     * Static, so the lock holds across every caller until it is set back to false.
     */
    public static void setPlayLocked(boolean lock) {
        playLocked = lock;
    }

    /**
     * Set by buildCacheData when the record points to a file already on disk; play() then treats a
     * failed start as final and does not retry with another format.
     */
    private boolean usingLocalFile;

    /**
     * Carries a cache record and its error code from onCacheProgress to the MSG_DOWNLOAD_ERROR
     * handler.
     */
    private class DownloadResult {
        public RingCacheData cacheData;
        public int errorCode;
    }

    /**
     * Pauses on focus loss and resumes on regain only when the pause came from this listener;
     * savedPlayState records whether the ring was playing at the moment of loss.
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        private int savedPlayState = STATUS_STOPPED;

        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.debug(TAG, "onAudioFocusChange: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    // Both conditions are needed: resumeOnFocus marks that this listener paused
                    // playback, and savedPlayState rules out a loss that arrived while the ring
                    // was only preparing. Ducking losses are not listed in the switch and leave
                    // playback running.
                    if (resumeOnFocus == true && savedPlayState == STATUS_PLAYING) {
                        resumeOnFocus = false;
                        resume();
                        Logger.debug(TAG, "获得焦点，重新播放");
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // isPlayingNow stays true while paused, so the loss path also runs for a
                    // paused ring, but savedPlayState then records PAUSED and the regain path will
                    // not resume it. With mixed play enabled in settings, focus loss leaves
                    // playback running.
                    if (isPlayingNow() && !SettingActivity.isMixPlayEnabled()) {
                        Logger.debug(TAG, "失去焦点，暂停");
                        // 记录当前状态并暂停，重新获得焦点时恢复
                        resumeOnFocus = true;
                        // The state is read before pause() changes it to PAUSED; reversing these
                        // lines would record PAUSED and block the later resume.
                        savedPlayState = getPlayState();
                        if (getPlayState() == STATUS_PLAYING) {
                            notifyPlayerInterrupt();
                        }
                        pause();
                    }
                    break;
            }
        }
    }

    /**
     * Turns call states into handler messages so the pause and resume logic runs on the handler
     * thread; an off-hook call counts the same as a ringing one.
     */
    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    synchronized (lock) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_CALL_IDLE);
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    synchronized (lock) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_CALL_RINGING);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_START: {
                    RingCacheData cacheData = (RingCacheData) msg.obj;
                    // Copies size, format, url and bitrate from the cache manager into
                    // currentSong, so the buffer maths below uses the values of the file actually
                    // being fetched.
                    if (currentSong != null && cacheData != null && cacheData.rid == currentSong.rid) {
                        currentSong.totalSize = cacheData.totalSize;
                        currentSong.format = cacheData.format;
                        currentSong.url = cacheData.url;
                        currentSong.bitrate=cacheData.bitrate;
                        Logger.debug(TAG, "download_start message: bitrate = " + currentSong.bitrate
                                + ", filesize:" + cacheData.totalSize);

                    }
                    break;
                }
                case MSG_DOWNLOAD_PROGRESS: {
                    RingCacheData cacheData = (RingCacheData) msg.obj;
                    // Progress for other rids, or arriving before any player exists, is dropped.
                    if (currentPlayer == null || currentSong == null || cacheData == null || cacheData.rid != currentSong.rid) {
                        return;
                    }
                    // The cache can hold more than one format for one rid; only bytes of the
                    // format being played count toward buffering.
                    if (!currentFormat.equals(cacheData.format)) {
                        return;
                    }

                    currentSong.downSize = cacheData.downSize;
                    // Deferred start: once enough bytes arrive, play() runs; it returns 1 when
                    // currentSong is null, which is reported.
                    if (pendingStartPlay && isDownloadEnough(currentSong)) {
                        Logger.debug(TAG, "download_progress message: start play, bitrate = " + currentSong.bitrate);
                        Logger.debug(TAG, "Download Enough, Start Play!");

                        if (play() == 1) {
                            CommonUtils.reportError("play from PlayerService download progress message handler, currentSong is null!");
                        }

                        pendingStartPlay = false;
                    }

                    if (pendingResume) {
                        int downloadSize;
                        float timeposSize;
                        // Estimates bytes already consumed. With a known size it scales by
                        // position: 30000 ms of a 60000 ms ring of 1,000,000 bytes gives 500000.
                        // Otherwise it uses bitrate × ms / 8000: 128000 × 30000 / 8000 = 480000.
                        if (currentSong.totalSize > 0) {
                            downloadSize = currentSong.downSize;
                            timeposSize = (float) currentPlayer.getCurrentPosition() * currentSong.totalSize / duration;
                        } else {
                            downloadSize = currentSong.downSize;
                            timeposSize = (float) currentSong.bitrate * currentPlayer.getCurrentPosition() / 8000;
                        }

                        int bufferingSize = (int) timeposSize;
                        //缓冲超过10s认为够了
                        if (downloadSize - bufferingSize > currentSong.bitrate * BUFFER_ENOUGH_SECONDS / 8) {
                            resume();
                            pendingResume = false;
                        }
                    }

                    break;
                }

                // A finished download starts a deferred ring or resumes a buffering one without
                // any buffer check, since the whole file is now available.
                case MSG_DOWNLOAD_FINISH: {
                    Logger.debug(TAG, "PlayerService: MESSAGE_DONLOAD_FINISH received!");
                    RingCacheData cacheData = (RingCacheData) msg.obj;
                    if (cacheData == null) {
                        return;
                    }
                    if (currentSong != null && currentSong.rid == cacheData.rid) {
                        if (pendingStartPlay) {
                            if (play() == 1) {
                                CommonUtils.reportError("play from PlayerService download finish message handler, currentSong is null!");
                            }
                            pendingStartPlay = false;
                        }

                        if (pendingResume) {
                            resume();
                            pendingResume = false;
                        }
                    }
                    break;
                }

                case MSG_DOWNLOAD_UPDATE: {
                    RingCacheData rcd = (RingCacheData) msg.obj;
                    if (rcd != null) {
                        // msg.what, which is MSG_DOWNLOAD_UPDATE here, is passed along to the
                        // cache manager with the record.
                        cacheManager.updateSongInfo(rcd, msg.what);
                    }
                    break;
                }

                case MSG_DOWNLOAD_ERROR:
                    DownloadResult result = (DownloadResult) msg.obj;
                    if (result == null) {
                        return;
                    }

                    RingCacheData cacheData = result.cacheData;
                    if (cacheData == null) {
                        return;
                    }

                    // Partial progress is saved for any rid, even one that is not playing, before
                    // the current-song check below.
                    if (cacheData.downSize > 0) {
                        cacheManager.updateDownloadProgress(cacheData.downSize, cacheData.rid);
                    }

                    if (PlayerService.currentSong == null || cacheData.rid != PlayerService.currentSong.rid) {
                        return;
                    }

                    // Stops only a ring that is still playing, but any error for the current rid
                    // ends in STATUS_ERROR.
                    if (cacheData.rid == PlayerService.currentSong.rid && isPlaying) {
                        stopPlayback();
                    }

                    PlayerService.this.setPlayState(STATUS_ERROR);

                    break;

                // 播放相关
                case MSG_PROGRESS_TICK: {
                    // Runs once a second while progressTimer is alive and pauses playback when the
                    // download falls behind the play position.
                    if (currentSong == null || currentPlayer == null) {

                        return;

                    }

                    int curPosition = currentPlayer.getCurrentPosition();
                    // Starts far above any threshold, so a fully downloaded ring or one with a
                    // total size of 0 never triggers a buffering pause; only the two branches
                    // below can lower it.
                    int delta = 1234567890;
                    if (currentSong.totalSize > 0 && currentSong.downSize < currentSong.totalSize) {
                        int downloadSize = currentSong.downSize;
                        int timeposSize = (int) ((float) curPosition * currentSong.totalSize / duration);

                        delta = downloadSize - timeposSize;
                    } else if (currentSong.totalSize < 0) {
                        int downloadSize = currentSong.downSize;
                        int timeposSize = (int) ((float) currentSong.bitrate * curPosition / 8000);
                        delta = downloadSize - timeposSize;
                    }

                    //缓冲不足5s，暂停等待缓冲
                    if (delta < currentSong.bitrate * BUFFER_LOW_SECONDS / 8) {
                        // Pauses when less than five seconds of data is ahead: 128000 × 5 / 8 =
                        // 80000 bytes, so 60000 bytes ahead pauses. Resuming needs 160000 bytes
                        // ahead, so the gap between the two limits prevents rapid pause and
                        // resume.
                        pauseForBuffering();
                        pendingResume = true;
                    }

                    break;
                }

                case MSG_PLAY_COMPLETE: {
                    // Completion from the player: the timer is dropped and the ring stopped before
                    // the state becomes COMPLETE, so observers see STOPPED and then COMPLETE.
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }

                    stopPlayback();
                    setPlayState(STATUS_COMPLETE);

                    // 时长小于3s时，延迟2s再播放下一首
                    if (duration < 3000 && duration > 0) {
                        // A ring that reports a length of 0 skips the delay and moves on at once.
                        // Neither path sends a play log, because onPlayComplete has already sent
                        // the full-play log.
                        PlayerService.this.handler.sendEmptyMessageDelayed(MSG_AUTO_NEXT, 2000);
                    } else{
                        advanceTrack(false, false);
                    }
                    break;
                }
                // 播放相关
                case MSG_RETRY_FORMAT:
                    // Replays the same index with retryPlay set, so chooseFormat returns the
                    // currentFormat that play() has just swapped.
                    playSingleRetry(currentList, currentIndex);
                    break;
                case MSG_CALL_IDLE:
                    // When the call ends, a ring paused by the call resumes; any other state gets
                    // a fresh play(), which covers a start that play() refused because callIn was
                    // true.
                    callIn = false;
                    if (resumeAfterCall) {
                        resumeAfterCall = false;
                        if (playState == STATUS_PAUSED) {
                            resume();
                        } else {
                            if (play() == 1) {
                                CommonUtils.reportError("play from PlayerService call idle message handler, currentSong is null!");
                            }
                        }
                    }
                    break;

                case MSG_CALL_RINGING:
                    // Only a playing ring is paused and marked for later; play() or resume()
                    // called during the call set resumeAfterCall themselves.
                    callIn = true;
                    if (playState == STATUS_PLAYING) {
                        pause();
                        resumeAfterCall = true;
                    }
                    break;
                case MSG_AUTO_NEXT:
                    advanceTrack(false, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Leaves the live-ring session when moving from a RadioRingList to any other list type;
     * setSong calls it before its null check and before it replaces currentList.
     */
    private void onListSwitched(DDList newList) {
        if ((currentList instanceof RadioRingList) && !(newList instanceof RadioRingList)) {
            LiveRingManager.getInstance().quitLiveRing();
        }
    }

    /**
     * Builds the ongoing notification from currentSong and playState. Radio lists get no content
     * intent, no next button and the fixed artist text; other lists open WelcomeActivity with the
     * extra action=notification.
     */
    private Notification buildNotification() {
        PendingIntent pendingIntent = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String packageName = this.getPackageName();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, WelcomeActivity.class);
        // 用一个参数标识app是从notification进入的
        intent.putExtra("action", "notification");


        if (isSpecialList()) {
            //电台
            pendingIntent = null;
        } else {
            // FLAG_UPDATE_CURRENT with the fixed request code makes each rebuild update the extras
            // of the existing PendingIntent instead of adding another one.
            pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent toggleIntent = new Intent(ACTION_TOGGLE_PLAY_PAUSE);
        ComponentName componentName = new ComponentName(this, PlayerService.class);
        toggleIntent.setComponent(componentName);
        // The play/pause and next intents share request code 0 but have different actions, so the
        // platform keeps them as separate PendingIntents.
        PendingIntent playPIntent = PendingIntent.getService(this, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent exitIntent = new Intent(ACTION_EXIT_APP);
        // The exit action is broadcast without a target component, so any receiver registered for
        // ACTION_EXIT_APP handles it.
        PendingIntent exitPIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(ACTION_TOGGLE_NEXT);
        nextIntent.setComponent(componentName);
        PendingIntent nextPIntent = isSpecialList() ? null : PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String string_start_notification = getResources().getString(R.string.start_notification);
        String title = getResources().getString(R.string.app_name);
        String contentString = string_start_notification;
        NotificationCompat.Builder builder = null;
        if (currentSong != null && !isSpecialList()) {
            contentString = currentSong.name + " - " + currentSong.artist;
        }
        // android 8.0以上需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every rebuild; creating a group or channel whose id already exists keeps the
            // existing one. The channel has no sound, so frequent updates stay silent.
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(NOTIFICATION_GROUP_ID, "铃声播放控制");
            notificationManager.createNotificationChannelGroup(notificationChannelGroup);

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "铃声播放控制", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setGroup(NOTIFICATION_GROUP_ID);
            notificationManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            // Before Android O the channel id passed to the builder has no effect.
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        }

        builder.setSmallIcon(R.drawable.melnodex_icon);
        builder.setContentTitle(title);
        builder.setContentText(contentString);
        builder.setTicker(title);
        builder.setAutoCancel(false);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The custom layout replaces the standard content; its title, artist, play/pause icon
            // and buttons are set below.
            RemoteViews content = new RemoteViews(packageName, R.layout.notif_bar);
            content.setImageViewResource(R.id.notif_icon, R.drawable.melnodex_icon);
            String notif_ring_name = (currentSong != null) ? currentSong.name : title;
            content.setTextViewText(R.id.notif_ring_name, notif_ring_name);
            final String artist = isSpecialList() ? "一起听" : (currentSong == null) ?
                    string_start_notification : currentSong.artist;
            content.setTextViewText(R.id.notif_ring_artist, artist);

            content.setViewVisibility(R.id.notif_toggle_next, isSpecialList() ? View.GONE : View.VISIBLE);
            // The icon reflects playState when the notification is built, which is why
            // setPlayState rebuilds it after each change.
            if (playState == STATUS_PLAYING) {
                content.setImageViewResource(R.id.notif_toggle_playpause, R.drawable.btn_notif_pause);
            } else {
                content.setImageViewResource(R.id.notif_toggle_playpause, R.drawable.btn_notif_play);
            }

            content.setOnClickPendingIntent(R.id.notif_toggle_playpause, playPIntent);
            content.setOnClickPendingIntent(R.id.notif_toggle_next, nextPIntent);
            content.setOnClickPendingIntent(R.id.notif_toggle_exit, exitPIntent);

            builder.setContent(content);
        }

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;

        return notification;
    }

    /**
     * Rebuilds and reposts the notification; any exception is printed and sent to the analytics
     * error report instead of being thrown.
     */
    private void updateNotification() {
        try {
            notificationManager.notify(NOTIFICATION_ID, buildNotification());
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(RingDDApp.getAppContext(), e);
        }
    }

    /**
     * True only when video play is enabled, the ring has a video thumbnail URL, and either
     * ListVideoManager already holds its video or video mode is on, the app is in the foreground
     * and video autoplay is enabled. A null ring gives false.
     */
    private boolean shouldShowVideo(RingData rd) {
        if (!SettingActivity.isVideoPlayEnabled()) {
            return false;
        }
        boolean hasVideoUrl = (rd != null) && !StringUtils.isEmpty(rd.getVideoThumblUrl());
        boolean hasVideoInList = (rd != null) && ListVideoManager.getInstance().containsVideo(rd);
        return hasVideoUrl && ((hasVideoInList) || (videoMode && !backgroundPlay && SettingActivity.isVideoAutoPlayEnabled()));
    }

    /**
     * Tries the buildFileNameForRing name first and then the buildRingFileName name in the
     * download directory, and returns "" when neither file exists.
     */
    private String findLocalDownloadPath(RingData ringData) {
        String fileName = DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID) + CommonUtils.buildRingFileName(ringData) + ".mp3";
        String fileName2 = DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID) + CommonUtils.buildFileNameForRing(ringData) + ".mp3";
        if (FileUtils2.fileExists(fileName2)) {
            return fileName2;
        } else if (FileUtils2.fileExists(fileName)) {
            return fileName;
        }
        return "";
    }

    /**
     * Precedence: rings matched by the cid, ctcid or cucid branches keep mp3 (wav for the listed
     * ctcid prefix), then a retry reuses currentFormat, then the server default decides. Example:
     * default aac with only an mp3 URL and an empty cuurl gives mp3; default mp3 with only an aac
     * URL and empty cuurl gives aac; any other default gives aac.
     */
    private String chooseFormat(RingData rd) {
        boolean isCmccCailing = false;
        boolean isCtccCailing = false;
        boolean isCuccCailing = false;
        boolean isWavFormat = false;
        String fmt = FORMAT_MP3;
        if (!rd.cid.equals("") && rd.hasmedia == 0) {
            // 该铃声是移动彩铃
            isCmccCailing = true;
            Logger.debug(TAG, "SetSong: current ring is cmcc cailing");
        } else if (!rd.ctcid.equals("")
                && !rd.hasAACUrl()
                && !rd.hasMP3Url()) {
            isCtccCailing = true;
            Logger.debug(TAG, "SetSong: current ring is ctcc cailing");
            if (rd.ctcid.startsWith("81007")) {
                isWavFormat = true;
                Logger.debug(TAG, "ctcc diy cailing");
            }
        } else if (!rd.cucid.equals("") && rd.cuurl.equals("") && !rd.hasAACUrl()) {
            isCuccCailing = true;
            Logger.debug(TAG, "SetSong: current ring is cucc cailing");
        }

        // Rings matched by the three branches above ignore retryPlay, so a format retry only
        // changes ordinary online rings.
        if (isWavFormat) {
            fmt = FORMAT_WAV;
        } else if (isCmccCailing || isCtccCailing || isCuccCailing) {
            // 彩铃按mp3播放
        } else if (retryPlay) {
            // 播放失败后重试，用重试的格式
            fmt = currentFormat;
            Logger.debug(TAG, "getRingCacheData, retry play, 用重试的格式播放，fmt: " + currentFormat);
        } else {
            // 按服务器配置的默认格式选择播放文件
            String defFormat = ServerConfig.getInstance().getString("dns_media_default_format");
            if (defFormat.equalsIgnoreCase(FORMAT_AAC)) {
                if (rd.hasAACUrl() || (!rd.hasMP3Url() && rd.cuurl.equals(""))) {
                    fmt = FORMAT_AAC;
                } else {
                    fmt = FORMAT_MP3;
                }
            } else if (defFormat.equalsIgnoreCase(FORMAT_MP3)) {
                if (rd.hasMP3Url() || !rd.cuurl.equals("") || !rd.hasAACUrl()) {
                    fmt = FORMAT_MP3;
                } else {
                    fmt = FORMAT_AAC;
                }
            } else {
                fmt = FORMAT_AAC;
                Logger.error(TAG, "服务端配置了不支持的默认播放格式，只能认为是aac了。wrong fmt:" + defFormat);
            }
        }

        return fmt;
    }

    /**
     * Resolves a ring in this order: video, made ring, localPath, downloaded file, online cache.
     * Local results get downSize and totalSize both equal to the file length and a bitrate of
     * 128000, so they count as complete. The video record has sizes of 0 and uses the ring's
     * localPath.
     */
    private RingCacheData buildCacheData(RingData rd) {
        if (shouldShowVideo(rd)) {
            Logger.debug(TAG, "getRingCacheData, 使用小视频播放");
            RingCacheData cachedata = new RingCacheData(rd.name, rd.artist,
                    rd.getRid(), 0, 0, 128000, "mp3", "");
            cachedata.setPath(rd.localPath);
            return cachedata;
        }

        usingLocalFile = false;
        if (rd instanceof MakeRingData) {
            Logger.debug(TAG, "getRingCacheData, 制作的铃声");
            MakeRingData mrd = (MakeRingData) rd;
            File f = new File(mrd.localPath);
            if (f.exists()) {
                Logger.debug(TAG, "getRingCacheData, 制作的铃声，本地存在, path:" + mrd.localPath);
                String fmt = FileUtils2.getFileExtension(mrd.localPath);
                // The rid of a made ring is a string; a value that cannot be parsed becomes id 0.
                int id = ValueUtils.parseInt(mrd.rid, 0);
                currentFormat = fmt;
                usingLocalFile = true;
                RingCacheData cacheData = new RingCacheData(mrd.name, mrd.artist,
                        id, (int) f.length(), (int) f.length(), 128000, fmt, "");
                cacheData.setPath(mrd.localPath);
                return cacheData;
            } else {
                if (!mrd.rid.equals("")) {
                    currentFormat = "mp3";
                    Logger.debug(TAG, "getRingCacheData, 制作的铃声，用线上资源，format = mp3");
                    // A made ring whose file is gone falls back to the online copy in mp3 when it
                    // has a rid; with no rid, null makes setSong report STATUS_ERROR.
                    return cacheManager.getSong(rd, currentFormat);
                } else {
                    Logger.error(TAG, "getRingCacheData, 制作的铃声，但本地没有，线上也没有，无法播放");
                    return null;
                }
            }
        } else if (!rd.localPath.equals("")) {
            File f = new File(rd.localPath);
            if (f.exists()) {
                Logger.debug(TAG, "getRingCacheData,本地资源, localPath:" + rd.localPath);
                String fmt = FileUtils2.getFileExtension(rd.localPath);
                int id = rd.getRid();
                currentFormat = fmt;
                usingLocalFile = true;
                RingCacheData cacheData = new RingCacheData(rd.name, rd.artist,
                        id, (int) f.length(), (int) f.length(), 128000, fmt, "");
                cacheData.setPath(rd.localPath);
                return cacheData;
            } else {
                Logger.error(TAG, "getRingCacheData, localpath is not null, file does not exist");
                // A localPath that names a missing file is not looked up online; the null result
                // becomes STATUS_ERROR in setSong.
                return null;
            }
        } else if (isDownloadedFile(rd)) {
            String path = findLocalDownloadPath(rd);
            Logger.debug(TAG, "getRingCacheData, 存在下载好的铃声, path:" + path);
            String fmt = FileUtils2.getFileExtension(path);
            int id = rd.getRid();
            currentFormat = fmt;
            usingLocalFile = true;
            int fileSize = (int) FileUtils2.getFileSize(path);
            RingCacheData cacheData = new RingCacheData(rd.name, rd.artist, id, fileSize,
                    fileSize, 128000, fmt, "");
            cacheData.setPath(path);
            return cacheData;
        } else {
            Logger.debug(TAG, "getRingCacheData, 在线铃声");
            currentFormat = chooseFormat(rd);
            Logger.debug(TAG, "mCurFormat = " + currentFormat);
            RingCacheData cacheData = cacheManager.getSong(rd, currentFormat);
            // The cache manager can answer with another format than the one requested, and
            // currentFormat follows the record it returned.
            currentFormat = cacheData.format;
            Logger.debug(TAG, "return cache data format is:" + currentFormat);
            return cacheData;
        }
    }

    /**
     * The log of the ring being left is always sent before switching.
     */
    private void playList(DDList list, int index, boolean isAutoPlay) {
        setSong(list, index, isAutoPlay, true);
    }

    /**
     * Switches to list[index]: stops the old ring, updates list and index, builds the cache
     * record, picks a player and starts at once or waits for data. The body runs under lock, so
     * cache callbacks cannot post between these steps.
     */
    private void setSong(DDList list, int index, boolean isAutoPlay, boolean sendLog) {
        if (sendLog) {
            sendPlayLog(false);
        }
        onListSwitched(list);
        Logger.debug(TAG, "*********************************************************************");
        Logger.debug(TAG, ".");
        Logger.debug(TAG, "setSong in, retryPlay:" + retryPlay);
        Logger.debug(TAG, ".");
        Logger.debug(TAG, "*********************************************************************");
        autoPlay = isAutoPlay;
        // onListSwitched and autoPlay have already run even when this returns for a null list or
        // entry.
        if (list == null) {
            return;
        }

        // 歌曲为空则不播放
        final RingData ringData = (RingData) list.get(index);
        // A null entry at index leaves the current ring, list and state unchanged.
        if (ringData == null) {
            return;
        }

        Logger.debug(TAG, "setSong in, listId:" + list.getListId() + ", index:" + index);
        synchronized (lock) {
            Logger.debug(TAG, "SetSong: enter, get mLock.");
            // 播放状态中
            if (isPlaying) {
                stopPlayback();
            }

            // The old list's callback gets its own list id and index copied into finals, because
            // the callback runs later, after currentList and currentIndex have changed.
            if (currentList != list) {
                if (currentList != null) {
                    final String listId = currentList.getListId();
                    final int currentIdx = currentIndex;
                    ObserverCenter.getInstance().post(ObserverType.OBSERVER_PLAY_STATUS, new ObserverCenter.ObserverCallback<PlayerListener>() {

                        @Override
                        public void call() {
                            observer.onNoticeHidden(listId, currentIdx);
                        }
                    });
                }
                currentList = list;
            }
            currentIndex = index;

            // Any buffering wait from the previous ring is dropped; pendingStartPlay is set again
            // below.
            pendingResume = false;

            if (handler != null) {
                // Removes a queued completion or delayed auto-next from the previous ring so it
                // cannot skip the ring being set now.
                handler.removeMessages(MSG_PLAY_COMPLETE);
                handler.removeMessages(MSG_AUTO_NEXT);
            }

            RingCacheData cacheData = null;
            try {
                // Exceptions from resolving the ring count as "no record" and lead to STATUS_ERROR
                // below.
                cacheData = buildCacheData(ringData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cacheData == null) {
                setPlayState(STATUS_ERROR);
                return;
            }

            // Set before the cmcc_cailing and cucc_cailing checks, so when those checks return
            // early with a toast, currentSong already holds the new ring but nothing plays.
            currentSong = cacheData;
            currentRingData = ringData;

            if (list.getListId().equals("cmcc_cailing")) {
                // The ring is playable only when cid has exactly 32 characters.
                if (ringData.cid.equals("") || ringData.cid.length() != 32) {
                    ToastUtils.showToast("该彩铃为移动赠送彩铃，暂时无法试听，可以正常设置为默认彩铃");
                    return;
                }
            } else if (list.getListId().equals("cucc_cailing")) {
                if (ringData.cucid.startsWith("91789000")) {
                    ToastUtils.showToast("该彩铃暂时无法试听, 可以正常设置为默认彩铃");
                    return;
                }
            }

            // Mirrors the choice in play(), which picks the player again when it starts.
            if (shouldShowVideo(ringData)) {
                Logger.debug(TAG, "play, 带有小视频，弹窗播放小视频");
                currentPlayer = SimpleVideoPlayer.getInstance();
            } else if (!isFullyDownloaded(currentSong) && canUseMelnodexPlayer()) {
                Logger.debug(TAG, "play,铃声没有下载完成，边下边播，用多多播放器");
                currentPlayer = PlayerFactory.getInstance().createMelnodexPlayer();
            } else {
                Logger.debug(TAG, "play,铃声下载完毕或者本地铃声，用系统播放器");
                currentPlayer = PlayerFactory.getInstance().createSystemPlayer();
            }

            final String listId = currentList.getListId();
            final int currentIdx = currentIndex;
            ObserverCenter.getInstance().post(ObserverType.OBSERVER_PLAY_STATUS, new ObserverCenter.ObserverCallback<PlayerListener>() {

                @Override
                public void call() {
                    observer.onNoticeShown(listId, currentIdx);
                }
            });

            Logger.debug("TAG", "setSong: currentSong rid = " + currentSong.rid);

            requestAudioFocus();

            // A video start leaves the state at PREPARING until onPlayerStarted sets PLAYING; a
            // return of 4 means play() has already set STATUS_ERROR, which is kept.
            if (shouldShowVideo(ringData)) {
                if (play() != 4) {
                    setPlayState(STATUS_PREPARING);
                }
            } else if (isDownloadEnough(currentSong)) {
                pendingStartPlay = false;
                play();
            } else {
                // Not enough data yet: the download progress or finish messages will call play()
                // later.
                pendingStartPlay = true;
                setPlayState(STATUS_PREPARING);
            }

            Logger.debug(TAG, "SetSong: leave, release mLock.");

        }
    }

    /**
     * True when either file-name scheme exists in the download directory and storage permission is
     * granted; the permission check keeps a file that cannot be read from being chosen.
     */
    private boolean isDownloadedFile(RingData rd) {
        String fileName = DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID) + CommonUtils.buildRingFileName(rd) + ".mp3";
        String fileName2 = DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID) + CommonUtils.buildFileNameForRing(rd) + ".mp3";
        Logger.debug(TAG, "downloadPath:" + fileName);
        if (FileUtils2.fileExists(fileName) || FileUtils2.fileExists(fileName2)) {
            if (AndPermission.hasPermissions(
                    RingDDApp.getAppContext(), Permission.Group.STORAGE)) {
                Logger.debug(TAG, "isDownloadFile, download file exist and has Storage Permission, return true");
                return true;
            } else {
                Logger.debug(TAG, "isDownloadFile, download file exist but no Storage Permission, return false");
                return false;
            }
        } else {
            Logger.debug(TAG, "isDownloadFile, download file not exist, return false");
            return false;
        }
    }

    /**
     * The streaming player needs both native decoders; if either failed to load, partly downloaded
     * rings wait for their full download.
     */
    private boolean canUseMelnodexPlayer() {
        return NativeAACDecoder.isLoaded() && NativeMP3Decoder.isLoaded();
    }

    /**
     * Radio lists have no next control and no content intent in the notification.
     */
    private boolean isSpecialList() {
        return (this.currentList instanceof RadioRingList);
    }

    /**
     * Decides whether play can start. With a bitrate of 128000, more than 160000 bytes must be
     * downloaded and both decoders loaded, unless the file is complete. Video rings always return
     * false, and a record with downSize and totalSize both 0 counts as finished.
     */
    private boolean isDownloadEnough(RingCacheData song) {
        if (shouldShowVideo(currentRingData)) {
            return false;
        }
        int downSize = song.downSize;
        boolean isDownloadFinished = (downSize == song.totalSize);
        int songBitrate = song.bitrate;
        boolean isDownloadEnoughForNormalPlay = songBitrate > 0 && downSize > songBitrate * BUFFER_ENOUGH_SECONDS / 8;

        // wav格式或需要seek播放时，必须下载完才能播放
        if (!song.format.equals(FORMAT_WAV) && seekPosition <= 0) {
            // && binds before ||, so a finished download is enough by itself even without the
            // native decoders.
            return isDownloadEnoughForNormalPlay && canUseMelnodexPlayer() || isDownloadFinished;
        }
        return isDownloadFinished;
    }

    private boolean isFullyDownloaded(RingCacheData song) {
        // Reads currentSong's sizes; a total size of 0 or less, meaning unknown, is never fully
        // downloaded, so such rings go to the streaming player when the decoders are loaded.
        return (currentSong.downSize == currentSong.totalSize) && (currentSong.totalSize > 0);
    }

    /**
     * Pauses when the platform sends ACTION_AUDIO_BECOMING_NOISY, as when headphones are
     * unplugged, but only while the ring is actually playing.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isPlayingNow() && getPlayState() == STATUS_PLAYING) {
                    pause();
                }
            }
        }
    };

    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
    }

    /**
     * 注册媒体按键接收器
     **/
    private void registerMediaButton() {
        // The maximum priority lets this receiver get media-button broadcasts before receivers
        // with lower priority.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(mediaButtonReceiver, filter);
        MediaBtnReceiver.setMediaButtonReceiver(this, true);
    }

    /**
     * Asks for focus only while RingToneMelnodexActivity has an instance. The manager and listener
     * are created once and reused, so onDestroy can abandon focus with the same listener; a
     * refused request is only logged.
     */
    private void requestAudioFocus() {
        Logger.debug(TAG, "requestAudioFocus: ");
        if (RingToneMelnodexActivity.getInstance() != null) {
            if (audioManager == null) {
                audioManager = (AudioManager) RingDDApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            }
            if (audioFocusListener == null) {
                audioFocusListener = new AudioFocusListener();
            }

            int result = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger.info(TAG, "请求焦点失败. " + result);
            }
        }
    }

    /**
     * A retry never sends a play log for the failed attempt's ring, because playList always passes
     * sendLog true… through setSong, which logs the previous ring's position with the player that
     * failed.
     */
    private void playSingleRetry(DDList list, int index) {
        retryPlay = true;
        playList(list, index, false);
    }

    /**
     * Observers of player interrupts get onTimeout when focus loss pauses a playing ring.
     */
    private void notifyPlayerInterrupt() {
        ObserverCenter.getInstance().post(ObserverType.OBSERVER_PLAYER_INTERRUPT, new ObserverCenter.ObserverCallback<TimeoutListener>() {

            @Override
            public void call() {
                observer.onTimeout();
            }
        });
    }

    /**
     * Records how far the current ring played. totalTs is duration seconds × 1000; a full play
     * records totalTs. With a 30 s ring, position 30800 is kept and 31500 is dropped by the
     * one-second margin, and a ring with duration 0 is never recorded.
     */
    private void sendPlayLog(boolean isPlayFull) {
        RingData rd = getCurrentRingData();

        if (currentPlayer != null && rd != null) {
            int totalTs = rd.duration * 1000;
            Logger.debug("PlayerExpRecord", "sendPlayerLog: complete=" + isPlayFull + " , curPos=" + currentPlayer.getCurrentPosition() + " , duration=" + totalTs + " , ring=" + getCurrentRingData().name);
            int curPos = isPlayFull ? totalTs : currentPlayer.getCurrentPosition();
            if (curPos <= totalTs + 1000 && totalTs > 0) { //加一定的容错
                PlayRecorder.recordPlay(curPos, backgroundPlay, rd.rid);
            }
        }
    }

    // 退出app的action
    public static final String ACTION_EXIT_APP = "com.soldaren.ringtone.exitapp";

    // Public APIs

    public boolean supportsPlayback() {
        return true;
    }

    /**
     * Requires a list and a player, otherwise returns false and changes nothing. It clears
     * pendingResume so buffering progress will not restart a ring the user paused.
     */
    public boolean pause() {
        if (currentList != null && currentPlayer != null) {
            currentPlayer.pause();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            pendingResume = false;
            setPlayState(STATUS_PAUSED);
            return true;
        } else {
            return false;
        }
    }

    // 缓冲不足时暂停播放，等待加载
    public boolean pauseForBuffering() {
        // Unlike pause(), it keeps pendingResume and shows PREPARING, so the progress handler can
        // resume once enough data arrives.
        if (currentList != null && currentPlayer != null) {
            currentPlayer.pause();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            setPlayState(STATUS_PREPARING);
            return true;
        } else {
            return false;
        }
    }

    /**
     * During a call it only marks resumeAfterCall and returns true; MSG_CALL_IDLE does the real
     * resume later. Focus is requested again only on versions above Android P.
     */
    public boolean resume() {
        if (currentList != null && currentPlayer != null) {
            if (callIn) {
                resumeAfterCall = true;
                return true;
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                requestAudioFocus();
            }
            currentPlayer.resume();

            // A fresh timer per resume posts a tick every second after a one-second delay; the
            // tick runs on the handler thread, not on the timer thread.
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_PROGRESS_TICK);
                        }
                    }
                }
            }, 1000, 1000);

            setPlayState(STATUS_PLAYING);
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only during a format retry started by MSG_RETRY_FORMAT; each public play entry point
     * and each track change sets it back to false.
     */
    private boolean retryPlay; // 是否为播放失败后的重试

    /**
     * 播放指定的歌曲列表中的某一首歌曲
     *
     * @param list 要播放的播放列表
     * @param index 要播放的歌曲在播放列表中的位置
     */
    public void playFromList(DDList list, int index) {
        // A fresh request, so format retry is allowed again for this ring.
        retryPlay = false;
        playList(list, index, false);
    }

    /**
     * 从指定位置开始播放列表中的某一首歌曲
     */
    public void playFromListAt(DDList list, int index, int seekPos) {
        // The offset is stored before setSong; while it is above 0, isDownloadEnough waits for the
        // full file, and play() consumes it at start.
        seekPosition = seekPos;
        retryPlay = false;
        playList(list, index, false);
    }

    public void playSingle(RingData rd, String sourceStr) {
        // Wraps a single ring in a one-item SimpleRingList labelled with sourceStr, so the
        // list-based flow and logging apply unchanged.
        SimpleRingList dummyList = new SimpleRingList(sourceStr);
        dummyList.addItem(rd);
        retryPlay = false;
        playList(dummyList, 0, false);
    }

    /**
     * Plays the current ring again from its start, rebuilding its cache record as a new play would.
     */
    public void restart() {
        // Does nothing after reset(), since reset sets currentIndex to -1.
        if (currentList != null && currentIndex >= 0) {
            playFromList(currentList, currentIndex);
        }
    }

    /**
     * The source ("from") of the current list for play and download logs; "" for lists without one.
     */
    public String getPlayFrom() {
        DDList list = currentList;
        if (list instanceof RingList) {
            return ((RingList) list).getFrom();
        }
        return "";
    }

    /**
     * isPlaying becomes true only after a successful start in play() and false in stopPlayback, so
     * it stays true while paused.
     */
    public boolean isPlayingNow() {
        return isPlaying;
    }

    public int getCurrentIndex() {
        // -1 whenever no song is set, even if currentIndex still holds a value.
        if (currentSong == null) {
            return -1;
        }
        return currentIndex;
    }

    public String getListId() {
        if (currentList != null) {
            return currentList.getListId();
        } else {
            return "";
        }
    }

    public RingCacheData getCurrentSong() {
        return currentSong;
    }

    // 当前没在播放列表,currentSong为null
    public int getCurrentRid() {
        // Read under lock so it does not run in the middle of setSong or reset.
        synchronized (lock) {
            if (currentSong != null) {
                return currentSong.rid;
            } else {
                return -1;
            }
        }
    }

    public RingData getCurrentRingData() {
        return currentRingData;
    }

    /**
     * Also refreshes the cached duration that the buffer calculations divide by.
     */
    public int getDuration() {
        if (currentPlayer != null) {
            duration = currentPlayer.getDuration();
            return duration;
        }

        return 0;
    }

    public int getCurrentPosition() {
        if (currentPlayer != null) {
            return currentPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(int msec) {
        if (currentPlayer != null) {
            currentPlayer.seekTo(msec);
        }
    }

    /**
     * 停止播放
     *
     * @return
     */
    public boolean stopPlayback() {
        // Always returns true; it cancels the timer, clears isPlaying and resumeAfterCall, and
        // sets STOPPED, which rebuilds the notification.
        Logger.debug(TAG, "stop");
        if (currentPlayer != null) {
            currentPlayer.stop();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        isPlaying = false;
        resumeAfterCall = false;
        setPlayState(STATUS_STOPPED);
        return true;
    }

    /**
     * Clears the song, index and buffering wait but keeps currentList and currentRingData; the
     * rebuilt notification falls back to the default text.
     */
    public void reset() {
        Logger.info(TAG, "reset");
        synchronized (lock) {
            Logger.debug(TAG, "reset: enter: get mLock.");
            if (isPlaying) {
                stopPlayback();
            }

            currentSong = null;
            currentIndex = -1;
            pendingResume = false;

            Logger.debug(TAG, "reset: leave, release mLock.");

            updateNotification();
        }
    }

    private boolean isPlaying = false;

    /**
     * -1 means no ring selected; setSong sets it and advanceTrack and playPrevious move it.
     */
    private int currentIndex = -1;

    // 处理手机来电事件
    private boolean callIn = false;
    /**
     * Set when a call blocks or interrupts play; MSG_CALL_IDLE acts on it and stopPlayback clears
     * it.
     */
    private boolean resumeAfterCall = false;

    /**
     * 播放的模式
     */
    public enum PlayMode {
        circle, //循环
        /**
         * advanceTrack and playPrevious have no case for this mode, so the index stays the same
         * and the same ring is set again.
         */
        one_circle, // 单曲循环
        random
    }

    /**
     * Starts currentSong and returns 0 on success or when a call blocks the start, 1 with no song,
     * 2 with no file path, and 4 when the player fails. Observers learn of a failure through
     * STATUS_ERROR or through the later retry.
     */
    public int play() {
        Logger.debug(TAG, "PlayerService: play!");

        if (callIn) {
            resumeAfterCall = true;
            Logger.warn(TAG, "play failed, mCallIn == true");
            return 0;
        }

        if (currentSong == null) {
            CommonUtils.reportError("currentSong is null when Play!");
            Logger.warn(TAG, "play failed, currentSong == null");
            return 1;
        }

        if (currentSong.getSongPath() == null) {
            CommonUtils.reportError("currentSong.getSongPath is null when Play!");
            Logger.warn(TAG, "play failed, currentSong.getSongPath() == null");
            return 2;
        }

        if (handler != null) {
            // A new start cancels a delayed auto-next left over from a short ring that completed.
            handler.removeMessages(MSG_AUTO_NEXT);
        }

        if (shouldShowVideo(currentRingData)) {
            Logger.info(TAG, "Playerservice 视频播放");
            // 弹窗视频播放
            currentPlayer = SimpleVideoPlayer.getInstance();
            ((SimpleVideoPlayer) currentPlayer).setResourceId(currentRingData.rid);
            // The video player plays from the ring's video thumbnail URL, not from the cached
            // audio file.
            int ret = currentPlayer.play(currentRingData.getVideoThumblUrl());
            if (ret != 0) {
                Logger.error(TAG, "video player play failed! final fail!!");
                setPlayState(STATUS_ERROR);
                return 4;
            }
        } else {
            if (!isFullyDownloaded(currentSong) && canUseMelnodexPlayer()) {
                Logger.info(TAG, "MelnodexPlayer Play, 在线铃声播放, 边下边播, seekPos:" + seekPosition);
                Logger.debug(TAG, "songPath:" + currentSong.getSongPath());
                currentPlayer = PlayerFactory.getInstance().createMelnodexPlayer();
                // seekPosition is cleared right after use, so a later start of any ring begins at
                // 0.
                int ret = currentPlayer.playWithPosition(currentSong.getSongPath(), seekPosition);
                seekPosition = 0;
                if (ret != 0) {
                    Logger.warn(TAG, "melnodex player play failed, delete current file, rid:" + currentSong.rid);
                    // The file and cache record are removed so the retry downloads afresh instead
                    // of reusing bad data.
                    FileUtils2.deleteFile(currentSong.getSongPath());
                    cacheManager.deleteRecord(currentSong.rid);
                    // 本地文件或已经重试过则失败，否则换另一种格式重试
                    if (usingLocalFile || retryPlay) {
                        Logger.error(TAG, "melnodex player play failed! final fail!!");
                        setPlayState(STATUS_ERROR);
                    } else {
                        // Any format other than mp3 (aac, wav or a local file extension) switches
                        // to mp3, and mp3 switches to aac. The retry is queued, so this call still
                        // returns 4 first; retryPlay then prevents a second retry.
                        if (!FORMAT_MP3.equalsIgnoreCase(currentFormat)) {
                            currentFormat = FORMAT_MP3;
                        } else {
                            currentFormat = FORMAT_AAC;
                        }
                        Logger.info(TAG, "play failed, retry format:" + currentFormat);
                        handler.sendEmptyMessage(MSG_RETRY_FORMAT);
                    }

                    return 4;
                }
            } else {
                Logger.info(TAG, "SystemPlayer Play, 铃声缓存完成或本地铃声, seekPos:" + seekPosition);
                Logger.debug(TAG, "songPath:" + currentSong.getSongPath());
                currentPlayer = PlayerFactory.getInstance().createSystemPlayer();
                int ret = currentPlayer.playWithPosition(currentSong.getSongPath(), seekPosition);
                seekPosition = 0;
                if (ret != 0) {
                    Logger.warn(TAG, "system player play failed!, delete current file, rid:"
                            + currentSong.rid + ", path:" + currentSong.getSongPath());
                    FileUtils2.deleteFile(currentSong.getSongPath());
                    cacheManager.deleteRecord(currentSong.rid);
                    // 本地文件或已经重试过则失败，否则换另一种格式重试
                    if (usingLocalFile || retryPlay) {
                        Logger.error(TAG, "melnodex player play failed! final fail!!");
                        setPlayState(STATUS_ERROR);
                    } else {
                        // Same swap as the streaming branch, so a failure of the system player
                        // also gets one retry with the other format.
                        if (!FORMAT_MP3.equalsIgnoreCase(currentFormat)) {
                            currentFormat = FORMAT_MP3;
                        } else {
                            currentFormat = FORMAT_AAC;
                        }
                        Logger.info(TAG, "play failed, retry format:" + currentFormat);
                        handler.sendEmptyMessage(MSG_RETRY_FORMAT);
                    }

                    return 4;
                }
            }
        }

        // List ids that begin with the concern_ring or concern_feeds prefix are logged under that
        // prefix, so all such lists share one id.
        String listId = currentList.getListId();
        if (listId.startsWith("concern_ring")) {
            listId = "concern_ring";
        } else if (listId.startsWith("concern_feeds")) {
            listId = "concern_feeds";
        }

        String folder = "";
        // For the local music folder list, path fragments of known apps' download directories map
        // to a short folder tag; the checks run in order, so the final plain "Music" test matches
        // only paths left unmatched by the earlier ones.
        if (listId.equals("local_music_folder")) {
            String filePath = currentSong.getSongPath();
            if (filePath.contains("kgmusic/download")) {
                folder = "kugou";
            } else if (filePath.contains("KuwoMusic/music")) {
                folder = "kuwo";
            } else if (filePath.contains("netease/cloudmusic/Music")) {
                folder = "netease";
            } else if (filePath.contains("qqmusic/song")) {
                folder = "qq";
            } else if (filePath.contains("i音乐/歌曲")) {
                folder = "vivo";
            } else if (filePath.contains("xiami/audios")) {
                folder = "xiami";
            } else if (filePath.contains("Music")) {
                folder = "oppo";
            }
        }

        // 播放统计
        String from = getPlayFrom();


        // The play log carries rid, list id, list type and the background and UI flags; folder and
        // from are added only when they are not empty.
        String requestData = "&rid=" + currentSong.rid + "&listid=" + listId
                + "&listtype=" + currentList.getListType().toString()
                + "&background=" + (backgroundPlay ? "1" : "0") // 后台与否
                + "&uiState=" + (uiPlaying ? "1" : "0"); // 播放时播放界面是否打开

        if (!StringUtils.isEmpty(folder)) {
            requestData += "&folder=" + folder;
        }
        //加上来源
        if (!TextUtils.isEmpty(from)) {
            requestData += "&from=" + from;
        }
        HttpClient2.sendLogAsync("play_music", "play", requestData);
        isPlaying = true;
        // A deferred start is done now, so a later download message does not restart the ring.
        pendingStartPlay = false;
        // Read after the start so the buffer maths and getDuration use the new ring's length.
        duration = currentPlayer.getDuration();
        bitrate = currentPlayer.getBitrate();
        Logger.debug(TAG, "PlayerService: play success: duration = " + duration
                + ", bitrate = " + bitrate);
        // Cancels a timer left from an earlier run so only one tick stream is active.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_PROGRESS_TICK);
                    }
                }
            }
        }, 1000, 1000);

        // Video play waits for onPlayerStarted to report PLAYING, so setSong's PREPARING state
        // stays until then.
        if (!shouldShowVideo(currentRingData)) {
            setPlayState(STATUS_PLAYING);
        }

        return 0;
    }

    public void playNext(boolean isAutoPlay) {
        // Sends a play log for the ring being left; automatic advances after completion call
        // advanceTrack without a log.
        advanceTrack(isAutoPlay, true);
    }

    /**
     * Requires a list and a player, stops the current ring, and then moves only when continuous
     * play is on, the lock is off and the list has more than one item; otherwise the ring simply
     * stays stopped. In circle mode, index 49 of 50 wraps to 0.
     */
    public void advanceTrack(boolean isAutoPlay, boolean sendLog) {
        if (currentList == null || currentPlayer == null) {
            return;
        }
        if (sendLog) {
            sendPlayLog(false);
        }

        if (isPlaying) {
            stopPlayback();
        }

        if (!CommonUtils.isContinuousPlay() || playLocked || currentList.size() <= 1) {
            Logger.debug(TAG, "playNext do nothing");
            return;
        }

        switch (playMode) {
            case circle:
                currentIndex = (currentIndex + 1) % currentList.size();
                //当前列表大于20  小于200    当前index 大于 列表长度 -5    并且列表还有更多   没有获取
                if (currentList.size() > 20 && currentList.size() < 200
                        && currentIndex > currentList.size() - 5
                        && currentList.hasMoreData()
                        && !currentList.isRetrieving()) {
                    Logger.debug(TAG, "list size:" + currentList.size() + ", cur index:"
                            + currentIndex + ", retrieve more data");
                    currentList.retrieveData();
                }
                break;
            case random:
                // May pick the current index again, which replays the same ring.
                currentIndex = Math.abs(new Random().nextInt()) % currentList.size();
                break;
            default:
                break;
        }
        Logger.debug(TAG, "play mode:" + playMode + ", playindex:" + currentIndex);
        retryPlay = false;
        setSong(currentList, currentIndex, isAutoPlay, false);
    }

    /**
     * Always sends a play log, then applies the same stop and guard rules as advanceTrack; circle
     * mode wraps index 0 to the last item.
     */
    public void playPrevious() {
        if (currentList == null || currentPlayer == null) {
            return;
        }

        sendPlayLog(false);

        if (isPlaying) {
            stopPlayback();
        }

        if (!CommonUtils.isContinuousPlay() || playLocked || currentList.size() <= 1) {
            Logger.debug(TAG, "playPrevious do nothing");
            return;
        }

        switch (playMode) {
            case circle:
                currentIndex = currentIndex - 1;
                if (currentIndex < 0) {
                    currentIndex = currentList.size() - 1;
                }
                break;
            case random:
                currentIndex = Math.abs(new Random().nextInt()) % currentList.size();
                break;
            default:
                break;
        }

        Logger.debug(TAG, "play mode:" + playMode + ", playindex:" + currentIndex);
        retryPlay = false;
        setSong(currentList, currentIndex, false, false);
    }

    /**
     * 切换播放模式
     *
     * @param mode
     */
    public void setPlayMode(final PlayMode mode) {
        // The callback reads the playMode field when it runs, which holds the new mode.
        playMode = mode;
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS, new ObserverCenter.ObserverCallback<PlayerListener>() {

            @Override
            public void call() {
                observer.onPlayModeChanged(playMode);
            }
        });
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public int getPlayState() {
        return playState;
    }

    public DDList getCurrentList() {
        return currentList;
    }

    public void setBackgroundPlay(boolean isBg) {
        Logger.debug(TAG, "background play:" + isBg);
        // Static, so it affects the play log and video choice for every instance.
        PlayerService.backgroundPlay = isBg;
    }

    public void setUiPlaying(boolean isUiPlaying) {
        Logger.debug(TAG, "player ui play:" + isUiPlaying);
        PlayerService.uiPlaying = isUiPlaying;
    }

    /**
     * Rebuilds the notification straight away; shouldShowVideo reads the new mode on the next
     * setSong or play().
     */
    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
        updateNotification();
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public void setVideoSurface(SurfaceHolder surface) {
        // Targets the video player instance directly, so the surface can be set before that player
        // becomes currentPlayer.
        SimpleVideoPlayer.getInstance().setDisplay(surface);
    }

    /**
     * Checks the player type only, so it is true for the video player whether it is playing or
     * not.
     */
    public boolean isVideoPlayer() {
        if (currentPlayer != null) {
            return currentPlayer instanceof SimpleVideoPlayer;
        } else {
            return false;
        }
    }

    public boolean isVideoPlaying() {
        if (currentPlayer != null) {
            return currentPlayer instanceof SimpleVideoPlayer;
        } else {
            return false;
        }
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    // CacheListener interfaces

    @Override
    public void onCacheAdded(RingCacheData cacheData) {
        // Hands the record to the handler so updateSongInfo runs on the handler thread.
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_UPDATE, cacheData);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCacheProgress(RingCacheData cacheData, int errorCode) {
        // Stores the error code for setPlayState's toast check and posts the record with its code
        // for the error handler.
        DownloadResult result = new DownloadResult();
        result.cacheData = cacheData;
        result.errorCode = errorCode;
        this.lastErrorCode = errorCode;
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_ERROR, result);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCacheUpdated(RingCacheData cacheData) {
        // Records for other rids are dropped before taking the lock; the handler checks the rid
        // again when the message runs.
        if (currentSong == null || cacheData == null || cacheData.rid != currentSong.rid) {
            return;
        }

        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_PROGRESS, cacheData);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCacheRemoved(RingCacheData cacheData) {
        // Only the current rid is forwarded; the handler copies its size, format, URL and bitrate
        // into currentSong.
        if (currentSong == null || cacheData == null || cacheData.rid != currentSong.rid) {
            return;
        }

        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_START, cacheData);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onPlayerStarted(BasePlayer player) {
        // Completes a start that waited on the player, as in the video path where play() leaves
        // the state at PREPARING.
        setPlayState(STATUS_PLAYING);
    }

    @Override
    public void onCacheFailed(RingCacheData data) {
        // Posted as the finish message, which starts a deferred ring or resumes a buffering one.
        Logger.debug(TAG, "PlayerService: onDownloadFinish!");
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_FINISH, data);
                handler.sendMessage(msg);
            }
        }
    }

    public String getPlayingListId() {
        // Empty unless both a list and a song are set, unlike getListId, which only needs a list.
        if (currentList != null && currentSong != null) {
            return currentList.getListId();
        }
        return "";
    }

    @Override
    public void onPlayComplete(BasePlayer player) {
        // The full-play log is sent before the message is queued; the handler then stops the ring
        // and advances without another log.
        sendPlayLog(true);
        synchronized (lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_PLAY_COMPLETE, null);
                Logger.debug(TAG, "PlayerService: send MESSAGE_PLAY_COMPLETE");
                handler.sendMessage(msg);

            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "Service: PlayerService onBind Finished! ");
        // Every bind gets the same LocalBinder, so all clients share this service instance.
        return binder;
    }

    /**
     * Gives clients in the same process a direct reference to the service.
     */
    public class LocalBinder extends Binder {

        public PlayerService getService() {
            Logger.debug(TAG, "Service: getService finished!");
            return PlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "PlayerService onCreate.");
        // The order matters: the cache manager and listeners are set up first, and
        // notificationManager must exist before updateNotification, since buildNotification
        // creates channels with it on Android O and later.
        cacheManager = DownloadManager.getInstance(getApplicationContext());
        cacheManager.addCacheListener(this);
        cacheManager.setPlayerService(this);
        callListener = new CallStateListener();
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Registers for call-state changes; onDestroy removes the listener with LISTEN_NONE.
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Each player that can become currentPlayer reports completion to onPlayComplete; the
        // video player also reports starts to onPlayerStarted.
        PlayerFactory.getInstance().createSystemPlayer().setCompletionCallback(this); // 设置播放完成回调
        PlayerFactory.getInstance().createMelnodexPlayer().setCompletionCallback(this); // 设置播放完成回调
        SimpleVideoPlayer.getInstance().setCompletionCallback(this);
        SimpleVideoPlayer.getInstance().setPreparedCallback(this);
        playState = STATUS_STOPPED;
        currentSong = null;
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification();
        // Missing decoders are only reported. canUseMelnodexPlayer then stays false, and every ring
        // waits for its full download.
        if (!NativeMP3Decoder.isLoaded()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("lib", "mad");
            MobclickAgent.onEvent(getApplicationContext(), "LOAD_SO_ERROR", map);
        }
        if (!NativeAACDecoder.isLoaded()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("lib", "aac");
            MobclickAgent.onEvent(getApplicationContext(), "LOAD_SO_ERROR", map);
        }
        // The receivers are registered once per service instance; onDestroy unregisters the noisy
        // receiver.
        registerMediaButton();
        registerNoisyReceiver();
        Logger.debug(TAG, "Service: PlayerService onCreate Finished!");
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "PlayerService onDestroy.");
        // Teardown releases the receiver, playback, audio focus, call listener, players and
        // notification, then clears queued handler messages under lock so no queued tick or cache
        // message runs against released state.
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
        }
        if (isPlaying) {
            stopPlayback();
        }
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
        callListener = null;
        PlayerFactory.getInstance().releaseAll();
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager = null;
        stopSelf();
        currentSong = null;
        synchronized (lock) {
            handler.removeCallbacksAndMessages(null);
            Logger.debug(TAG, "ServiceOnDestroy: mHandler = null!");
        }
        DownloadManager.getInstance(getApplicationContext()).release();
        stopForeground(true);
        Logger.debug(TAG, "Service: onDestroy Finished!");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "PlayerService onStartCommand.");
        try {
            // Posts the foreground notification on every start command, including button presses;
            // a failure is reported but does not stop the action handling below.
            startForeground(NOTIFICATION_ID, buildNotification());
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(RingDDApp.getAppContext(), e);
        }

        if (intent != null) {
            String action = intent.getAction();
            // PLAYING pauses and PAUSED resumes; any other state (stopped, complete, error,
            // preparing) calls play() for currentSong. Nothing happens when no song is set.
            if (action != null && action.equals(ACTION_TOGGLE_PLAY_PAUSE)) {
                if (currentSong != null) {
                    if (playState == STATUS_PLAYING) {
                        pause();
                        MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_PAUSE_IN_NOTIF");
                    } else if (playState == STATUS_PAUSED) {
                        resume();
                        MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_RESUME_IN_NOTIF");
                    } else {
                        int status = play();
                        if (status == 1) {
                            Logger.debug(TAG, "fuck, current song is full from notification bar");
                            CommonUtils.reportError("play from notification bar. currentSong is null!");
                        }
                        MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_PLAY_IN_NOTIF");
                    }
                }
            } else if (action != null && action.equals(ACTION_TOGGLE_NEXT)) {
                if (currentSong != null) {
                    // Moves on like an automatic advance, with the play log for the ring being
                    // left.
                    playNext(true);
                }
            }
        }
        Logger.debug(TAG, "Service: onStartCommand Finished!");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Notifies observers only when a list is set and the state actually changes, but always stores
     * the state and rebuilds the notification. The toast appears on every call while lastErrorCode
     * is -16.
     */
    public void setPlayState(int playState) {
        if (this.currentList != null) {
            if (this.playState != playState) {
                final String listId = this.currentList.getListId();
                final int currentIdx = this.currentIndex;
                final int curState = playState;
                ObserverCenter.getInstance().post(ObserverType.OBSERVER_PLAY_STATUS, new ObserverCenter.ObserverCallback<PlayerListener>() {
                    @Override
                    public void call() {
                        observer.onRangeChanged(listId, currentIdx, curState);
                    }
                });
            }
        }
        this.playState = playState;

        updateNotification();

        if (lastErrorCode == -16) {
            ToastUtils.showToast(R.string.sdcard_full);
        }
    }

}
