package com.soldaren.core.permissioncompat.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.soldaren.core.permissioncompat.PermissionConfigUpdater;
import com.soldaren.core.permissioncompat.util.PermissionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本机对应的权限配置 id，从下载的机型库（PermissionConfigUpdater.CM_CN_PERMISSION_FILE）里按厂商和机型查出。
 * 机型库是 JSON 数组，每项 {"id": 配置 id, "manufacturer": 厂商, "model": 机型（可省略，省略时匹配该厂商所有机型）}。
 * 机型完全匹配的项优先；库不存在或查不到时用通用配置 DEFAULT_CONFIG_ID。
 */
public class DeviceConfig {
    public static final int DEFAULT_CONFIG_ID = 902;

    @SuppressLint("StaticFieldLeak")
    private static volatile DeviceConfig instance;

    private final Context context;
    private int configId = -1;

    private DeviceConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DeviceConfig getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (DeviceConfig.class) {
                if (instance == null) {
                    instance = new DeviceConfig(context);
                }
            }
        }
        return instance;
    }

    /**
     * 机型库下载之前查不到时不缓存，下次再查
     */
    public synchronized int getConfigId() {
        if (configId < 0) {
            int id = findConfigId();
            if (id < 0) {
                return DEFAULT_CONFIG_ID;
            }
            configId = id;
        }
        return configId;
    }

    private int findConfigId() {
        File file = new File(PermissionUtils.getConfigDir(context) + File.separator
                + PermissionConfigUpdater.CM_CN_PERMISSION_FILE);
        if (!file.exists()) {
            return -1;
        }
        try {
            JSONArray roms = new JSONArray(readText(file));
            int brandMatch = -1;
            for (int i = 0; i < roms.length(); i++) {
                JSONObject rom = roms.optJSONObject(i);
                if (rom == null || !Build.MANUFACTURER.equalsIgnoreCase(rom.optString("manufacturer"))) {
                    continue;
                }
                String model = rom.optString("model");
                if (model.isEmpty()) {
                    if (brandMatch < 0) {
                        brandMatch = rom.optInt("id", -1);
                    }
                } else if (model.equalsIgnoreCase(Build.MODEL)) {
                    return rom.optInt("id", -1);
                }
            }
            return brandMatch;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
