/*
 * Runs a multi-step flow for making a ringtone, where each step swaps a fragment into R.id.details
 * and pushes a back-stack entry named after the header text. The steps are choosing a method,
 * picking or recording audio, editing and saving. currentStep decides what the back key and the
 * back button do. Steps that need permissions first park the target in pendingStep and keep
 * currentStep at choose_type until a grant shows the fragment. Picked or intent-supplied audio is
 * decoded by RingMakerManager, which reports through decodeHandler. The two video options only
 * gather permissions, then hand off to DuoSVideoSdk, with settings-screen returns rechecked in
 * onActivityResult.
 */
package com.soldaren.ui.makering;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.player.PlayerManager;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.duosvideo.DuoSVideoSdk;
import com.soldaren.ringtone.duosvideo.PipelineListener;
import com.soldaren.ui.chat.CreateChatRoomDialog;
import com.soldaren.ui.makevideo.SvideoOptionImpl;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.PermissionDialog;
import com.soldaren.ui.video.vivo.VivoPermissionHelper;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.RingMakerManager;
import com.soldaren.util.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;

import app.listener.RestartListener;
import app.module.ModuleManager;
import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives callbacks from its own fragments: the chosen method (chooseType), a picked audio path
 * (onResult), the save outcome, and the record step's requests to show the save screen or change
 * the header.
 */
public class MakeRingActivity extends BaseFragmentActivity implements MakeRingTypeFragment.ChooseTypeListener, ResultCallback, MakeRingSaveFragment.OnRingSaveListener,MakeRingRecordFragment.RecordStepListener {
    public final static int REQUEST_BASE = 100;
    /**
     * A result with this code only has the picked audio's title, path, duration and size read and
     * logged.
     */
    private static final int REQUEST_PICK_AUDIO = 1011;
    /**
     * Passed to the settings screen opened from the audio-record rationale. On return, storage and
     * microphone are rechecked before the record screen is shown.
     */
    private static final int REQUEST_VIDEO_PERMISSION = 1012;
    /**
     * Passed to the settings screen opened from the upload rationale. On return, storage alone is
     * enough to open the video editor.
     */
    private static final int REQUEST_VIDEO_RECORD = 1013;
    /**
     * Passed to the settings screen opened from the video-record rationale. On return, storage,
     * microphone and camera must all be held before recording starts.
     */
    private static final int REQUEST_VIDEO_RECORD_SETTINGS = 1014;

    /**
     * showStep handles record_edit and choose_song by storing them in pendingStep. They become
     * currentStep only when the permission path shows their fragment, or when onQuitConfirmed sets
     * choose_song by hand. upload_ring only changes the header.
     */
    public enum Step {
        choose_type,    // 选择制作铃声的方式
        choose_song,    // 选择编辑的的歌曲
        record_edit,    // 录制歌曲并进行编辑
        song_edit,      // 编辑歌曲
        save_ring,      // 保存铃声
        upload_ring     // 上传铃声
    }

    /**
     * Registered with DuoSVideoSdk in onCreate and removed in onDestroy.
     */
    private PipelineListener mDuoSvideoHelper;

    private String logTag = "MakeRingActivity";

    private MakeRingTypeFragment typeFragment;
    private MakeRingChooseMusicFragment chooseMusicFragment;
    private MakeRingRecordFragment recordFragment;
    private MakeRingSaveFragment saveFragment;
    /**
     * Read by handleBackPressed and onQuitConfirmed to pick the back behaviour. Each show method
     * must keep it in step with the fragment on screen.
     */
    private Step currentStep;
    private ImageButton backButton;
    private TextView headerText;

    /**
     * showChooseMusicFragment and showRecordFragment copy it into currentStep.
     */
    private Step pendingStep;            // 由于需要请求权限，pending的是接下来要进入的步骤

    /**
     * Set in onCreate and cleared by onResult. It decides whether quitting song_edit finishes the
     * activity or pops back to the song list.
     */
    private boolean editFromIntent;     // 从intent跳过来的：Intent中会携带音频的文件路径
    /**
     * A snapshot of the storage permission taken by the record checks. Grant handlers call
     * PermissionHelper.onStorageGranted only when it was false, so a storage grant is reported
     * once per check.
     */
    private boolean hasStorage;

    private ProgressDialog decodeDialog = null;
    /**
     * Set in onDestroy so that decode messages arriving late leave the UI alone.
     */
    private boolean destroyed;
    /**
     * Receives the decode progress codes from RingMakerManager.decode, started in loadMusicPath.
     * The no-argument Handler binds to the looper of the thread that builds the activity, so these
     * UI updates run on the main thread.
     */
    private Handler decodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 13: { // 开始解码
                    Logger.log(logTag, "decode start");
                    // The progress dialog is built once and shown again for later decodes.
                    if (decodeDialog == null) {
                        decodeDialog = new ProgressDialog(MakeRingActivity.this);
                        decodeDialog.setMessage(getResources().getString(
                                R.string.decode_music_hint));
                        decodeDialog.setIndeterminate(false);
                        decodeDialog.setCancelable(true);
                    }
                    decodeDialog.show();
                }
                break;
                case 12: { // 解码完成
                    Logger.log(logTag, "decode complete");
                    // Switches to song_edit before dismissing the dialog, so the decoded audio
                    // opens in the record fragment in song_edit mode.
                    showStep(Step.song_edit);
                    if (decodeDialog != null) {
                        decodeDialog.dismiss();
                    }
                }
                break;
                case 11: { // 解码失败
                    Logger.log(logTag, "decode failed");
                    if (decodeDialog != null) {
                        decodeDialog.dismiss();
                    }
                    Toast.makeText(MakeRingActivity.this, R.string.decode_error_hint, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };

    @Override
    public void chooseType(String type) {
        // type must not be null, because the first two tests call equals on it. Unknown strings
        // fall through and do nothing.
        if (type.equals("record")) { // 自己录歌
            showStep(Step.record_edit);
        } else if (type.equals("edit")) { // 编辑歌曲
            showStep(Step.choose_song);
        } else if ("video".equals(type)) {
            // Uploading a video needs only the storage group.
            requestUploadPermission();
        } else if ("record_video".equals(type)) {
            checkVideoRecordPermission();
        } else if("create_chat_room".equals(type)) {
            showCreateChatRoom();
        }
    }

    public void showCreateChatRoom(){
        // A user who is not logged in is sent to the login screen. Nothing here reopens the dialog
        // afterwards, so the option must be chosen again.
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            CreateChatRoomDialog dialog = new CreateChatRoomDialog();
            dialog.show(getSupportFragmentManager(), "create_chat_room");
        } else {
            Intent intent = new Intent(MakeRingActivity.this, UserLoginActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // saveFragment exists only after the first save_ring step. Every touch goes to it before
        // normal dispatch so it can hide the keyboard.
        if (saveFragment != null) {
            saveFragment.hideKeyboardOnTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSaveSuccess() {
        finishAndNotifyMakeRing();
    }

    /**
     * 在铃声保存的时候失败了
     */
    @Override
    public void onSaveFailure() {
        showStep(Step.choose_type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.log(logTag, "onActivityResult, requestCode:" + requestCode);
        // The storage-permission result from PermissionHelper. It arrives after
        // showStep(choose_song) has set pendingStep, which showChooseMusicFragment then uses.
        if (PermissionHelper.isStorageResult(this, requestCode)) { // 请求存储权限成功
            showChooseMusicFragment();
        } else if(requestCode == REQUEST_VIDEO_PERMISSION) {
            if(AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)){
                // hasStorage still being false means storage was first granted on the settings
                // screen, so the grant is reported here once.
                if (!hasStorage) {
                    PermissionHelper.onStorageGranted();
                }
                // Without the microphone, the screen stays as it is and no message is shown.
                if (AndPermission.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                    showRecordFragment();
                }
            }
        } else if(requestCode == REQUEST_VIDEO_RECORD) {
            if(AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)){
                onUploadPermissionGranted(null);
            }
        } else if(requestCode == REQUEST_VIDEO_RECORD_SETTINGS) {
            if(AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)
                    && AndPermission.hasPermissions(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
                // Despite its name, this call starts video recording once all three permissions
                // have been granted on the settings screen.
                onRecordVideoDenied(null);
            }
        } else if(requestCode == REQUEST_PICK_AUDIO &&  resultCode == RESULT_OK) {
            // The returned URI is queried for MediaStore audio columns. getColumnIndexOrThrow
            // throws if the provider lacks any of them.
            Uri uri = intent.getData();

            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                Logger.log(logTag, "title:"+title + " ,path:"+data + " ,duration:"+ duration + " ,size:" + size);
                cursor.close();
            }
        }
    }

    /**
     * 标题栏返回按钮的点击事件
     */
    private void onBackClicked(View view) {
        handleBackPressed();
    }

    /**
     * 确认退出录歌或编辑：停止播放并重置录制界面。
     */
    private void onQuitConfirmed(DialogInterface dialog, int which) {
        // Both the maker and the player are stopped before the record screen resets, so no audio
        // keeps playing. recordFragment is non-null here, because this dialog is shown only when
        // it exists.
        RingMakerManager.getInstance().stop();

        PlayerManager.getInstance().stop();
        recordFragment.resetRecord();
        if (currentStep.equals(Step.song_edit)) {
            if (editFromIntent) { // 从intent传递过来的文件，那么退出时，直接把Activity销毁
                finish();
            } else { // 选择自己的歌曲开始编辑，退出时回到选歌界面
                currentStep = Step.choose_song;
                // popBackStack restores the song list without going through showStep, so
                // currentStep is set by hand on the line above.
                getSupportFragmentManager().popBackStack();
            }
        } else {
            showStep(Step.choose_type);
        }
    }

    /**
     * 确认放弃保存铃声，回到选择方式的界面
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        RingMakerManager.getInstance().stop();
        PlayerManager.getInstance().stop();
        showStep(Step.choose_type);
    }

    /**
     * 监听物理键的返回事件，这里主要是为了监听返回事件，进入不同的步骤有不同的逻辑。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is always consumed, because handleBackPressed returns true in every case.
            return handleBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(logTag, "on new intent");
        if (intent != null) {
            String step = intent.getStringExtra("step");
            String songPath = intent.getStringExtra("musicpath");

            // A missing or nonexistent path is ignored without any message.
            if ("song_edit".equals(step) && FileUtils2.fileExists(songPath)) {
                loadMusicPath(songPath);
            }
        }
    }

    /**
     * 录歌权限被拒绝时的提示
     */
    private void showRecordPermissionRationale(final List<String> permissions) {
        String message = "需要[麦克风]权限，[存储]权限以确保歌曲成功录制并保存到手机中";
        MessageDialog.DialogBuilder builder = new MessageDialog.DialogBuilder(this);
        Dialog dialog = builder
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消",
                        (dialog1, id) -> dialog1.cancel())
                .setPositiveButton("开启",
                        (dialog1, id) -> onRecordRationaleConfirmed(permissions, dialog1, id))
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onRecordRationaleConfirmed(List<String> permissions, DialogInterface dialog, int id) {
        // A storage grant is reported once, even when the microphone is still denied.
        if(!hasStorage && AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)) {
            PermissionHelper.onStorageGranted();
            hasStorage = true;
        }
        // If any permission is denied for good, a system prompt cannot appear, so the settings
        // screen opens with REQUEST_VIDEO_PERMISSION. Otherwise the request is asked again.
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            VivoPermissionHelper.openPermissionSettings(this, REQUEST_VIDEO_PERMISSION);
        } else {
            requestRecordPermission();
        }
        dialog.cancel();
    }

    /**
     * 录歌权限授权成功
     */
    private void onRecordPermissionGranted(List<String> grantPermissions) {
        // hasStorage comes from checkRecordPermission, or is true once a rationale handler has
        // reported the grant.
        if (!hasStorage) { // 之前没有存储权限
            PermissionHelper.onStorageGranted();
        }
        showRecordFragment();
    }

    /**
     * 查看视频录制权限
     */
    private void checkVideoRecordPermission() {
        // hasStorage is refreshed here so the later grant callback knows whether storage was newly
        // granted.
        hasStorage = AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.STORAGE);
        boolean hasAu = AndPermission.hasPermissions(this, android.Manifest.permission.RECORD_AUDIO);
        boolean hasCamera = AndPermission.hasPermissions(this, android.Manifest.permission.CAMERA);
        // With all three permissions held, recording starts at once and an analytics event with
        // entrance recordVideo is logged. Otherwise PermissionDialog is given
        // requestVideoRecordPermission as its action.
        if (hasAu && hasStorage && hasCamera) {
            DuoSVideoSdk.startRecord(this);
            Map<String, String> params = new HashMap<>(1);
            params.put("entrance", "recordVideo");
            MobclickAgent.onEvent(getApplicationContext(), "duo_svideo", params);
        } else {
            String needPermission = "存储，麦克风，相机";
            String details = "录制歌曲需要使用"  + needPermission + "权限，请您授予权限";
            new PermissionDialog(this, this::requestVideoRecordPermission).setContent(needPermission, details).show();
        }
    }

    /** 加载音乐 */
    private void loadMusicPath(String songPath) {
        // Decoding runs only for an existing file. Its start, completion or failure comes back as
        // message codes 13, 12 or 11 to decodeHandler.
        if (FileUtils2.fileExists(songPath)) {
            RingMakerManager.getInstance().decode(songPath, decodeHandler);
        }
    }

    /**
     * 检查录制权限
     */
    private void checkRecordPermission() {
        hasStorage = AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.STORAGE);
        boolean hasMic = AndPermission.hasPermissions(this, android.Manifest.permission.RECORD_AUDIO);
        if (hasMic && hasStorage) {
            showRecordFragment();
        } else {
            String needPermission;
            // The label lists only what is missing. Example: with the microphone held and storage
            // missing, the first test fails and the hasMic branch names storage alone. With
            // neither held, both are named.
            if (!hasMic && !hasStorage ) {
                needPermission = "麦克风，存储";
            } else if (hasMic){
                needPermission = "存储";
            } else {
                needPermission = "麦克风";
            }

            String details = "录制歌曲需要使用" + needPermission + "权限，请您授予权限";
            new PermissionDialog(this, this::requestRecordPermission).setContent(needPermission, details).show();
        }
    }

    /** 请求录歌权限 */
    private void requestRecordPermission() {
        // Asks for the microphone and both storage permissions in one request. Any denial leads to
        // the rationale, and a full grant shows the record screen.
        AndPermission.with(this).runtime()
                .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onDenied(this::showRecordPermissionRationale)
                .onGranted(this::onRecordPermissionGranted)
                .start();
    }

    private void requestUploadPermission() {
        AndPermission.with(this).runtime()
                .permission(com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)
                .onGranted(this::onUploadPermissionGranted)
                .onDenied(this::showUploadPermissionRationale)
                .start();
    }

    /**
     * Also called with null from onActivityResult, which works because the argument is never read.
     */
    private void onUploadPermissionGranted(List<String> permissions) {
        DuoSVideoSdk.startEditor(this);
        Map<String, String> params = new HashMap<>(1);
        params.put("entrance", "uploadVideo");
        MobclickAgent.onEvent(getApplicationContext(), "duo_svideo", params);
    }

    private void showUploadPermissionRationale(final List<String> permissions) {
        // Computed at denial time, so the positive button acts on the permission state as it stood
        // when the dialog opened.
        final boolean neverAskAgain = AndPermission.hasAlwaysDeniedPermission(this,
                permissions);

        String message;
        message = "上传视频需要您开启[存储]权限";


        Dialog noNeedReadPhoneStateDialog = new MessageDialog.DialogBuilder(this)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消",
                        (dialog, id) -> dialog.cancel())
                .setPositiveButton("开启",
                        (dialog, id) -> onUploadRationaleConfirmed(neverAskAgain, dialog, id))
                .create();
        noNeedReadPhoneStateDialog.setCancelable(false);
        noNeedReadPhoneStateDialog.setCanceledOnTouchOutside(false);
        noNeedReadPhoneStateDialog.show();

    }

    private void onUploadRationaleConfirmed(boolean neverAskAgain, DialogInterface dialog, int id) {
        // Unlike the record rationales, this reports storage whenever it is held, without checking
        // hasStorage.
        if(AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)) {
            PermissionHelper.onStorageGranted();
        }
        if (neverAskAgain) {
            VivoPermissionHelper.openPermissionSettings(this, REQUEST_VIDEO_RECORD);
        } else {
            requestUploadPermission();
        }
        dialog.cancel();
    }

    private void showVideoPermissionRationale(final List<String> permissions) {
        String message;
        message = "需要[存储]，[麦克风]，[相机]权限以确保视频正常录制";


        Dialog noNeedReadPhoneStateDialog = new MessageDialog.DialogBuilder(this)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消",
                        (dialog, id) -> dialog.cancel())
                .setPositiveButton("开启",
                        (dialog, id) -> onVideoRationaleConfirmed(permissions, dialog, id))
                .create();
        noNeedReadPhoneStateDialog.setCancelable(false);
        noNeedReadPhoneStateDialog.setCanceledOnTouchOutside(false);
        noNeedReadPhoneStateDialog.show();

    }

    private void onVideoRationaleConfirmed(List<String> permissions, DialogInterface dialog, int id) {
        // Same pattern as onRecordRationaleConfirmed. A storage grant is reported once, then
        // either the settings screen or a new request follows.
        if(!hasStorage && AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)) {
            PermissionHelper.onStorageGranted();
            hasStorage = true;
        }
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            VivoPermissionHelper.openPermissionSettings(this, REQUEST_VIDEO_RECORD_SETTINGS);
        } else {
            requestVideoRecordPermission();
        }
        dialog.cancel();
    }

    private void requestVideoRecordPermission() {
        // Asks for storage, microphone and camera together. A full grant goes to
        // onRecordVideoDenied, which starts recording.
        AndPermission.with(this).runtime()
                .permission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                )
                .onDenied(this::showVideoPermissionRationale)
                .onGranted(this::onRecordVideoDenied)
                .start();
    }

    private void onRecordVideoDenied(List<String> permissions) {
        // hasStorage here is the value from the preceding checkVideoRecordPermission, or true once
        // onVideoRationaleConfirmed has reported the grant.
        if(!hasStorage) {
            PermissionHelper.onStorageGranted();
        }
        // Starts the recorder and logs the same analytics event as the direct path in
        // checkVideoRecordPermission.
        DuoSVideoSdk.startRecord(this);
        Map<String, String> params = new HashMap<>(1);
        params.put("entrance", "recordVideo");
        MobclickAgent.onEvent(getApplicationContext(), "duo_svideo", params);
    }

    /** 弹出放弃保存铃声的确认框 */
    private void showDiscardSavedRingDialog() {
        // Cancel only closes the dialog, so the save screen stays.
        new AlertDialog.Builder(this)
                .setMessage(R.string.record_quit_confirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.hint)
                .setPositiveButton(R.string.ok,
                        (dialog, whichButton) -> onDiscardConfirmed(dialog, whichButton))
                .setNegativeButton(R.string.cancel,
                        (dialog, whichButton) -> {
                        })
                .show();
    }

    /**
     * 显示选择歌曲的界面
     */
    private void showChooseMusicFragment() {
        // pendingStep was set to choose_song by showStep, so after this a back press goes through
        // the choose_song case of handleBackPressed.
        currentStep = this.pendingStep;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        headerText.setText(R.string.choose_song);
        // One instance is kept and reused on every visit.
        if (chooseMusicFragment == null) {
            chooseMusicFragment = new MakeRingChooseMusicFragment();
        }
        ft.replace(R.id.details, chooseMusicFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(headerText.getText().toString());
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示“开始录音，并将录音结果编辑铃声”
     */
    private void showRecordFragment() {
        // pendingStep holds record_edit here, so back presses from now on take the record or edit
        // branch.
        currentStep = this.pendingStep;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        headerText.setText(R.string.record);

        if (recordFragment == null) {
            recordFragment = new MakeRingRecordFragment();
        }
        ft.replace(R.id.details, recordFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(headerText.getText().toString());
        ft.commitAllowingStateLoss();
    }

    /**
     * 切换到指定的步骤
     */
    private void showStep(Step step) {
        // Set first, then overwritten by the cases that still wait for a permission.
        currentStep = step;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (step) {
            case choose_type: {// 显示创建新的铃声：录制本地，编辑本地
                headerText.setText("上传");

                if (typeFragment == null) {
                    typeFragment = new MakeRingTypeFragment();
                }
                // The record fragment is put back into record mode, so choosing record next does
                // not open it in song_edit mode.
                if (recordFragment != null) {
                    recordFragment.setMode(MakeRingRecordFragment.Mode.record);
                }

                ft.replace(R.id.details, typeFragment);
            }
            break;
            case record_edit: { // 录制歌曲，并且进行编辑铃声
                /*
                 * 录音需要使用麦克风权限，存储权限 1.
                 * 如果已经获取到权限，那么进入录制界面 2. 如果没有权限，那么发起权限请求
                 */
                pendingStep = step;
                // currentStep stays at choose_type until the permission is granted, so a back
                // press in the meantime finishes the activity.
                currentStep = Step.choose_type;
                checkRecordPermission();
            }
            break;
            case song_edit: { // 编辑已经录制好的音频，同record_edit
                headerText.setText(R.string.edit);

                if (recordFragment == null) {
                    recordFragment = new MakeRingRecordFragment();
                }
                // The record fragment is reused for both recording and editing, and only its mode
                // changes.
                recordFragment.setMode(MakeRingRecordFragment.Mode.song_edit);
                ft.replace(R.id.details, recordFragment);
            }
            break;
            case save_ring: {
                headerText.setText("编辑铃声");
                if (saveFragment == null) {
                    saveFragment = new MakeRingSaveFragment();
                }
                ft.replace(R.id.details, saveFragment);
            }
            break;
            case choose_song: {// 编辑系统或者DIY中的歌曲。如果没有权限，那么需要请求权限。否则，弹出界面供用户选择音频文件。
                pendingStep = step;
                currentStep = Step.choose_type;
                requestStoragePermission();
            }
            break;
            case upload_ring: {
                // Only the header changes, then the case falls into default, so no fragment is
                // replaced.
                headerText.setText(R.string.ring_upload);
            }
            default:
                break;
        }
        // Every case commits and pushes an entry named after the header, even the cases that only
        // started a permission request. commitAllowingStateLoss lets this run from permission and
        // handler callbacks after the state has been saved, at the cost of losing the change if
        // the activity is later restored.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(headerText.getText().toString());
        ft.commitAllowingStateLoss();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_white),0);
        // The light status bar flag exists only from API 23 on, and CommonUtils can veto it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!CommonUtils.skipLightStatusBar(this)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        setContentView(R.layout.activity_make_ring);
        currentStep = Step.choose_type;

        backButton = (ImageButton) findViewById(R.id.backButton);
        headerText = (TextView) findViewById(R.id.header_text);
        // This title is replaced at once, because showStep(choose_type) below sets its own header.
        headerText.setText(R.string.ringtone_diy);
        backButton.setOnClickListener((v) -> onBackClicked(v));

        showStep(currentStep);

        // 从本地的文件添加铃声设置
        Intent intent = this.getIntent();
        if (intent != null) {
            String step = intent.getStringExtra("step");
            String songPath = intent.getStringExtra("musicpath");

            // editFromIntent is set only for an existing file. When decoding finishes, song_edit
            // is pushed on top of the type screen, and quitting the edit then finishes the
            // activity.
            if ("song_edit".equals(step) && FileUtils2.fileExists(songPath)) {
                editFromIntent = true;
                loadMusicPath(songPath);
            }
        }

        mDuoSvideoHelper = new SvideoOptionImpl();
        DuoSVideoSdk.addListener(mDuoSvideoHelper);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Clears queued decode messages and dismisses the dialog, so nothing touches a destroyed
        // window.
        decodeHandler.removeCallbacksAndMessages(null);
        if (decodeDialog != null) {
            decodeDialog.dismiss();
        }
        if (mDuoSvideoHelper != null) {
            DuoSVideoSdk.removeListener(mDuoSvideoHelper);
        }
    }

    /**
     * 请求存储权限，成功后进入选歌界面
     */
    private void requestStoragePermission() {
        // On denial nothing happens, so the user stays on the type screen with pendingStep still
        // set to choose_song.
        PermissionHelper.requestStorage(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                showChooseMusicFragment();
            }
            @Override
            public void onDenied() {

            }
            @Override
            public String getRationaleMessage() {
                return "编辑歌曲需要使用存储权限以扫描本地铃声，请您授予该权限";
            }
            @Override
            public String getDeniedMessage() {
                return null;
            }
        });
    }

    /** 结束界面，并通知铃声制作的观察者 */
    private void finishAndNotifyMakeRing() {
        // The activity finishes before the OBSERVER_MAKE_RING observers are notified. Each
        // callback calls onRestart on the observer that ObserverCenter supplies to it.
        finish();
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MAKE_RING, new ObserverCenter.ObserverCallback<RestartListener>() {
            @Override
            public void call() {
                observer.onRestart();
            }
        });
    }

    @Override
    public void onResult(String path) {
        // A file picked inside the flow is not an intent edit, so quitting its edit returns to the
        // song list.
        editFromIntent = false;
        loadMusicPath(path);
    }

    /**
     * 录制完录音，显示保存铃声的界面
     */
    @Override
    public void showSaveStep() {
        showStep(Step.save_ring);
    }

    @Override
    public void setHeaderTitle(String title) {
        headerText.setText(title);
    }

    private boolean handleBackPressed() {
        // Branches on currentStep and always reports the back press as handled.
        switch (currentStep) {
            case choose_type: {// 选择创建方式
                MakeRingActivity.this.finish();
                break;
            }
            case choose_song: { // 编辑系统铃声
                showStep(Step.choose_type);
            }
            break;
            case record_edit:
            case song_edit: { // 录制中或完成录制
                int hintString = R.string.record_quit_confirm;
                if (recordFragment != null) {
                    // The record fragment gets the first chance to consume back. If recordFragment
                    // is null, this branch does nothing.
                    if (recordFragment.handleBack()) {
                        return true;
                    } else if (recordFragment.isRecordStarted()) { // 如果已经开始录制，那么提示也不一样
                        AlertDialog.Builder builder = new AlertDialog.Builder(MakeRingActivity.this);
                        if (currentStep != Step.record_edit) {
                            hintString = R.string.edit_quit_confirm;
                        }
                        builder.setMessage(hintString)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.hint)
                                .setPositiveButton(R.string.ok,
                                        (dialog, whichButton) -> onQuitConfirmed(dialog, whichButton))
                                .setNegativeButton(R.string.cancel,
                                        (dialog, whichButton) -> {
                                        }).show();
                    } else {
                        // Nothing was recorded, so the type screen is shown without asking.
                        showStep(Step.choose_type);
                    }
                }
            }
            break;
            case save_ring: {
                // saveFragment is non-null here, because showStep(save_ring) creates it before
                // this step can be current.
                if (!saveFragment.getSaveDone()) {
                    showDiscardSavedRingDialog();
                } else {
                    // 保存完成，直接退出
                    finish();
                }
                break;
            }
            default:
                break;
        }


        return true;
    }
}
