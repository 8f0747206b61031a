/*
 * Previews a video ring full-screen with an AliPlayer on a texture view, and lets the user pick
 * contacts, SIM card and voice source in a slide-in drawer before applying the video as call-show
 * content. Tapping the set button starts a chain: a runtime permission check, a permission
 * auto-fix, and a download of the video to a local file named from its URL. A background
 * SetCallShowTask then writes the call-show config and may also set a ringtone. It reports back
 * through onSetFinished and handleSetResult, which record the choice and may ask to become the
 * default dialer. The options field is shared between the drawer listeners and the task, and music
 * playing in PlayerService is paused on create and resumed on destroy.
 */
package com.soldaren.ui.video.callshow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.RingData;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.ui.VideoRingView;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.core.ringtone.RingtoneTask;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.utils.PermissionDialog2;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DefaultDialerUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingActionReporter;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.RingtoneUtil;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.util.widget.SlideDrawerLayout;
import com.soldaren.util.widget.SurfaceTextureAdapter;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Opened through start(), which packs RingData and the list id into the intent; onCreate finishes
 * at once when the device check fails or no RingData arrives.
 */
public class CallShowPreviewActivity extends SwipeBackActivity {
    public static final String KEY_USER_CALL_SHOW_RID = "user_call_show_content_rid";// 用户设置来电视频铃声后记录的rid
    private static final String EXTRA_RING_DATA = "extra_ring_data";
    private static final String EXTRA_LIST_ID = "extra_list_id";
    public static final int REQUEST_CODE_CONTACTS = 11;
    /**
     * Request code for the default-dialer prompt; it differs from REQUEST_CODE_CONTACTS (11), so
     * onActivityResult can tell the two results apart.
     */
    private final int ACTION_DEFAULT_DIALER = 1;
    private final String videoCacheDir = DirManager.getDirPath(DirManager.VIDEO_DOWNLOAD_DIR_ID);

    private CustomTextureView textureView;
    private VideoCoverImageView coverView;
    private SlideDrawerLayout slideDrawer;
    private TextView contactsText;
    private CallshowProgressDialog progressDialog;

    private RingData ringData;
    private AliPlayer player;
    private BaseDownloadTask downloadTask;
    private String listId;
    /**
     * State of the shared music player, captured in onCreate; the paused default keeps onDestroy
     * from resuming anything when no service existed or the activity finished early.
     */
    private int serviceState = PlayerService.STATUS_PAUSED;
    /**
     * prepared and paused together decide who starts playback: onPlayerPrepared starts only when
     * not paused, and onResume starts only when prepared, so whichever event comes last starts the
     * video.
     */
    private boolean prepared;
    private boolean paused;
    /**
     * Collects the drawer choices (contacts, card type, voice type); this same instance is handed
     * to SetCallShowTask when setting starts.
     */
    private CallshowOptions options = new CallshowOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Checked before setContentView, so an unsupported device never inflates the layout.
        if (!VivoCallShowChecker.isCallShowSupported()) {
            ToastUtils.show("对不起，您的设备不支持该功能");
            finish();
            return;
        }
        setContentView(R.layout.activity_callshow_preview);

        initData();
        // initData leaves ringData null when the intent lacks the extra; later steps dereference
        // it, so the activity closes here.
        if (ringData == null) {
            finish();
            return;
        }

        // Remember whether music was playing, so that only playback paused here is resumed in
        // onDestroy.
        PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        if (service != null) {
            serviceState = service.getPlayState();
            // 正在播放时暂停，退出页面后恢复
            if (serviceState == PlayerService.STATUS_PLAYING) {
                service.pause();
            }
        }

        initViews();
        initTextureView();
        initCardSelection();
        initListeners();
        // The drawer starts INVISIBLE (see initViews) and slides in after 500 ms; showSlideDrawer
        // skips this if the activity is already finishing.
        slideDrawer.postDelayed(this::showSlideDrawer, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        progressDialog = null;
        releasePlayer();
        // Resume only what onCreate paused; serviceState is not refreshed after onCreate.
        if (serviceState == PlayerService.STATUS_PLAYING) {
            PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
            if (service != null) {
                service.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the page as backgrounded, so a later onPlayerPrepared callback does not start
        // playback.
        paused = true;
        if (player != null) {
            player.start();
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Playback restarts only once the player has prepared; before that, onPlayerPrepared
        // starts it because paused is now false.
        if (player != null && prepared) {
            player.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the page when the drawer is hidden.
        if (slideDrawer.getVisibility() == View.VISIBLE) {
            slideDrawer.slideOut();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Contacts come back as a parcelable list; a null or empty list means all contacts, which
        // SetCallShowTask handles by writing the global config instead of per-contact ones.
        if (requestCode == REQUEST_CODE_CONTACTS && data != null) {
            ArrayList<SimpleContact> contacts = data.getParcelableArrayListExtra("contacts_key");
            options.setContacts(contacts);
            String text;
            if (contacts == null || contacts.isEmpty()) {
                text = "所有联系人";
            } else {
                StringBuilder name = new StringBuilder();
                for (SimpleContact contact : contacts) {
                    // Names are joined with two spaces each, so A and B give "A  B  " with a
                    // trailing gap.
                    name.append(contact.getName()).append("  ");
                }
                text = name.toString();
            }
            if (contactsText != null) {
                contactsText.setText(text);
            }
        } else if (requestCode == ACTION_DEFAULT_DIALER && resultCode != Activity.RESULT_OK) {
            ToastUtils.show("设置失败，请从系统的【应用管理->默认应用管理->拨号】位置进行设置");
        }
    }

    /**
     * Built after a runtime denial from the bracketed permission labels. Because
     * isCallLogAvailable returns false, the second wording is always used: the negative button
     * continues setting through startSetCallShow, and the positive one opens this app's details
     * page in system settings.
     */
    private void showPermissionTip(String permissions) {
        boolean hasCallLog = isCallLogAvailable();
        String content = hasCallLog
                ? "视频铃声功能需要" + permissions + "权限才能正常使用"
                : permissions + "权限未开启，可能导致视频铃声无法正常显示来电号码和联系人名称，继续设置视频铃声吗？";
        String ok = hasCallLog ? "去开启" : "开启权限";
        String cancel = hasCallLog ? "放弃使用" : "继续设置";
        SimpleTipDialogFragment dialog = SimpleTipDialogFragment
                .newInstance(content, !hasCallLog)
                .setNegativeButton(cancel, fragment -> {
                    if (!hasCallLog) {
                        startSetCallShow();
                    }
                })
                .setPositiveButton(ok, fragment -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", CommonUtils.getPackageName(), null));
                    startActivity(intent);
                });
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Creates the dialog lazily and reuses it; the user cannot cancel it, so it stays until
     * dismissProgressDialog. Each call resets the tip text to the starting message.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CallshowProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setTipMessage("开始设置");
    }

    /**
     * Runs after a successful SetCallShowTask: records the set, closes the drawer, then decides
     * whether the default dialer is needed. Below API 24, or when the app is already the default
     * dialer, the result is shown directly. Otherwise CallshowTipDialog may open the
     * default-dialer request, whose outcome arrives in onActivityResult under
     * ACTION_DEFAULT_DIALER. The last branch runs only while the activity is finishing, so a toast
     * replaces the dialog.
     */
    private void doSetCallShow() {
        AdStatistics.report("6");
        reportSetCallShow();

        if (slideDrawer != null) {
            slideDrawer.slideOut();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            setRingtone();
        } else if (DefaultDialerUtils.isDefaultDialer()) {
            setRingtone();
        } else if (!isFinishing()) {
            CallshowTipDialog.showIfNeeded(this, this::openWriteSettings);
        } else {
            ToastUtils.show("建议开启替换来电页面可以防止" + ServerConfig.getInstance().getString("call_show_title") + "失效哦");
        }
    }

    /**
     * Shows the result UI only while the activity can still host it; a finishing activity gets a
     * plain success toast instead.
     */
    private void setRingtone() {
        if (!isFinishing()) {
            RingActionReporter.showSetResult(this, ringData, 5);
        } else {
            ToastUtils.show("设置成功");
        }
    }

    private void initViews() {
        contactsText = findViewById(R.id.contactsList);
        slideDrawer = findViewById(R.id.slideLayout);
        coverView = findViewById(R.id.videoCover);
        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this::onBackClicked);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin = CommonUtils.getStatusBarHeight(this);
        // Stays hidden until showSlideDrawer runs after the 500 ms delay set in onCreate.
        slideDrawer.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            ringData = intent.getParcelableExtra(EXTRA_RING_DATA);
            listId = intent.getStringExtra(EXTRA_LIST_ID);
        }
    }

    private void initTextureView() {
        textureView = findViewById(R.id.videoTexture);
        // Both views take the same aspect from RingData, so the cover image lines up with the
        // video frame that replaces it once rendering starts.
        textureView.setAspect(ringData.aspect);
        coverView.setAspect(ringData.aspect);
        ImageLoader.loadUrlNoPlaceholder(this, ringData.getVideoCoverUrl(), coverView);
        textureView.setSurfaceTextureListener(new SurfaceTextureAdapter() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                super.onSurfaceTextureAvailable(surface, width, height);
                // The player is created on the first surface, and again after
                // onSurfaceTextureDestroyed has released it. Each new surface re-attaches and
                // re-prepares the remote video URL, so the preview streams rather than reading the
                // downloaded file.
                if (player == null) {
                    initPlayer();
                }
                final Surface videoSurface = new Surface(surface);
                player.setSurface(videoSurface);
                final UrlSource urlSource = new UrlSource();
                urlSource.setUri(ringData.getVideoUrl());
                player.setDataSource(urlSource);
                player.prepare();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Releasing here nulls player, so the next available surface builds a fresh one.
                releasePlayer();
                return super.onSurfaceTextureDestroyed(surface);
            }
        });
    }

    /**
     * Configures caching and looping only; playback begins in onPlayerPrepared, and the first
     * rendered frame hides the cover image.
     */
    private void initPlayer() {
        player = AliPlayerFactory.createAliPlayer(this);
        CacheConfig cacheConfig = new CacheConfig();
        //启用缓存
        cacheConfig.mEnable = true;
        // Cache limits as named: a duration cap of 100 and an 800 MB size cap, under the cache
        // directory ID rather than the download directory ID that getVideoFilePath uses.
        cacheConfig.mMaxDurationS = 100;
        cacheConfig.mDir = DirManager.getDirPath(DirManager.VIDEO_CACHE_DIR_ID);
        cacheConfig.mMaxSizeMB = 800; //设置可用的缓存的大小
        player.setCacheConfig(cacheConfig);

        // Looping replays the video until the page is left or the surface goes away.
        player.setLoop(true);
        player.enableHardwareDecoder(true);
        player.setOnRenderingStartListener(this::hideCover);
        player.setOnPreparedListener(this::onPlayerPrepared);
    }

    private void onPlayerPrepared() {
        prepared = true;
        if (!paused) {
            player.start();
        }
    }

    private void hideCover() {
        coverView.setVisibility(View.GONE);
    }

    private void showSlideDrawer() {
        if (!isFinishing()) {
            slideDrawer.setVisibility(View.VISIBLE);
            slideDrawer.slideIn();
        }
    }

    /**
     * Tapping the preview opens or closes the drawer; the SlideOutListener sets it INVISIBLE once
     * it has slid out.
     */
    private void toggleSlideDrawer() {
        if (slideDrawer.getVisibility() == View.VISIBLE) {
            slideDrawer.slideOut();
        } else {
            slideDrawer.setVisibility(View.VISIBLE);
            slideDrawer.slideIn();
        }
    }

    private void initCardSelection() {
        RadioGroup cardGroup = findViewById(R.id.selectionCard);
        // When the device cannot tell SIM slots apart, the card choice is hidden and options keeps
        // whatever card type CallshowOptions starts with.
        if (!CallShowHelper.isSlotDistinguishEnabled(getApplicationContext())) {
            findViewById(R.id.selectCardTitle).setVisibility(View.GONE);
            cardGroup.setVisibility(View.GONE);
        } else {
            cardGroup.setOnCheckedChangeListener(this::onCardChecked);
        }
    }

    private void initListeners() {
        View contactsButton = findViewById(R.id.selectedContacts);
        if (contactsButton != null) {
            contactsButton.setOnClickListener(this::onContactsClicked);
        }
        TextView setButton = findViewById(R.id.setButton);
        String tip = "设置" + ServerConfig.getInstance().getString("call_show_title");
        setButton.setText(tip);
        if (setButton != null) {
            setButton.setOnClickListener(this::onSetButtonClicked);
        }
        RadioGroup chooseRingtone = findViewById(R.id.choseRingtone);
        if (chooseRingtone != null) {
            chooseRingtone.setOnCheckedChangeListener(this::onVoiceChecked);
        }
        slideDrawer.setSlideOutListener(new SlideDrawerLayout.SlideOutListener() {
            @Override
            public void onSlideOut() {
                slideDrawer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSlideIn() {
                slideDrawer.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.previewContainer).setOnClickListener(this::onPreviewClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Maps the radio choice to the card type read by SetCallShowTask: all cards give 2, the first
     * card gives 0, and any other button gives 1.
     */
    private void onCardChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.cardAll) {
            options.setCardType(2);
        } else if (checkedId == R.id.cardOne) {
            options.setCardType(0);
        } else {
            options.setCardType(1);
        }
    }

    private void onContactsClicked(View view) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CONTACTS);
    }

    private void onSetButtonClicked(View v) {
        // Setting needs API 19 or higher; older devices only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            checkPermissions();
        } else {
            ToastUtils.show("您的设备不支持该功能");
        }
    }

    /**
     * Voice type 1 means the video's own sound, which makes SetCallShowTask also set a ringtone;
     * any other button gives 2.
     */
    private void onVoiceChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.videoVoice) {
            options.setVoiceType(1);
        } else {
            options.setVoiceType(2);
        }
    }

    private void onPreviewClicked(View view) {
        toggleSlideDrawer();
    }

    /**
     * On API 22 and up, missing permissions are requested through PermissionDialog2 and
     * AndPermission. Granting continues to startSetCallShow, denying shows showPermissionTip, and
     * cancelling the explanatory dialog ends the flow with nothing set. Lower API levels skip
     * runtime checks and go straight to applyAfterPermission.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            final String[] permissions = getMissingPermissions();
            if (AndPermission.hasPermissions(this, permissions)) {
                startSetCallShow();
                return;
            }
            new PermissionDialog2(this, new PermissionDialog2.PermissionDialogCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    AndPermission.with(CallShowPreviewActivity.this).runtime()
                            .permission(permissions)
                            .onGranted(this::onPermissionGranted)
                            .onDenied(this::onPermissionDenied)
                            .start();
                }

                private void onPermissionGranted(List<String> permission) {
                    startSetCallShow();
                }

                private void onPermissionDenied(List<String> permission) {
                    StringBuilder focus = new StringBuilder();
                    // Turns the denied permission names into readable labels, each wrapped as "
                    // [label] " for the tip text.
                    List<String> names = com.yanzhenjie.permission.runtime.Permission.transformText(CallShowPreviewActivity.this, permission);
                    for (String name : names) {
                        focus.append(" [").append(name).append("] ");
                    }
                    showPermissionTip(focus.toString());
                }
            }, permissions).show();
        } else {
            applyAfterPermission();
        }
    }

    private void applyAfterPermission() {
        ensureFixPermission();
    }

    /**
     * Runs PermissionManager's auto-fix flow when grants are still missing and logs start, success
     * and fail events; only success, or everything already granted, leads to downloadAndSet.
     */
    protected void ensureFixPermission() {
        if (!PermissionManager.getInstance().isAllGranted()) {
            HttpClient2.logEvent("permissionFix", "start");
            PermissionManager.getInstance().openAutoFix(this, isSuccess -> {
                if (isSuccess) {
                    HttpClient2.logEvent("permissionFix", "success");
                    downloadAndSet();
                } else {
                    HttpClient2.logEvent("permissionFix", "fail");
                    ToastUtils.show("设置失败");
                }
            });
        } else {
            downloadAndSet();
        }
    }

    /**
     * Collects the permissions for which hasPermissions returns false. ANSWER_PHONE_CALLS is added only on
     * API 26+.
     */
    private String[] getMissingPermissions() {
        List<String> permissions = new ArrayList<>();
        if (!AndPermission.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
            permissions.add(Manifest.permission.CALL_PHONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!AndPermission.hasPermissions(this, Manifest.permission.ANSWER_PHONE_CALLS)) {
                permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
        }
        // isCallLogAvailable returns false, so call-log and contacts read permissions are always
        // checked here.
        if (!isCallLogAvailable()) {
            if (!AndPermission.hasPermissions(this, Manifest.permission.READ_CALL_LOG)) {
                permissions.add(Manifest.permission.READ_CALL_LOG);
            }
            if (!AndPermission.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
                permissions.add(Manifest.permission.READ_CONTACTS);
            }
        }
        if (!AndPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * Shared entry for the granted path and for the continue button in showPermissionTip.
     */
    private void startSetCallShow() {
        applyAfterPermission();
    }

    /**
     * A video already saved at its URL-derived path is used as is; otherwise it is downloaded
     * there first, and setting starts from the download's completed callback.
     */
    private void downloadAndSet() {
        final String filePath = getVideoFilePath(ringData);
        if (FileUtils2.isFileExists(filePath)) {
            startSetTask(this, ringData, options);
        } else {
            // Pauses an earlier download before creating a new one, so repeated taps do not leave
            // two tasks writing the same file.
            if (downloadTask != null) {
                FileDownloader.getImpl().pause(downloadTask.getId());
            }
            // setPath with false treats filePath as a file rather than a directory, and progress
            // callbacks are limited to 300 per download.
            downloadTask = FileDownloader.getImpl().create(ringData.getVideoUrl())
                    .setPath(filePath, false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // The progress dialog first appears when the download is queued.
                            showProgressDialog();
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Percentage truncated to int: 512 of 2048 bytes gives 0.25 * 100 =
                            // 25. The division runs in double, so a zero total does not throw.
                            int progress = (int) (float) ((soFarBytes / (totalBytes * 1.0d)) * 100);
                            updateProgress("下载视频 " + progress + " %");
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // The progress dialog stays up here; handleSetResult dismisses it
                            // after SetCallShowTask finishes.
                            startSetTask(CallShowPreviewActivity.this, ringData, options);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            ToastUtils.show("设置失败");
                            dismissProgressDialog();
                        }
                    });
            downloadTask.start();
        }
    }

    /**
     * Runs SetCallShowTask with this activity and the current listId; the result returns on the
     * main thread through onSetFinished.
     */
    protected void startSetTask(@Nullable Context context, RingData ringData, @Nullable CallshowOptions options) {
        SetCallShowTask task = new SetCallShowTask(this, listId);
        SetCallShowParams params = new SetCallShowParams();
        params.ringData = ringData;
        params.options = options;
        task.execute(params);
    }

    /**
     * Dismisses the progress dialog first in every case, then either continues to doSetCallShow or
     * reports failure.
     */
    protected void handleSetResult(boolean success) {
        dismissProgressDialog();
        if (success) {
            doSetCallShow();
        } else {
            ToastUtils.show("设置失败");
        }
    }

    /**
     * Stores the rid under KEY_USER_CALL_SHOW_RID and logs the set with a query-style suffix.
     * listId "12" and uid "7" give "&from=12&tuid=7", and "&titleId=..." is appended when the
     * server config supplies a title id.
     */
    private void reportSetCallShow() {
        if (ringData == null) {
            return;
        }
        PrefsUtils.putStringPref(this, KEY_USER_CALL_SHOW_RID, ringData.rid);
        String from = "&from=" + listId;
        String tuid = "&tuid=" + ringData.uid;
        String title = from + tuid;
        if (!StringUtils.isEmpty(ServerConfig.getInstance().getString("call_show_title_id"))) {
            title += "&titleId=" + ServerConfig.getInstance().getString("call_show_title_id");
        }
        UserActionLog.logSetRing(ringData.rid, 30, title);
    }

    /**
     * Returns constant false; getMissingPermissions and showPermissionTip both branch on it.
     */
    private boolean isCallLogAvailable() {
        return false;
    }

    private void updateProgress(String tip) {
        // Ignored while the dialog is absent or hidden, for example after dismissProgressDialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setTipMessage(tip);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Entry point for other screens; a null context is ignored. RingData travels as a parcelable
     * extra that initData reads back.
     */
    public static void start(Context context, RingData ringData, String listId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CallShowPreviewActivity.class);
        intent.putExtra(EXTRA_RING_DATA, ringData);
        intent.putExtra(EXTRA_LIST_ID, listId);
        context.startActivity(intent);
    }

    private String getVideoFilePath(RingData ringData) {
        // The file name is the Base64 form of the video URL plus ".mp4", so one URL always maps to
        // the same file and a second set skips the download.
        return videoCacheDir + CommonUtils.base64Encode(ringData.getVideoUrl()) + ".mp4";
    }

    private void openWriteSettings() {
        int action = ACTION_DEFAULT_DIALER;
        DefaultDialerUtils.requestDefaultDialer(this, action);
    }

    /**
     * Stops, resets, detaches the surface and releases, in that order, then nulls the field. Later
     * calls are therefore no-ops, and a new surface creates a new player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.reset();
            player.setSurface(null);
            player.release();
            player = null;
        }
    }

    /**
     * Single-argument bundle passed to SetCallShowTask.execute.
     */
    private static class SetCallShowParams {
        private RingData ringData;
        private CallshowOptions options;
    }

    /**
     * Writes the call-show configuration off the main thread. It holds the activity weakly, so a
     * collected activity makes doInBackground return false and onPostExecute do nothing.
     */
    private static class SetCallShowTask extends AsyncTask<SetCallShowParams, Void, Boolean> {
        private WeakReference<CallShowPreviewActivity> activityRef;
        private String listId;
        private RingtoneTask ringtoneTask;

        public SetCallShowTask(CallShowPreviewActivity activity, String listId) {
            activityRef = new WeakReference<>(activity);
            this.listId = listId;
        }

        @Override
        protected Boolean doInBackground(SetCallShowParams... args) {
            CallShowPreviewActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            SetCallShowParams param = args[0];
            if (param == null) {
                return false;
            }
            final CallshowOptions options = param.options;
            RingData ringData = param.ringData;
            if (ringData == null) {
                return false;
            }
            // With chosen contacts, each phone number gets its own per-slot config pointing at the
            // local video file. The task succeeds if at least one contact succeeds, and only those
            // contacts' ids are passed to the ringtone task.
            if (options != null && options.getContacts() != null && !options.getContacts().isEmpty()) { // 选择设置联系人
                ArrayList<SimpleContact> contacts = options.getContacts();
                List<String> contactIds = new ArrayList<>();
                for (SimpleContact contact : contacts) {
                    // Global enable is requested again for every contact, and a contact counts
                    // only when both calls return true.
                    boolean enableSuccess = CallShowHelper.GlobalCallShow.setGlobalEnable(activity, true);
                    boolean setSuccess = CallShowHelper.PhoneCallShow.setContentConfigForSlot(activity,
                            contact.getPhone(), VideoRingView.class, activity.getVideoFilePath(ringData), options.getCardType());
                    if (enableSuccess && setSuccess) {
                        contactIds.add(contact.getContactId());
                    }
                }
                if (!contactIds.isEmpty()) {
                    // 使用视频声音时同时设置铃声
                    if (options.getVoiceType() == 1) {
                        // The ringtone slot differs from the card type: card 0 becomes slot 1,
                        // card 1 becomes slot 2, and anything else becomes 0.
                        int cardSlot = 0;
                        if (options.getCardType() == 0) {
                            cardSlot = 1;
                        } else if (options.getCardType() == 1) {
                            cardSlot = 2;
                        }
                        // The ringtone task is kept in a field so that onCancelled can cancel it.
                        ringtoneTask = RingtoneUtil.createSetRingtoneTask(activity, ringData, contactIds, cardSlot);
                    }
                    return true;
                }
                return false;
            } else { // 所有联系人
                // For all contacts the global config is written. Card types 0 and 1 pass through
                // unchanged as slots, any other value becomes slot 2, and without options the
                // slotless config call is used.
                boolean enableSuccess = CallShowHelper.GlobalCallShow.setGlobalEnable(activity, true);
                boolean setSuccess;
                if (options != null) {
                    int setSlot;
                    if (options.getCardType() == 0) {
                        setSlot = 0;
                    } else if (options.getCardType() == 1) {
                        setSlot = 1;
                    } else {
                        setSlot = 2;
                    }
                    setSuccess = CallShowHelper.GlobalCallShow.setGlobalContentConfigForSlot(activity, VideoRingView.class, activity.getVideoFilePath(ringData), setSlot);
                } else {
                    setSuccess = CallShowHelper.GlobalCallShow.setGlobalContentConfig(activity, VideoRingView.class, activity.getVideoFilePath(ringData));
                }
                // A ringtone is set only when both config calls succeeded and the video's own
                // sound was chosen. It uses the same slot mapping as the contacts path: card 0
                // gives 1, card 1 gives 2, and anything else gives 0.
                if (enableSuccess && setSuccess && options != null && options.getVoiceType() == 1) {
                    int cardSlot;
                    if (options.getCardType() == 0) {
                        cardSlot = 1;
                    } else if (options.getCardType() == 1) {
                        cardSlot = 2;
                    } else {
                        cardSlot = 0;
                    }
                    RingtoneUtil.setRingtoneWithPermission(activity, ringData, listId, 1, cardSlot, false);
                }
                return enableSuccess && setSuccess;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            CallShowPreviewActivity activity = activityRef.get();
            if (activity != null) {
                // Delivered on the main thread; when the activity has been collected, the result
                // is dropped.
                activity.onSetFinished(this, success);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Also stops the ringtone task created on the contacts path.
            if (ringtoneTask != null) {
                ringtoneTask.cancel(true);
            }
        }
    }

    /**
     * Bridge from the static task back to the activity; the task argument is not read.
     */
    private void onSetFinished(SetCallShowTask setCallShowTask, boolean success) {
        handleSetResult(success);
    }
}
