/*
 * Process-wide singleton holding the app context, the set of permission types it offers, and a
 * cached item list filtered to those types. init must run first to store the context and refresh
 * PermissionListLoader; until then requireContext, and therefore openPermissionPage and
 * isAllGranted, throw IllegalStateException. getItems filters the loader's list once and keeps the
 * result. openAutoFix launches AutoFixPermissionActivity and queues a ResultCallback, which
 * notifyCallbacks fires once and then removes.
 */
package com.soldaren.core.permissioncompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.soldaren.core.permissioncompat.auto.AutoFixPermissionActivity;
import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;
import com.soldaren.core.permissioncompat.checker.PermissionCompat;
import com.soldaren.core.permissioncompat.PermissionHelper.PermissionType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionManager {
    public static final int STATUS_GRANTED = 1;
    public static final int STATUS_DENIED = 0;

    /**
     * Types that getItems keeps. It is filled only in the constructor.
     */
    private final Set<Integer> enabledTypes = new HashSet<>();
    private Class<? extends NotificationListenerService> notificationServiceClass;
    private Context context;
    /**
     * Stays null until the first non-empty load. After that it is returned unchanged, even if init
     * refreshes the loader again.
     */
    private List<PermissionBean> cachedItems;
    /**
     * Registered callbacks with no duplicates. notifyCallbacks empties it.
     */
    private ArrayList<ResultCallback> callbacks = new ArrayList<>();

    private PermissionManager() {
        enabledTypes.add(PermissionType.TYPE_FLOATING_WINDOW);
        enabledTypes.add(PermissionType.TYPE_NOTIFICATION_ACCESS);
        enabledTypes.add(PermissionType.TYPE_AUTO_START);
        enabledTypes.add(PermissionType.TYPE_OTHER_APP_OVERLAY);
        enabledTypes.add(PermissionType.TYPE_RINGTONE_MODIFY);
        enabledTypes.add(PermissionType.TYPE_LOCK_SCREEN_DISPLAY);
        enabledTypes.add(PermissionType.TYPE_REPLACE_DIALER);
        enabledTypes.add(PermissionType.TYPE_ACCESSIBILITY);
        enabledTypes.add(PermissionType.TYPE_NOTIFICATION_LISTENER);
        enabledTypes.add(PermissionType.TYPE_USAGE_STATS);
        enabledTypes.add(PermissionType.TYPE_DESKTOP_SHORTCUT);
        // The background popup type is added unless isBlockedModel returns false for the listed
        // models.
        if (isBlockedModel()) {
            enabledTypes.add(PermissionType.TYPE_BACKGROUND_POPUP);
        }
    }

    private static class InstanceHolder {
        /**
         * The holder delays creating the instance until getInstance is first called. JVM class
         * initialization makes that creation happen once.
         */
        @SuppressLint("StaticFieldLeak")
        private static PermissionManager INSTANCE = new PermissionManager();
    }

    private boolean isBlockedModel() {
        String model = Build.MODEL;
        // Lower-cases Build.MODEL and returns false when it contains any of the four listed
        // substrings, true otherwise.
        return !(model.toLowerCase().contains("vivo x9")
                || model.toLowerCase().contains("vivo x20")
                || model.toLowerCase().contains("vivo x21")
                || model.toLowerCase().contains("vivo x23"));
    }

    public static PermissionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void addCallback(ResultCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void openPermissionPage() {
        Context context = requireContext();
        Intent intent = new Intent(context, PermissionFixActivity.class);
        // NEW_TASK is needed because the stored context may be an Application rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public PermissionManager setNotificationServiceClass(@NonNull Class<? extends NotificationListenerService> serviceClass) {
        this.notificationServiceClass = serviceClass;
        return this;
    }

    public boolean isAllGranted() {
        Context context = requireContext();
        List<PermissionBean> items = getItems(context);
        // A null list counts as not granted. An empty list skips the loop and counts as all
        // granted.
        if (items == null) {
            return false;
        }

        for (PermissionBean item : items) {
            if (PermissionCompat.getInstance(context).checkPermission(context, item.getType()) != 0) {
                return false;
            }
        }

        return true;
    }

    public int getStatus(int type) {
        // Reads the stored context field directly instead of calling requireContext, and passes -1
        // as the default value.
        return PermissionCompat.getInstance(context).checkPermissionOrDefault(context, type, -1);
    }

    public int getStatusOrDefault(int type, int defVal) {
        return PermissionCompat.getInstance(context).checkPermissionOrDefault(context, type, defVal);
    }

    public void openAutoFix(@NonNull Context context, ResultCallback callback) {
        Intent intent = new Intent(context, AutoFixPermissionActivity.class);
        context.startActivity(intent);
        // The callback is registered after the activity starts. A null callback or one already
        // registered is ignored.
        addCallback(callback);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    public void notifyCallbacks(boolean isAllGranted) {
        // Each callback runs once and is removed through the iterator, so the list is empty
        // afterwards.
        Iterator<ResultCallback> itr = callbacks.iterator();
        while (itr.hasNext()) {
            ResultCallback cb = itr.next();
            cb.onResult(isAllGranted);
            itr.remove();
        }
    }

    @NonNull
    public Context requireContext() {
        if (context == null) {
            throw new IllegalStateException("Init method may not called in Application");
        }
        return context;
    }

    @Nullable
    public Class<? extends NotificationListenerService> getNotificationServiceClass() {
        return notificationServiceClass;
    }

    @Nullable
    public List<PermissionBean> getItems(@NonNull Context context) {
        if (cachedItems != null) {
            return cachedItems;
        }
        List<PermissionBean> items = PermissionListLoader.getInstance().getPermissionList(context);
        // A null or empty result is returned without being cached, so the next call asks the
        // loader again.
        if (items == null || items.isEmpty()) {
            return items;
        }
        cachedItems = new ArrayList<>();
        for (PermissionBean item : items) {
            if (enabledTypes.contains(item.getType())) {
                cachedItems.add(item);
            }
        }
        return cachedItems;
    }

    public void init(@NonNull Context context) {
        // Stores the context that requireContext, getStatus and openPermissionPage use, then
        // reloads the loader's list.
        this.context = context;
        PermissionListLoader.getInstance().refresh(context);
    }

    public interface ResultCallback {
        void onResult(boolean allGranted);
    }
}
