/*
 * Shows a tip dialog whose OK button opens the settings screen and whose checkbox, when ticked,
 * keeps it from appearing again. The only way to create it is showIfNeeded, which reads a stored
 * int preference. Ticking the box writes 1 and unticking writes 0 at once, before any button is
 * pressed.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.util.PrefsUtils;

public class PlayerInterruptDialog extends ForceDarkDialog implements View.OnClickListener {
    private static final String PREF_KEY = "player_interrupt_tip";
    /**
     * Private, so instances come only from showIfNeeded.
     */
    private PlayerInterruptDialog(@android.support.annotation.NonNull Context context) {
        super(context, R.style.melnodex_dialog_theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_interrupt_tip);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        ((CheckBox)findViewById(R.id.checkBox)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            saveTipState(buttonView, isChecked);
        });
    }

    private void saveTipState(CompoundButton buttonView, boolean isChecked) {
        int tip = isChecked ? 1 : 0;
        PrefsUtils.putIntPref(getContext(),PREF_KEY, tip);
    }

    /**
     * 显示对话框
     * @param activity 在活动内显示对话框
     */
    public static boolean showIfNeeded(@android.support.annotation.NonNull Activity activity) {
        int state = PrefsUtils.getIntPref(activity,PREF_KEY, 0);
        boolean shown = false;
        // Shown only when the stored value is 0, which is also the default when nothing is stored,
        // and the activity is not finishing. The return value tells the caller whether the dialog
        // was shown.
        if (!activity.isFinishing() && state == 0) {
            new PlayerInterruptDialog(activity).show();
            shown = true;
        }
        return shown;
    }

    @Override
    public void onClick(View v) {
        // OK opens SettingActivity before the dialog closes; every click ends in cancel().
        if (v.getId() == R.id.okButton) {
            Context ctx = getContext();
            Intent intent = new Intent(ctx, SettingActivity.class);
            ctx.startActivity(intent);
        }
        cancel();
    }
}
