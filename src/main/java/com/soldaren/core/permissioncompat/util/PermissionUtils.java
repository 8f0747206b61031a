package com.soldaren.core.permissioncompat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.soldaren.core.permissioncompat.PermissionConfigParser;
import com.soldaren.core.permissioncompat.auto.bean.PermissionGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 权限配置的文件位置、更新条件和内置的权限列表
 */
public class PermissionUtils {
    private static final String CONFIG_DIR = "permission";
    /**
     * 随应用打包的权限列表，按配置 id 放在 res/raw/permissioncompat_list_&lt;id&gt;.json
     */
    private static final String RAW_LIST_PREFIX = "permissioncompat_list_";

    private PermissionUtils() {
    }

    /**
     * 下载的权限配置所在的目录（应用私有目录下），不存在时创建
     */
    public static String getConfigDir(@NonNull Context context) {
        File dir = new File(context.getFilesDir(), CONFIG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 有网络连接时才去下载配置
     */
    public static boolean canUpdate(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 读取随应用打包的 id 号权限列表；没有这个列表或解析失败时为 null
     */
    @Nullable
    public static PermissionGroup loadPermissionGroup(@NonNull Context context, int id) {
        int res = context.getResources().getIdentifier(RAW_LIST_PREFIX + id, "raw", context.getPackageName());
        if (res == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(res);
            return PermissionConfigParser.parse(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 配置下载地址：设置 ringdd.server.host（系统属性）时指向该主机的同一路径，例如本机的服务器
     */
    public static String toServerUrl(String url) {
        String host = System.getProperty("ringdd.server.host");
        return host == null ? url : url.replaceFirst("^https?://[^/]+", "http://" + host);
    }

    /**
     * 屏幕的实际宽度（含导航栏）
     */
    public static int getScreenWidth(@NonNull Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * 屏幕的实际高度（含状态栏和导航栏）
     */
    public static int getScreenHeight(@NonNull Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return metrics;
    }
}
