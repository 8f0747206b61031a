package com.soldaren.core.permissioncompat.ops;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * 读取厂商在 AppOps 里加的权限开关（自启动、后台弹出界面、锁屏显示）。
 * 系统没有某个开关时（读取失败），表示系统不限制这一项，视为允许。
 */
public class OpsManager {
    /**
     * 厂商扩展的 op 编号
     */
    private static final int OP_AUTO_START = 10008;
    private static final int OP_SHOW_WHEN_LOCKED = 10020;
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    @SuppressLint("StaticFieldLeak")
    private static volatile OpsManager instance;

    private final Context context;

    private OpsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static OpsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OpsManager.class) {
                if (instance == null) {
                    instance = new OpsManager(context);
                }
            }
        }
        return instance;
    }

    public boolean canAutoStart() {
        return isAllowed(OP_AUTO_START);
    }

    public boolean canBackgroundStart() {
        return isAllowed(OP_BACKGROUND_START_ACTIVITY);
    }

    public boolean canShowWhenLocked() {
        return isAllowed(OP_SHOW_WHEN_LOCKED);
    }

    private boolean isAllowed(int op) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (int) method.invoke(manager, op, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }
}
