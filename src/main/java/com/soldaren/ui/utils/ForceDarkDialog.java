/*
 * Dialog base class that, on Android 10 and later, lets the system force-dark the dialog window
 * only when the app's dark mode setting follows the system.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;

import com.soldaren.ui.settings.SettingActivity;

public class ForceDarkDialog extends Dialog {
    public ForceDarkDialog(@NonNull Context context) {
        super(context);
    }

    public ForceDarkDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ForceDarkDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag goes on the decor view before super.onCreate. Subclasses call this onCreate
        // before setContentView, so the flag is already in place when their layout is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Window window = getWindow();
            if (window != null)
                window.getDecorView().setForceDarkAllowed(SettingActivity.isDarkModeFollowSystem());
        }
        super.onCreate(savedInstanceState);
    }
}
