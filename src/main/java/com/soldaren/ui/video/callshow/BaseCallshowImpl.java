/*
 * Runs one call-show setup: start stores the host activity and data and opens a settings dialog.
 * Confirming it runs a PermissionManager fix, and a full grant calls the subclass's performSetting
 * with a callback proxy. The proxy's onDownloadComplete calls applySetting, and finishSetting
 * reports the outcome. While settingInProgress is set, start ignores new requests; the flag is
 * cleared by the dialog's onDismiss, a denied permission fix, finishSetting and release. All
 * callbacks pass through WeakCallbackProxy, which forwards to the external listener if one is set
 * and otherwise shows this class's own progress dialog, toasts and default-dialer tip.
 */
package com.soldaren.ui.video.callshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.util.DefaultDialerUtils;
import com.soldaren.util.ServerConfig;

import app.core.base.log.Logger;

import java.lang.ref.WeakReference;

public abstract class BaseCallshowImpl<T> implements CallshowController<T> {
    private static final String TAG = "BaseCallshowImpl";
    /**
     * Replaced on every start and cleared by release; getActivity, applyCallShow and the
     * default-dialer tip all read the activity through it.
     */
    private WeakReference<Activity> activityRef;
    // impl：自己的弱引用, callbackProxy: listener 的弱引用代理
    private WeakCallbackProxy callbackProxy;
    /**
     * Set only by bindFragment and left alone by start and release. A later run started from an
     * activity still sends contact picking and the tip through this fragment while it is alive.
     */
    private WeakReference<Fragment> fragmentRef;

    /**
     * When null, the proxy falls back to the built-in progress dialog and toasts.
     */
    @Nullable
    private TimUserHelper listener;
    private CallshowProgressDialog progressDialog;
    private CallshowSettingDialog settingDialog;
    private final int callType = 1;

    /**
     * Guards start against overlapping runs.
     */
    private boolean settingInProgress;
    /**
     * Bound by start. checkPermissionAndSetup reads it when it calls performSetting, and
     * applyCallShow reads it later.
     */
    protected T data;
    /**
     * Filled only by the settings dialog's onConfirm. For a subclass that skips that dialog it is
     * never assigned here, so applySetting receives null.
     */
    private CallshowOptions settings;

    public BaseCallshowImpl() {
        // Created once per instance and reused across runs; it points back to this object only
        // through a weak reference.
        callbackProxy = new WeakCallbackProxy(this);
    }

    /**
     * 使用者未处理进度时，自主弹出进度 dialog
     */
    private void showProgress() {
        // One dialog is reused per instance. The isShowing check keeps repeated pending callbacks
        // from showing it again, while the tip text is reset to the start message each time.
        @Nullable Activity activity = getActivity();
        if (activity == null) return;
        if (progressDialog == null) {
            progressDialog = new CallshowProgressDialog(activity);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setTipMessage("开始设置");
    }

    /**
     * Chooses how to confirm success. Below Android N, or when the app is already the default
     * dialer, a toast is enough; for example, API 23 takes the first branch. Otherwise it offers
     * the default-dialer tip from the bound fragment, then from the activity, and falls back to a
     * toast naming the server-configured title. If the user has opted out of the tip, showIfNeeded
     * shows nothing and no toast follows.
     */
    private void handleSettingSuccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            showToast("设置成功");
        } else if (DefaultDialerUtils.isDefaultDialer()) {
            showToast("设置成功");
        } else if (fragmentRef != null && fragmentRef.get() != null) {
            Fragment currentFragment = fragmentRef.get();
            Context fragContext = currentFragment.getContext();
            // The fragment's context may be detached, not an Activity, or finishing; each of those
            // cases takes the toast branch instead.
            if (fragContext instanceof Activity &&
                    !((Activity) fragContext).isFinishing()) {
                final Activity activity = (Activity) fragContext;
                // Confirming the tip sends the default-dialer request with request code 1, which
                // onActivityResult recognises.
                CallshowTipDialog.showIfNeeded(activity,
                        () -> openSettingFromFragment(currentFragment));
            } else {
                showToast("建议开启替换来电页面可以防止" +
                        ServerConfig.getInstance().getString("call_show_title") +
                        "失效哦");
            }
        } else if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            CallshowTipDialog.showIfNeeded(activityRef.get(), this::openSettingFromActivity);
        } else {
            showToast("建议开启替换来电页面可以防止" +
                    ServerConfig.getInstance().getString("call_show_title") +
                    "失效哦");
        }
    }

    private void showToast(String msg) {
        @Nullable Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateProgressText(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setTipMessage(msg);
        }
    }

    /**
     * Uses cancel, and only while showing, so calling it when no dialog exists does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private void openSettingFromFragment(Fragment currentFragment) {
        // Request code 1 matches the default-dialer branch of onActivityResult; the result arrives
        // in the fragment, which must forward it here.
        DefaultDialerUtils.requestDefaultDialerFromFragment(currentFragment, 1);
    }

    private void openSettingFromActivity() {
        DefaultDialerUtils.requestDefaultDialer(activityRef.get(),
                1);
    }

    private void applyCallShow() {
        // The weak reference may already be cleared when the download finishes, which is why
        // applySetting takes a nullable context.
        applySetting(activityRef.get(), data, settings);
    }

    /**
     * 默认弹出设置 dialog 选择设置项，子类可覆盖。
     */
    protected void showSettingDialog(@NonNull final Activity activity) {
        // Only RingData carries a cover; for other data types the dialog shows no preview.
        RingData ringData = null;
        if (data instanceof RingData) {
            ringData = (RingData) data;
        }
        // A new dialog replaces the field on every call, so onActivityResult forwards picked
        // contacts to the most recent one.
        settingDialog = new CallshowSettingDialog(activity, ringData,
                new CallshowSettingDialog.SettingDialogListener() {
                    @Override
                    public void onSelectContacts() {
                        // The picker result goes to whichever component started it. The fragment
                        // or activity must pass CONTACTS_REQUEST_CODE results to this controller's
                        // onActivityResult.
                        if (fragmentRef != null && fragmentRef.get() != null) {
                            Fragment fragment = fragmentRef.get();
                            fragment.startActivityForResult(
                                    new Intent(activity, ContactsSelectActivity.class),
                                    CallshowSettingDialog.CONTACTS_REQUEST_CODE);
                        } else {
                            activity.startActivityForResult(
                                    new Intent(activity, ContactsSelectActivity.class),
                                    CallshowSettingDialog.CONTACTS_REQUEST_CODE);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // Runs on any cancel of the dialog, including the one the set button
                        // triggers before confirming.
                        settingInProgress = false;
                    }

                    @Override
                    public void onConfirm(@NonNull CallshowOptions results) {
                        settings = results;
                        // The chosen options are kept in settings for applyCallShow after the
                        // download.
                        checkPermissionAndSetup(activity);
                    }
                });
        settingDialog.show();
        callbackProxy.onConfigMenuShowed();
    }

    /**
     * 修复权限，成功后开始准备资源
     * @param activity 使用的载体
     */
    protected void checkPermissionAndSetup(@NonNull Activity activity) {
        // Listener order is onStartPermissionFix, then onStartPermissionFixResult. After a full
        // grant the download path follows; otherwise onSettingFail fires.
        callbackProxy.onStartPermissionFix();
        PermissionManager pm = PermissionManager.getInstance();
        pm.openAutoFix(activity, new PermissionManager.ResultCallback() {
            @Override
            public void onResult(boolean allGranted) {
                callbackProxy.onStartPermissionFixResult(allGranted);
                if (allGranted) {
                    // The proxy is passed as the listener, so every download callback is routed
                    // through its fallback logic and onDownloadComplete triggers applySetting.
                    performSetting(data, callbackProxy);
                } else {
                    // The flag is cleared before the failure callback, so a listener may start
                    // again from inside onSettingFail.
                    settingInProgress = false;
                    callbackProxy.onSettingFail();
                }
            }
        });
    }

    @Override
    public void setListener(TimUserHelper listener) {
        this.listener = listener;
    }

    @Override
    public void bindFragment(@NonNull Fragment fragment, T data) {
        // An unattached fragment is ignored entirely. The reference is stored before start so that
        // the settings dialog can launch the picker from the fragment.
        if (fragment.getActivity() != null) {
            this.fragmentRef = new WeakReference<>(fragment);
            start(fragment.getActivity(), data);
        }
    }

    @Override
    public void start(@NonNull Activity activity, T data) {
        // A request made while a run is active is only logged; no callback tells the caller it was
        // dropped.
        if (settingInProgress) {
            Logger.log(TAG, "an callshow setting");
            return;
        }
        // Listeners receive onStartSetting before the flag is set and before the dialog appears.
        callbackProxy.onStartSetting();
        settingInProgress = true;
        // 清除上一次的引用
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        // 创建新的引用
        activityRef = new WeakReference<>(activity);
        // 绑定数据
        this.data = data;
        // 显示设置界面
        showSettingDialog(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 11 is passed to the current settings dialog whatever the result code. Code 1 is the
        // default-dialer request: a non-OK result shows a toast pointing at the system default-app
        // settings, and OK shows nothing.
        if (requestCode == CallshowSettingDialog.CONTACTS_REQUEST_CODE) {
            if (settingDialog != null) {
                settingDialog.onContactsSelected(requestCode, resultCode, data);
            }
        } else if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                showToast("设置失败，请从系统的【应用管理->默认应用管理->拨号】位置进行设置");
            }
        }
    }

    /**
     * @return 当前设置所在的 activity，可能为空
     */
    @Nullable
    protected Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Returns the raw listener, not the proxy, and may be null.
     */
    public TimUserHelper getListener() {
        return listener;
    }

    /**
     * 统一由一个弱引用代理转发 listener 的回调，没有 listener 时自行处理
     */
    private static class WeakCallbackProxy implements TimUserHelper {

        /**
         * 弱引用
         */
        private WeakReference<BaseCallshowImpl> ref;

        /**
         * Holds the controller weakly, so once it is collected every callback only logs.
         */
        private WeakCallbackProxy(BaseCallshowImpl callshow) {
            this.ref = new WeakReference<>(callshow);
        }

        /**
         * The listener field is read on each callback, so setListener after start affects the
         * callbacks that follow.
         */
        @Nullable
        private TimUserHelper currentListener() {
            BaseCallshowImpl callshow = currentCallshow();
            return callshow != null ? callshow.listener : null;
        }

        @Nullable
        private BaseCallshowImpl currentCallshow() {
            return ref.get();
        }

        @Override
        public void onDownloadProgress(float progress) {
            // The fallback text shows the integer part of the percentage; for example, 37.6 is
            // displayed as 37.
            Logger.log(TAG, "onDownloadProgress: " + progress);
            TimUserHelper currentListener = currentListener();
            if (currentListener != null) {
                currentListener.onDownloadProgress(progress);
            } else {
                BaseCallshowImpl currentCallshow = currentCallshow();
                if (currentCallshow != null) {
                    currentCallshow.updateProgressText("下载视频 " + (int) progress + " %");
                }
            }
        }

        @Override
        public void onDownloadStart() {
            Logger.log(TAG, "onDownloadStart: ");
            TimUserHelper currentListener = currentListener();
            if (currentListener != null) {
                currentListener.onDownloadStart();
            } else {
                BaseCallshowImpl currentCallshow = currentCallshow();
                if (currentCallshow != null) {
                    currentCallshow.showProgress();
                }
            }
        }

        /**
         * Unlike the other callbacks, this one applies the setting whether or not a listener is
         * set; the listener is only notified first.
         */
        @Override
        public void onDownloadComplete() {
            Logger.log(TAG, "onDownloadComplete: ");
            TimUserHelper currentListener = currentListener();
            if (currentListener != null) {
                currentListener.onDownloadComplete();
            }
            BaseCallshowImpl currentCallshow = currentCallshow();
            if (currentCallshow != null) {
                currentCallshow.applyCallShow();
            }
        }

        @Override
        public void onStartPermissionFixResult(boolean isAllGranted) {
            Logger.log(TAG, "onStartPermissionFixResult: " + isAllGranted);
            TimUserHelper currentListener = currentListener();
            if (currentListener != null) {
                currentListener.onStartPermissionFixResult(isAllGranted);
            }
        }

        @Override
        public void onStartPermissionFix() {
            Logger.log(TAG, "onStartPermissionFix: ");
            TimUserHelper currentListener = currentListener();
            if (currentListener != null) {
                currentListener.onStartPermissionFix();
            }
        }

        @Override
        public void onConfigMenuShowed() {
            Logger.log(TAG, "onConfigMenuShowed: ");
            TimUserHelper currentListener = currentListener();
            if (currentListener != null) {
                currentListener.onConfigMenuShowed();
            }
        }

        @Override
        public void onSettingSuccess() {
            Logger.log(TAG, "onSettingSuccess: ");
            TimUserHelper currentListener = currentListener();
            if (currentListener != null) {
                currentListener.onSettingSuccess();
            } else {
                BaseCallshowImpl currentCallshow = currentCallshow();
                if (currentCallshow != null) {
                    currentCallshow.handleSettingSuccess();
                    currentCallshow.dismissProgress();
                }
            }
        }

        @Override
        public void onStartSetting() {
            Logger.log(TAG, "onStartSetting: ");
            TimUserHelper currentListener = currentListener();
            if (currentListener != null) {
                currentListener.onStartSetting();
            }
        }

        @Override
        public void onSettingFail() {
            Logger.log(TAG, "onSettingFail: ");
            TimUserHelper currentListener = currentListener();
            if (currentListener != null) {
                currentListener.onSettingFail();
            } else {
                BaseCallshowImpl currentCallshow = currentCallshow();
                if (currentCallshow != null) {
                    currentCallshow.showToast("设置失败");
                    currentCallshow.dismissProgress();
                }
            }
        }

        @Override
        public void onDownloadError() {
            Logger.log(TAG, "onDownloadError: ");
            TimUserHelper currentListener = currentListener();
            if (currentListener != null) {
                currentListener.onDownloadError();
            } else {
                onSettingFail();
            }
        }
    }

    public boolean isSettingInProgress() {
        return settingInProgress;
    }

    /**
     * applySetting is reached only when the given listener's onDownloadComplete is called.
     */
    protected abstract void performSetting(T data,
                                        @NonNull TimUserHelper listener);

    /**
     * finishSetting is the route that reports the result and clears settingInProgress.
     */
    protected abstract void applySetting(@Nullable Context context,
                                         T data,
                                         @Nullable CallshowOptions results);

    /**
     * 结束设置，清空 activity 引用。
     */
    @Override
    public void release() {
        // The dialogs and fragmentRef are left as they are; subclasses override this to stop their
        // own work and call super.
        settingInProgress = false;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * No-op listener. Setting it suppresses all of the proxy's fallback UI, because the proxy
     * falls back only when the listener is null.
     */
    public static class EmptyCallshowListener implements TimUserHelper {

        @Override
        public void onDownloadProgress(float progress) {

        }

        @Override
        public void onDownloadStart() {

        }

        @Override
        public void onDownloadComplete() {

        }

        @Override
        public void onStartPermissionFixResult(boolean isAllGranted) {

        }

        @Override
        public void onStartPermissionFix() {

        }

        @Override
        public void onConfigMenuShowed() {

        }

        @Override
        public void onSettingSuccess() {
        }

        @Override
        public void onStartSetting() {

        }

        @Override
        public void onSettingFail() {

        }

        @Override
        public void onDownloadError() {

        }

    }
    /**
     * The flag is cleared after the callbacks, so a start call made from inside onSettingSuccess
     * sees the flag still true and is dropped.
     */
    protected void finishSetting(boolean succeed) {
        if (succeed) {
            callbackProxy.onSettingSuccess();
        } else {
            callbackProxy.onSettingFail();
        }
        settingInProgress = false;
    }
}
