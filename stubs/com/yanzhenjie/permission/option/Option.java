// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls.
package com.yanzhenjie.permission.option;

import android.content.Context;

import com.yanzhenjie.permission.notify.option.NotifyOption;
import com.yanzhenjie.permission.runtime.option.RuntimeOption;
import com.yanzhenjie.permission.setting.Setting;

/**
 * The kinds of request that can be made from a context.
 */
public class Option {
    private final Context context;

    public Option(Context context) {
        this.context = context;
    }

    public RuntimeOption runtime() {
        return new RuntimeOption(context);
    }

    public NotifyOption notification() {
        return new NotifyOption(context);
    }

    public Setting setting() {
        return new Setting(context);
    }
}
