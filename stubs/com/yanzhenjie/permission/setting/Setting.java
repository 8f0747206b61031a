// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls.
package com.yanzhenjie.permission.setting;

import android.content.Context;

import com.yanzhenjie.permission.setting.write.WriteRequest;

/**
 * Requests that are granted on a system settings screen.
 */
public class Setting {
    private final Context context;

    public Setting(Context context) {
        this.context = context;
    }

    /**
     * Permission to modify system settings (WRITE_SETTINGS).
     */
    public WriteRequest write() {
        return new WriteRequest(context);
    }
}
