/*
 * Previews a local video as a looping, muted-free fullscreen clip and lets the user set it as the
 * incoming-call show, optionally with its audio as a ringtone, for all contacts or for chosen ones
 * and per SIM slot. onCreate reads the path and aspect from the intent and pauses the shared
 * PlayerService if it was playing; the player is created and prepared once the TextureView surface
 * exists. Radio groups and the contact picker fill the shared CallshowOptions, which the set
 * button sends through the permission checks into PreviewTask. The task writes the CallShowHelper
 * configuration off the main thread, and its result comes back to onSetFinished, which shows
 * success or asks to become the default dialer.
 */
package com.soldaren.ui.video.callshow;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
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
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.ui.VideoRingView;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.core.ringtone.RingtoneSetListener;
import com.soldaren.core.ringtone.RingtoneTask;
import com.soldaren.core.ringtone.RingtoneUtils2;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.makevideo.media.AudioExtractor;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.ui.utils.PermissionDialog2;
import com.soldaren.util.DefaultDialerUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.util.widget.SlideDrawerLayout;
import com.soldaren.util.widget.SurfaceTextureAdapter;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;
import com.soldaren.util.widget.ToastUtils;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Started through the static start method, which supplies the extras read in initData.
 */
public class LocalCSPreviewActivity extends SwipeBackActivity {
    /**
     * Request code for the contact picker, matched in onActivityResult; the default-dialer request
     * uses code 1 instead.
     */
    public static final int CONTACTS_REQUEST_CODE = 11;
    private static final String EXTRA_LOCAL_PATH = "extra_local_path";
    private static final String EXTRA_VIDEO_ASPECT = "extra_video_aspect";
    private final int sourceType = 1;

    private String localPath;
    private float videoAspect;
    private CustomTextureView textureView;
    private AliPlayer player;
    /**
     * True between onPause and onResume, so a preparation finishing in the background does not
     * start playback.
     */
    private boolean paused;
    /**
     * Set once the player reports prepared; onResume only starts playback after this, earlier
     * starts are left to onPlayerPrepared.
     */
    private boolean prepared;
    private SlideDrawerLayout slideLayout;
    private TextView contactsView;
    private VideoCoverImageView videoCover;
    /**
     * Shared options filled by the card, voice and contact listeners and handed to PreviewTask
     * through TaskParams when setting starts.
     */
    private CallshowOptions settings = new CallshowOptions();

    private CallshowProgressDialog loadingDialog;

    /**
     * Snapshot of the background PlayerService state taken in onCreate; onDestroy resumes that
     * player only when it was playing here.
     */
    private int callShowMode = PlayerService.STATUS_PAUSED;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Contact results are taken whenever data is present, whatever the result code.
        if (requestCode == CONTACTS_REQUEST_CODE && data != null) {
            ArrayList<SimpleContact> contacts = data.getParcelableArrayListExtra("contacts_key");
            settings.setContacts(contacts);
            String contactsText;
            // A null or empty list shows the all-contacts label and leaves settings with no
            // contacts, which PreviewTask treats as the global setup.
            if (contacts == null || contacts.isEmpty()) {
                contactsText = "所有联系人";
            } else {
                StringBuilder sb = new StringBuilder();
                for (SimpleContact contact : contacts) {
                    // Names are joined with two spaces each, trailing ones included, so ["A","B"]
                    // shows "A  B  ".
                    sb.append(contact.getName()).append("  ");
                }
                contactsText = sb.toString();
            }
            if (contactsView != null) {
                contactsView.setText(contactsText);
            }
        } else if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                ToastUtils.show("设置失败，请从系统的【应用管理->默认应用管理->拨号】位置进行设置");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_callshow_preview);
        initData();
        // Without a path there is nothing to preview, so the activity closes before any view or
        // player setup runs.
        if (TextUtils.isEmpty(localPath)) {
            finish();
            return;
        }
        PlayerService pl = PlayerServiceManager.getInstance().getPlayerService();
        if (pl != null) {
            // Remembered so onDestroy knows whether this screen paused the background player.
            callShowMode = pl.getPlayState();
            // pause the background player while the preview is shown
            if (callShowMode == PlayerService.STATUS_PLAYING) {
                pl.pause();
            }
        }
        // initViews must run first, since initListeners and showSlidePanel use slideLayout
        // assigned there.
        initViews();
        initTextureView();
        initCardGroup();
        initListeners();
        // The settings panel appears 500 ms after creation; showSlidePanel checks isFinishing
        // because the activity may close within that delay.
        slideLayout.postDelayed(this::showSlidePanel, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releasePlayer may already have run from onSurfaceTextureDestroyed; it nulls player, so a
        // second call does nothing.
        releasePlayer();
        // Only resumes the background player when it was playing at onCreate and was paused by
        // this screen.
        if (callShowMode == PlayerService.STATUS_PLAYING) {
            PlayerService pl = PlayerServiceManager.getInstance().getPlayerService();
            if (pl != null) {
                pl.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPlayerPrepared reads this flag, so a prepare that completes while the activity is
        // hidden stays stopped.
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
        // Before preparation there is nothing to start; onPlayerPrepared starts playback once
        // ready if not paused.
        if (player != null && prepared) {
            player.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the visible settings panel; only a press with the panel hidden leaves
        // the screen.
        if (slideLayout.getVisibility() == View.VISIBLE) {
            slideLayout.slideOut();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        contactsView = findViewById(R.id.contactsList);
        slideLayout = findViewById(R.id.slideLayout);
        videoCover = findViewById(R.id.videoCover);
        // The cover starts hidden; hideVideoCover also runs when the player begins rendering.
        videoCover.setVisibility(View.GONE);

        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this::onBackClick);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin = CommonUtils.getStatusBarHeight(
                this);

        // Kept invisible until showSlidePanel runs after the delay set in onCreate.
        slideLayout.setVisibility(View.INVISIBLE);
    }

    private void showSlidePanel() {
        if (isFinishing()) {
            return;
        }
        slideLayout.setVisibility(View.VISIBLE);
        slideLayout.slideIn();
    }

    private void initListeners() {
        View contactsView = findViewById(R.id.selectedContacts);
        if (contactsView != null) {
            contactsView.setOnClickListener(this::onSelectContactsClick);
        }

        TextView setButton = findViewById(R.id.setButton);
        ServerConfig cfg = ServerConfig.getInstance();
        // Button label is the "set" prefix followed by the server-configured call_show_title
        // string.
        setButton.setText("设置" + cfg.getString("call_show_title"));

        if (setButton != null) {
            setButton.setOnClickListener(this::onSetClick);
        }

        RadioGroup choseRingtone = findViewById(R.id.choseRingtone);
        if (choseRingtone != null) {
            choseRingtone.setOnCheckedChangeListener(this::onRingtoneChecked);
        }

        // Keeps the panel's visibility in step with its slide state, which toggleSlidePanel and
        // onBackPressed test to pick a direction.
        slideLayout.setSlideOutListener(new SlideDrawerLayout.SlideOutListener() {
            @Override
            public void onSlideOut() {
                slideLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSlideIn() {
                slideLayout.setVisibility(View.VISIBLE);
            }
        });


        // Tapping the video area opens or closes the settings panel.
        findViewById(R.id.previewContainer).setOnClickListener(this::onPreviewClick);
    }

    private void hideVideoCover() {
        videoCover.setVisibility(View.GONE);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onPreviewClick(View view) {
        toggleSlidePanel();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            localPath = intent.getStringExtra(EXTRA_LOCAL_PATH);
            // A missing aspect extra gives 0f, which is passed unchanged to
            // CustomTextureView.setAspect.
            videoAspect = intent.getFloatExtra(EXTRA_VIDEO_ASPECT, 0f);
        }
    }

    private void initTextureView() {
        textureView = findViewById(R.id.videoTexture);
        textureView.setAspect(videoAspect);
        textureView.setSurfaceTextureListener(new SurfaceTextureAdapter() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                                  int height) {
                super.onSurfaceTextureAvailable(surface, width, height);
                // The player is created lazily; after a destroyed surface releasePlayer nulls it,
                // so a new surface gets a fresh player.
                if (player == null) {
                    initPlayer();
                }
                // Each available surface is wrapped, attached and the local path prepared again;
                // playback begins in onPlayerPrepared through the listener set in initPlayer.
                Surface target = new Surface(surface);
                player.setSurface(target);
                UrlSource urlSource = new UrlSource();
                urlSource.setUri(localPath);
                player.setDataSource(urlSource);
                player.prepare();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Releases the player when its surface goes away so it never renders into a
                // destroyed surface.
                releasePlayer();
                return super.onSurfaceTextureDestroyed(surface);
            }
        });
    }

    private void initPlayer() {
        AliPlayer aliPlayer = AliPlayerFactory.createAliPlayer(this);
        player = aliPlayer;
        CacheConfig cacheConfig = new CacheConfig();
        //开启缓存功能
        cacheConfig.mEnable = true;
        //能够缓存的单个文件最大时长。超过此长度则不缓存，（单位秒）
        cacheConfig.mMaxDurationS = 100;
        //缓存目录的位置。
        cacheConfig.mDir = DirManager.getDirPath(DirManager.VIDEO_CACHE_DIR_ID);
        //缓存目录的最大大小。（单位MB）
        cacheConfig.mMaxSizeMB = 800;
        player.setCacheConfig(cacheConfig);
        // 单循环
        player.setLoop(true);
        // 硬件解码器
        player.enableHardwareDecoder(true);
        // The cover is hidden once the first frame renders.
        player.setOnRenderingStartListener(this::hideVideoCover);
        player.setOnPreparedListener(this::onPlayerPrepared);
    }

    private void onPlayerPrepared() {
        // If the activity is paused at this point, onResume starts playback later because prepared
        // is now true.
        prepared = true;
        if (!paused) {
            player.start();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Stops, resets, detaches the surface and releases, then nulls the field so onPause,
            // onResume and repeated releases skip it.
            player.stop();
            player.reset();
            player.setSurface(null);
            player.release();
            player = null;
        }
    }

    private void onSelectContactsClick(View view) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        // The selected contacts come back in onActivityResult under CONTACTS_REQUEST_CODE.
        startActivityForResult(intent, CONTACTS_REQUEST_CODE);
    }

    /**
     * cardAll maps to 2, cardOne to 0 and any other id to 1; PreviewTask later maps these values
     * to slot numbers.
     */
    private void onCardSelected(RadioGroup group, int checkedId) {
        if (checkedId == R.id.cardAll) {
            settings.setCardType(2);
        } else if (checkedId == R.id.cardOne) {
            settings.setCardType(0);
        } else {
            settings.setCardType(1);
        }
    }

    private void initCardGroup() {
        RadioGroup cardGroup = findViewById(R.id.selectionCard);
        // When slot distinguishing is off, the card choice is hidden and no listener is set, so
        // the card type stays as CallshowOptions holds it.
        if (!CallShowHelper.isSlotDistinguishEnabled(getApplicationContext())) {
            findViewById(R.id.selectCardTitle).setVisibility(View.GONE);
            cardGroup.setVisibility(View.GONE);
        } else {
            cardGroup.setOnCheckedChangeListener(this::onCardSelected);
        }
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused; it cannot be cancelled by the user while the task
        // runs.
        if (loadingDialog == null) {
            loadingDialog = new CallshowProgressDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        // The showing check avoids a second show; the tip text is reset on every call.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setTipMessage("开始设置");
    }

    private boolean isPermissionFlagged() {
        return false;
    }

    private void onSetClick(View view) {
        // Before KitKat the feature is reported as unsupported and nothing else happens.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            requestPermissions();
        } else {
            ToastUtils.show("您的设备不支持该功能");
        }
    }

    private void requestPermissions() {
        // On API levels after LOLLIPOP the runtime permissions are checked first; older levels go
        // straight to the PermissionManager step.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Only the permissions not yet held are collected, and only those are requested.
            final String[] permissions = collectMissingPermissions();
            boolean hasAllPermissions = AndPermission.hasPermissions(this, permissions);
            if (hasAllPermissions) {
                onPermissionsReady();
            } else {
                // An explanation dialog comes first; confirming starts the runtime request,
                // cancelling ends the flow with nothing set.
                PermissionDialog2 permissionDialog = new PermissionDialog2(this,
                        new PermissionDialog2.PermissionDialogCallback() {
                            @Override
                            public void onConfirm() {
                                AndPermission.with(LocalCSPreviewActivity.this).runtime().permission(permissions)
                                        .onGranted(LocalCSPreviewActivity.this::onPermissionsGranted)
                                        .onDenied(LocalCSPreviewActivity.this::onPermissionsDenied).start();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }, permissions
                );
                permissionDialog.show();
            }
        } else {
            ensurePermissionAndPreview();
        }
    }

    private String[] collectMissingPermissions() {
        List<String> permissionList = new ArrayList<>();
        // Each permission is added only when missing; ANSWER_PHONE_CALLS is checked only on O and
        // later, where that permission exists.
        if (!AndPermission.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
            permissionList.add(Manifest.permission.CALL_PHONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AndPermission.hasPermissions(this,
                Manifest.permission.ANSWER_PHONE_CALLS)) {
            permissionList.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }
        if (!isPermissionFlagged() &&
                !AndPermission.hasPermissions(this, Manifest.permission.READ_CALL_LOG)) {
            permissionList.add(Manifest.permission.READ_CALL_LOG);
        }
        if (!isPermissionFlagged() &&
                !AndPermission.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            permissionList.add(Manifest.permission.READ_CONTACTS);
        }
        if (!AndPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The array may be empty when everything is already granted.
        return permissionList.toArray(new String[0]);
    }

    private void onPermissionsGranted(List<String> grantedPermissions) {
        onPermissionsReady();
    }


    private void onPermissionsDenied(List<String> permissionList) {
        // Denied permissions are turned into readable names, each wrapped as " [name] ", and shown
        // in the tip dialog.
        StringBuilder sb = new StringBuilder();
        List<String> permissionNames = com.yanzhenjie.permission.runtime.Permission.transformText(LocalCSPreviewActivity.this,
                permissionList);
        for (String name : permissionNames) {
            sb.append(" [").append(name).append("] ");
        }
        showPermissionTip(sb.toString());
    }

    /**
     * Both the granted path and the continue-anyway path lead here, then through proceedSetting to
     * ensurePermissionAndPreview.
     */
    private void onPermissionsReady() {
        proceedSetting();
    }

    private void proceedSetting() {
        ensurePermissionAndPreview();
    }

    private void showSetDialog() {
        // A finishing activity gets a success toast instead of the dialog.
        if (!isFinishing()) {
            CallshowSuccessDialog dialog = new CallshowSuccessDialog(this);
            dialog.show();
        } else {
            ToastUtils.show("设置成功");
        }
    }

    private void requestSystemSetting() {
        // Uses request code 1, whose result is checked in onActivityResult.
        DefaultDialerUtils.requestDefaultDialer(this, 1);
    }

    private void applyCallShow() {
        // Reports a statistics event, then closes the settings panel.
        AdStatistics.report("6");

        if (slideLayout != null) {
            slideLayout.slideOut();
        }

        // Before N the success dialog shows directly; from N on it shows only when this app is the
        // default dialer, otherwise a tip offers to request that role.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            showSetDialog();
        } else {
            if (DefaultDialerUtils.isDefaultDialer()) {
                showSetDialog();
            } else {
                if (!isFinishing()) {
                    CallshowTipDialog.showIfNeeded(LocalCSPreviewActivity.this,
                            LocalCSPreviewActivity.this::requestSystemSetting);
                } else {
                    ToastUtils.show("建议开启替换来电页面可以防止" + ServerConfig.getInstance()
                            .getString("call_show_title") + "失效哦");
                }
            }
        }
    }

    private void onRingtoneChecked(RadioGroup group, int id) {
        // videoVoice selects voice type 1, which makes PreviewTask extract the video's audio as a
        // ringtone; any other choice gives 2.
        if (id == R.id.videoVoice) {
            settings.setVoiceType(1);
        } else {
            settings.setVoiceType(2);
        }
    }

    private void onPermissionTipAction(boolean gotoPermission, DialogFragment dialog) {
        // In the continue mode the negative button proceeds with setting despite the denial; in
        // the system-setting mode it does nothing.
        if (!gotoPermission) {
            onPermissionsReady();
        }
    }

    private void showPermissionTip(String permissions) {
        // The flag picks between the system-setting wording and the continue wording for title and
        // buttons; it is also passed negated to newInstance.
        boolean gotoSystemSetting = isPermissionFlagged();
        String title = gotoSystemSetting
                ? "视频铃声功能需要" + permissions + "权限才能正常使用"
                : permissions + "权限未开启，可能导致视频铃声无法正常显示来电号码和联系人名称，继续设置视频铃声吗？";
        String label1 = gotoSystemSetting ? "去开启" : "开启权限";
        String label2 = gotoSystemSetting ? "放弃使用" : "继续设置";
        SimpleTipDialogFragment fragment = SimpleTipDialogFragment.newInstance(title, !gotoSystemSetting)
                .setNegativeButton(label2, dialog -> onPermissionTipAction(gotoSystemSetting, dialog))
                .setPositiveButton(label1, dialog -> {
                    // In both modes the positive button opens this app's details page in system
                    // settings.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", CommonUtils.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                });
        // Not cancellable, so the user must choose one of the two buttons.
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager());
    }

    private void onPermissionFixed(boolean result) {
        // The auto-fix outcome is logged; success starts the task with the current settings,
        // failure ends with a toast.
        if (result) {
            HttpClient2.logEvent("permissionFix", "success");
            startPreviewTask(settings);
        } else {
            HttpClient2.logEvent("permissionFix", "fail");
            ToastUtils.show("设置失败");
        }
    }

    private void toggleSlidePanel() {
        // Direction is chosen by current visibility, which the slide listener keeps updated.
        if (slideLayout.getVisibility() == View.VISIBLE) {
            slideLayout.slideOut();
        } else {
            slideLayout.setVisibility(View.VISIBLE);
            slideLayout.slideIn();
        }
    }

    /**
     * 启动设置
     */
    protected void startPreviewTask(@Nullable CallshowOptions settings) {
        // The loading dialog stays up until onSetFinished dismisses it after the task reports
        // back.
        showLoadingDialog();
        PreviewTask task = new PreviewTask(this);
        TaskParams params = new TaskParams();
        params.localPath = localPath;
        params.settings = settings;
        task.execute(params);
    }

    /**
     * 启动设置，能先判断权限就先判断权限
     */
    protected void ensurePermissionAndPreview() {
        // The setting task starts only once PermissionManager reports the fix as done. A failed
        // fix ends with a failure toast.
        if (PermissionManager.getInstance().isAllGranted()) {
            startPreviewTask(settings);
        } else {
            // The start of the fix is logged here; success or fail is logged in onPermissionFixed.
            HttpClient2.logEvent("permissionFix", "start");
            PermissionManager.getInstance().openAutoFix(LocalCSPreviewActivity.this,
                    result -> onPermissionFixed(result));
        }
    }

    /**
     * Holds the activity weakly so a running task does not keep a destroyed activity alive; a
     * missing activity yields FALSE or a dropped result.
     */
    private static class PreviewTask extends AsyncTask<TaskParams, Void, Boolean> {
        private WeakReference<LocalCSPreviewActivity> activityRef;
        private RingtoneTask ringtoneTask;

        public PreviewTask(LocalCSPreviewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(TaskParams... paramsArray) {
            LocalCSPreviewActivity activity = activityRef.get();
            if (activity == null) {
                return Boolean.FALSE;
            }
            TaskParams taskParams = paramsArray[0];
            if (taskParams == null) {
                return Boolean.FALSE;
            }
            CallshowOptions settings = taskParams.settings;
            final String videoPath = taskParams.localPath;
            // An empty path cannot be configured, so the task reports failure.
            if (TextUtils.isEmpty(videoPath)) {
                return Boolean.FALSE;
            }
            // A non-empty contact list configures each contact's phone number; otherwise the
            // global call show is configured.
            if (settings != null && settings.getContacts() != null && !settings.getContacts().isEmpty()) {
                List<SimpleContact> contacts = settings.getContacts();
                List<String> contactIds = new ArrayList<>();
                for (SimpleContact contact : contacts) {
                    // Global enabling runs per contact, and the card type is passed to
                    // setContentConfigForSlot unchanged; a contact id is kept only when both calls
                    // succeed.
                    boolean setSuccess = CallShowHelper.GlobalCallShow.setGlobalEnable(activity,
                            true);
                    boolean setContentSuccess = CallShowHelper.PhoneCallShow.setContentConfigForSlot(activity,
                            contact.getPhone(), VideoRingView.class, videoPath, settings.getCardType());
                    if (setSuccess && setContentSuccess) {
                        contactIds.add(contact.getContactId());
                    }
                }

                // One configured contact is enough for success: with three contacts and one
                // success the result is TRUE and the ringtone covers that one id.
                if (!contactIds.isEmpty()) {
                    //视频铃声单独设置值
                    if (settings.getVoiceType() == 1) {
                        // Ringtone flags map card type 0 to 1, 1 to 2 and anything else to 0.
                        int slotId = 0;
                        if (settings.getCardType() == 0) {
                            slotId = 1;
                        } else if (settings.getCardType() == 1) {
                            slotId = 2;
                        }
                        // 使用视频铃声的混音复制

                        String copyPath = createAudioCopy(videoPath);
                        // The output name is the base64 form of the video path, the same string
                        // used in the copy's file name.
                        String title = CommonUtils.base64Encode(videoPath);

                        if (!TextUtils.isEmpty(copyPath)) {
                            // Ring type 8 applies the copy to the collected contact ids; the
                            // listener is empty, so the ringtone outcome does not affect the
                            // returned result.
                            RingtoneUtils2.newBuilder(activity)
                                    .setRingType(8)
                                    .setSoundNames(contactIds)
                                    .setPath(copyPath)
                                    .setOutputName(title)
                                    .setFlags(slotId)
                                    .setListener(new RingtoneSetListener() {
                                        @Override
                                        public void onComplete(int type, int ringtoneId) {
                                        }

                                        @Override
                                        public void onError() {
                                        }
                                    })
                                    .start();
                        }
                    }
                    return Boolean.TRUE;
                }
                // No contact was configured, so the whole setting fails.
                return Boolean.FALSE;
            } else {
                boolean setSuccess = CallShowHelper.GlobalCallShow.setGlobalEnable(activity, true);
                boolean setContentSuccess = false;
                if (settings != null) {
                    // Card type 0 gives slot 0, 1 gives slot 1, and any other value, such as 2
                    // from cardAll, keeps slot 2.
                    int slot = 2;
                    switch (settings.getCardType()) {
                        case 0:
                            slot = 0;
                            break;
                        case 1:
                            slot = 1;
                            break;
                    }
                    setContentSuccess = CallShowHelper.GlobalCallShow.setGlobalContentConfigForSlot(activity,
                            VideoRingView.class, videoPath, slot);
                } else {
                    // With no options the slot-independent global configuration is used.
                    setContentSuccess = CallShowHelper.GlobalCallShow.setGlobalContentConfig(activity, VideoRingView.class,
                            videoPath);
                }
                // The ringtone is attempted only after both global steps succeed.
                if (setSuccess && setContentSuccess) {
                    if (settings != null) {
                        //视频铃声单独设置值
                        if (settings.getVoiceType() == 1) {
                            // 使用视频铃声的混音复制
                            String copyPath = createAudioCopy(videoPath);
                            String title = CommonUtils.base64Encode(videoPath);

                            int slotId = 0;
                            if (settings.getCardType() == 0) {
                                slotId = 1;
                            } else if (settings.getCardType() == 1) {
                                slotId = 2;
                            }
                            if (!TextUtils.isEmpty(copyPath)) {
                                // Ring type 1 with no sound names, unlike the per-contact branch.
                                RingtoneUtils2.newBuilder(activity)
                                        .setRingType(1)
                                        .setPath(copyPath)
                                        .setOutputName(title)
                                        .setFlags(slotId)
                                        .setListener(new RingtoneSetListener() {

                                            @Override
                                            public void onComplete(int type, int ringtoneId) {
                                            }


                                            @Override
                                            public void onError() {
                                            }
                                        })
                                        .start();
                            }
                        }
                    }
                }
                // The result reflects only the call-show configuration, not the ringtone.
                return setSuccess && setContentSuccess;
            }
        }

        private String createAudioCopy(String videoPath) {
            // The copy goes to the show directory named base64(videoPath) + ".mp3", so the same
            // video always yields the same file name.
            String copyPath = DirManager.getDirPath(DirManager.SHOW_DIR_ID) + CommonUtils.base64Encode(videoPath) + ".mp3";
            try {
                // A false return or any exception gives an empty string, which callers check with
                // isEmpty.
                if (AudioExtractor.extractAudio(videoPath, copyPath)) {
                    return copyPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the activity is gone the result is dropped and no dialog is touched.
            LocalCSPreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPreviewTaskFinished(this, result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (ringtoneTask != null) {
                ringtoneTask.cancel(true);
            }
        }
    }

    private static class TaskParams {
        private CallshowOptions settings;
        private String localPath;
    }

    private void onPreviewTaskFinished(PreviewTask task, boolean result) {
        onSetFinished(result);
    }

    protected void onSetFinished(boolean result) {
        // The loading dialog closes first; success continues to applyCallShow, failure shows a
        // toast.
        dismissLoadingDialog();
        if (result) {
            applyCallShow();
        } else {
            ToastUtils.show("设置失败");
        }
    }

    private void dismissLoadingDialog() {
        // Cancels only a dialog that exists and is showing, so calls with none shown do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Null contexts are ignored; a null path still launches, and onCreate then finishes at once.
     */
    public static void start(Context context, String localPath, float videoAspect) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LocalCSPreviewActivity.class);
        intent.putExtra(EXTRA_LOCAL_PATH, localPath);
        intent.putExtra(EXTRA_VIDEO_ASPECT, videoAspect);
        context.startActivity(intent);
    }


}
