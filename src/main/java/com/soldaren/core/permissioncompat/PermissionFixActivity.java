/*
 * Shows permission items in a granted list and a denied list, and opens each item's system
 * settings page. Items come from PermissionManager and are sorted with PermissionCompat, where a
 * check result of 0 counts as granted. PermissionListAdapter receives both lists and this
 * activity, and startPermission launches the item's intent plus a guide overlay. The lists are
 * updated in onActivityResult, or in onNewIntent after PermissionHandler's polling sees the grant
 * and starts this activity again. The outcome goes once to a static OnResultListener, which is
 * then cleared.
 */
package com.soldaren.core.permissioncompat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.soldaren.core.permissioncompat.auto.bean.IntentBean;
import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;
import com.soldaren.core.permissioncompat.checker.PermissionCompat;
import com.soldaren.core.permissioncompat.dialog.PermissionTipDialog;
import com.soldaren.core.permissioncompat.guide.GuideManager;
import com.soldaren.core.permissioncompat.guide.GuideUiConfig;
import com.soldaren.core.permissioncompat.PermissionHelper.PermissionType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PermissionFixActivity extends AppCompatActivity implements PermissionCallback {
    /**
     * Intent extra flag. When it is true, the dialer item is left out, the screen finishes by
     * itself once nothing is denied, and closing with denied items asks for confirmation.
     */
    public static final String IN_PROCESS_KEY = "in_process";

    /**
     * Static, so it can be registered before the activity is created. It is cleared right after
     * the first result is delivered.
     */
    private static OnResultListener sListener;

    // 默认拨号盘 item
    @RequiresApi(api = Build.VERSION_CODES.M)
    private PermissionBean createDefaultDialerItem() {
        // The intent asks the system to make this package the default dialer. The package name
        // goes in as one "key=value" extra string.
        IntentBean intentBean = new IntentBean();
        intentBean.setAction(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        intentBean.setExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME + "=" + getPackageName());
        PermissionBean dialerBean = new PermissionBean();
        dialerBean.setType(PermissionType.TYPE_REPLACE_DIALER);
        dialerBean.setIntent(intentBean);
        return dialerBean;
    }

    private void addDialerItem(@NonNull List<PermissionBean> data) {
        // The change-default-dialer action exists only from API 23, so older devices get no dialer
        // item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            data.add(createDefaultDialerItem());
        }
    }

    private GuideManager guideWindow;

    private void showGuideFor(PermissionBean permissionBean) {
        if (permissionBean.getType() == PermissionType.TYPE_REPLACE_DIALER) {
            // 默认拨号盘应用，不显示提示浮窗
            return;
        }

        GuideUiConfig config = buildGuideConfig(permissionBean);
        // Any previous overlay is released first, so at most one guide window is kept.
        if (guideWindow != null) {
            guideWindow.release();
        }
        guideWindow = new GuideManager();
        // The overlay uses the application context, not this activity.
        guideWindow.show(getApplicationContext(), config);
    }

    private GuideUiConfig buildGuideConfig(PermissionBean permissionBean) {
        GuideUiConfig config = new GuideUiConfig();
        String tipFormat = getString(R.string.permissioncompat_guide_view_open_tip);
        String permissionDesc = PermissionHelper.getDescription(permissionBean.getType());
        String finalTip = String.format(tipFormat, permissionDesc);

        // The span marks the description inside the formatted tip. For example, a 6-character
        // description found at index 5 gives a span of 5 to 11.
        int spanStart = finalTip.indexOf(permissionDesc);
        config.setType(permissionBean.getType())
                .setTitle(finalTip)
                .setTitleSpanStart(spanStart)
                .setTitleSpanEnd(spanStart + permissionDesc.length());
        return config;
    }

    private static class PermissionHandler extends Handler {
        /**
         * Delay in milliseconds between repeated checks of one permission type.
         */
        private static final int POLL_INTERVAL_MS = 500;

        /**
         * Held weakly, so queued messages do not keep a destroyed activity alive. A cleared
         * reference just ends the poll.
         */
        private WeakReference<PermissionFixActivity> activityRef;

        private PermissionHandler(PermissionFixActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Starts PermissionFixActivity again with a plain intent once polling sees the permission
         * granted.
         */
        private void restartActivity(Activity activity) {
            // restart activity
            activity.startActivity(new Intent(activity, PermissionFixActivity.class));
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            final PermissionFixActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Context context = activity.getApplicationContext();
            // msg.what carries the permission type. A result of 0 stops this type's poll and
            // restarts the activity; any other result queues the same type again 500 ms later.
            if (PermissionCompat.getInstance(context).checkPermission(context, msg.what) == 0) {
                removeMessages(msg.what);
                // For the background popup type, a second restart is posted 300 ms after the
                // immediate one.
                if (msg.what == PermissionType.TYPE_BACKGROUND_POPUP) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            restartActivity(activity);
                        }
                    };
                    postDelayed(task, 300L);
                }
                restartActivity(activity);
            } else {
                sendEmptyMessageDelayed(msg.what, POLL_INTERVAL_MS);
            }
        }
    }

    private PermissionHandler handler;
    /**
     * Item whose page was launched most recently. It stays null until the first startPermission,
     * and the result handlers return early while it is null.
     */
    private PermissionBean pendingItem;
    /**
     * Items move between deniedItems and grantedItems. The adapter holds these same lists, so
     * every move must be followed by notifyDataSetChanged.
     */
    private List<PermissionBean> deniedItems;
    private List<PermissionBean> grantedItems;
    private PermissionListAdapter adapter;

    /**
     * Checks pendingItem again and moves it into the list that matches the result. The contains
     * guards skip both the move and the refresh when it is already in place. Callers must make
     * sure pendingItem is not null.
     */
    private void updatePermissionState() {
        Context acitivyContext = PermissionFixActivity.this.getApplicationContext();
        if (PermissionCompat.getInstance(acitivyContext).checkPermission(acitivyContext, pendingItem.getType()) == 0) {
            if (!grantedItems.contains(pendingItem)) {
                grantedItems.add(pendingItem);
                deniedItems.remove(pendingItem);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!deniedItems.contains(pendingItem)) {
                deniedItems.add(pendingItem);
                grantedItems.remove(pendingItem);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startPermission(PermissionBean item) {
        // For items not compatible with the ROM, one that is already granted only shows a toast
        // and stops here. Otherwise a poll keyed by its type starts 500 ms later, before the page
        // is launched.
        if (!PermissionHelper.isCompatibleWithRom(item.getType())) {
            Context context = getApplicationContext();
            if (PermissionCompat.getInstance(context).checkPermission(context, item.getType()) == 0) {
                showToast(getString(R.string.permissioncompat_permission_already_opened_tip));
                return;
            }
            if (handler == null) {
                handler = new PermissionHandler(this);
            }

            handler.sendEmptyMessageDelayed(item.getType(), 500);
        }

        // The item type is used as both the request code and the handler's message id.
        pendingItem = item;
        IntentBean intentBean = item.getIntent();
        try {
            startActivityForResult(intentBean.toIntent(), item.getType());
            showGuideFor(item);
        } catch (Exception e) {
            e.printStackTrace();
            // fallback to settings
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
                showGuideFor(item);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null == pendingItem) {
            return;
        }

        // Stops polling for the pending type because control is back in this activity.
        if (handler != null) {
            handler.removeMessages(pendingItem.getType());
        }
        // ROM-compatible items first show a tip dialog, and the state is checked again only when
        // that dialog is cancelled. Other items are checked again at once.
        if (PermissionHelper.isCompatibleWithRom(pendingItem.getType())) {
            Dialog dialog = new PermissionTipDialog(PermissionFixActivity.this, pendingItem.getType());
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updatePermissionState();
                    checkAllGranted();
                }
            });
            dialog.show();
        } else {
            updatePermissionState();
        }

        // This also runs immediately on the dialog path, before the lists are updated, so it only
        // finishes if nothing was denied already.
        checkAllGranted();
    }

    private void checkAllGranted() {
        // Finishing by itself happens only in the in-process flow. Otherwise the user has to close
        // the screen.
        if (inProcess && deniedItems.isEmpty()) {
            finishAsCompleted();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key uses the same close logic as the close button.
        onCloseRequested();
    }

    private void setupViews() {
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseRequested();
            }
        });
        RecyclerView listView = (RecyclerView) findViewById(R.id.viewContain);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives both lists and this activity, so loadItems must have run first.
        adapter = new PermissionListAdapter(grantedItems, deniedItems, this);
        listView.setAdapter(adapter);
    }

    private void onCloseRequested() {
        // Closing with nothing denied counts as success. With denied items, the in-process flow
        // asks for confirmation and shows the denied count; otherwise it cancels at once.
        if (deniedItems.isEmpty()) {
            finishAsCompleted();
        } else {
            if (inProcess) {
                new PermissionDetainmentDialog(this, deniedItems.size(), new PermissionDetainmentDialog.DetainmentListener() {
                    @Override
                    public void onLeave() {
                        finishAsCancelled();
                    }
                }).show();
            } else {
                finishAsCancelled();
            }
        }
    }

    private void finishAsCompleted() {
        // The listener is notified at most once and then cleared. The activity result is
        // RESULT_FIRST_USER on success and RESULT_CANCELED on cancel.
        if (sListener != null) {
            sListener.onResult(true);
            clearListener();
        }
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * Must be set before the activity is started to receive its result.
     */
    public static void setListener(OnResultListener listener) {
        PermissionFixActivity.sListener = listener;
    }

    public static void clearListener() {
        PermissionFixActivity.sListener = null;
    }

    private void finishAsCancelled() {
        if (sListener != null) {
            sListener.onResult(false);
            clearListener();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is white from API 21. From API 23 the light-status-bar flag switches its
        // icons to dark so they stay readable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.parseColor("#FFFFFF"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        setContentView(R.layout.permissioncompat_activity_permission_fix);

        Intent intent = getIntent();
        if (intent != null) {
            // Stays false when there is no intent or no extra.
            inProcess = intent.getBooleanExtra(IN_PROCESS_KEY, false);
        }
        // inProcess must be read before loadItems, which decides on the dialer item, and loadItems
        // must run before setupViews.
        loadItems();
        setupViews();
    }

    private boolean inProcess;

    private void loadItems() {
        grantedItems = new ArrayList<>();
        deniedItems = new ArrayList<>();
        // The manager's items are copied into a new list, so adding the dialer item does not
        // change the manager's cached list.
        List<PermissionBean> permissionBeans = new ArrayList<>();
        Context context = getApplicationContext();
        List<PermissionBean> items = PermissionManager.getInstance().getItems(context);
        if (items != null) {
            permissionBeans.addAll(items);
        }

        if (!inProcess) {
            addDialerItem(permissionBeans);
        }

        for (PermissionBean permissionBean : permissionBeans) {
            // Each item goes to grantedItems when its check returns 0, and to deniedItems
            // otherwise.
            if (PermissionCompat.getInstance(context).checkPermission(context, permissionBean.getType()) == 0) {
                grantedItems.add(permissionBean);
            } else {
                deniedItems.add(permissionBean);
            }
        }

        prioritizeSpecialItem();
    }

    /**
     * move special item to first one
     * */
    private void prioritizeSpecialItem() {
        // Only deniedItems is searched, and only the first match is moved. For example, denied [A,
        // POPUP, B] becomes [POPUP, A, B].
        PermissionBean target = null;
        for (PermissionBean item : deniedItems) {
            if (item.getType() == PermissionType.TYPE_BACKGROUND_POPUP) {
                target = item;
                break;
            }
        }
        if (target != null) {
            deniedItems.remove(target);
            deniedItems.add(0, target);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the guide overlay and drops every queued poll and delayed restart, so none of
        // them run after destroy.
        if (guideWindow != null) {
            guideWindow.dismiss();
            guideWindow.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (null == pendingItem) {
            return;
        }

        if (handler != null) {
            // The pending item is marked granted without a fresh check, and its poll is stopped.
            handler.removeMessages(pendingItem.getType());
        }

        if (!grantedItems.contains(pendingItem)) {
            grantedItems.add(pendingItem);
            deniedItems.remove(pendingItem);
            adapter.notifyDataSetChanged();
        }

        checkAllGranted();
    }

    /**
     * Receives true on completion and false on cancel.
     */
    public interface OnResultListener {
        void onResult(boolean allGranted);
    }
}
