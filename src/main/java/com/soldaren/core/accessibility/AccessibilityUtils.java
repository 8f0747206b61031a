package com.soldaren.core.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 辅助功能服务的状态
 */
public class AccessibilityUtils {
    /**
     * 本应用的辅助功能服务 AccessibilityServiceImpl
     */
    private static final String SERVICE_CLASS = "com.soldaren.core.accessibility.AccessibilityServiceImpl";

    private AccessibilityUtils() {
    }

    /**
     * 用户是否在系统设置里打开了本应用的辅助功能服务
     */
    public static boolean isServiceEnabled(Context context) {
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
                return false;
            }
            String services = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(services)) {
                return false;
            }
            ComponentName self = new ComponentName(context.getPackageName(), SERVICE_CLASS);
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(services);
            for (String service : splitter) {
                ComponentName component = ComponentName.unflattenFromString(service);
                if (self.equals(component)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
