package com.soldaren.core.permissioncompat.util;

import android.os.Build;

/**
 * 各厂商系统在权限设置上的差异
 */
public class RomFeatureUtils {

    private RomFeatureUtils() {
    }

    /**
     * 华为、荣耀的系统把“关联启动”和“自启动”放在同一个设置里
     */
    public static boolean hasAssociatedStart() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND.toLowerCase();
        return manufacturer.contains("huawei") || manufacturer.contains("honor")
                || brand.contains("huawei") || brand.contains("honor");
    }
}
