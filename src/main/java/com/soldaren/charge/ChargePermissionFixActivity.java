package com.soldaren.charge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.soldaren.core.permissioncompat.PermissionHelper;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;
import com.soldaren.core.permissioncompat.checker.PermissionCompat;
import com.soldaren.ringdyd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the permissions a charge sound needs (a charge video needs the overlay ones as well), opens
 * each one's settings page on a tap and reports once through the static listener: true when none
 * is left off, false when the user leaves with some still off.
 */
public class ChargePermissionFixActivity extends AppCompatActivity implements ChargePermissionListener {
    private static final String EXTRA_IS_VIDEO = "is_video_charge";

    /**
     * Static so the caller can set it before starting the activity; cleared after the one result.
     */
    private static OnFixResultListener sListener;

    private final List<PermissionBean> openedItems = new ArrayList<>();
    private final List<PermissionBean> unfixedItems = new ArrayList<>();
    private PermissionFixAdapter adapter;
    private boolean isVideo;

    public static void setOnFixResultListener(OnFixResultListener listener) {
        sListener = listener;
    }

    private boolean isGranted(int type) {
        Context context = getApplicationContext();
        return PermissionCompat.getInstance(context).checkPermission(context, type) == 0;
    }

    private boolean isNeeded(int type) {
        if (type == PermissionHelper.PermissionType.TYPE_AUTO_START) {
            return true;
        }
        // The charge video is an overlay window shown over the lock screen from the background.
        return isVideo && (type == PermissionHelper.PermissionType.TYPE_FLOATING_WINDOW
                || type == PermissionHelper.PermissionType.TYPE_LOCK_SCREEN_DISPLAY
                || type == PermissionHelper.PermissionType.TYPE_BACKGROUND_POPUP);
    }

    private void loadItems() {
        List<PermissionBean> items = PermissionManager.getInstance().getItems(getApplicationContext());
        if (items == null) {
            return;
        }
        for (PermissionBean item : items) {
            if (!isNeeded(item.getType())) {
                continue;
            }
            if (isGranted(item.getType())) {
                openedItems.add(item);
            } else {
                unfixedItems.add(item);
            }
        }
    }

    /**
     * Moves items whose state changed while the user was in a settings page.
     */
    private void refreshStates() {
        List<PermissionBean> all = new ArrayList<>(unfixedItems);
        all.addAll(openedItems);
        unfixedItems.clear();
        openedItems.clear();
        for (PermissionBean item : all) {
            if (isGranted(item.getType())) {
                openedItems.add(item);
            } else {
                unfixedItems.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPermissionResult(PermissionBean permission) {
        if (openedItems.contains(permission)) {
            Toast.makeText(this, R.string.permissioncompat_permission_already_opened_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // A bean whose page can't be opened falls back to the app's details page.
        if (!permission.startIntent(this)) {
            permission.openAppSettings(this);
        }
    }

    private void finishWithResult(boolean ok) {
        if (sListener != null) {
            OnFixResultListener listener = sListener;
            sListener = null;
            listener.onFixResult(ok);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(unfixedItems.isEmpty());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVideo = getIntent().getBooleanExtra(EXTRA_IS_VIDEO, false);
        loadItems();
        // Nothing to fix: the result is reported at once and no page is shown.
        if (unfixedItems.isEmpty()) {
            finishWithResult(true);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.permissioncompat_activity_permission_fix);
        findViewById(R.id.closeButton).setOnClickListener(v -> finishWithResult(unfixedItems.isEmpty()));
        RecyclerView listView = findViewById(R.id.viewContain);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PermissionFixAdapter(openedItems, unfixedItems, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a settings page: when the last permission is now on, the result is reported.
        refreshStates();
        if (unfixedItems.isEmpty()) {
            finishWithResult(true);
        }
    }

    public interface OnFixResultListener {
        void onFixResult(boolean ok);
    }
}
