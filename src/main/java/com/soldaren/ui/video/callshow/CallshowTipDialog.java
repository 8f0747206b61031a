/*
 * Offers to make the app the default call screen, with a highlighted phrase and an opt-out
 * checkbox stored in preferences. It can only be built through showIfNeeded, which reads the
 * opt-out and skips showing when it is set or the activity is finishing; the return value tells
 * whether a dialog appeared. OK runs the confirm listener and then closes; the cancel button only
 * closes.
 */
package com.soldaren.ui.video.callshow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;

/**
 * 设置成功后弹出，引导用户开启替换来电页面
 * 勾选后记住，不再提示
 */
public class CallshowTipDialog extends ForceDarkDialog implements View.OnClickListener {
    /**
     * Stored as 1 while the box is ticked and 0 once it is unticked, so unticking before closing
     * undoes the opt-out.
     */
    private static final String PREF_NO_TIP_KEY = "set_callshow_no_tip";

    private OnConfirmListener listener;

    private CallshowTipDialog(@NonNull Context context, OnConfirmListener listener) {
        super(context, R.style.melnodex_dialog_theme);
        this.listener = listener;
    }

    private SpannableStringBuilder buildTipText() {
        final String tip = "建议开启替换来电页面可以防止" + ServerConfig.getInstance().getString("call_show_title") + "失效哦";
        final String target = "替换来电页面";
        // The phrase sits in the fixed prefix, so indexOf finds it at the same offset whatever
        // title the server supplies.
        int start = tip.indexOf(target);
        SpannableStringBuilder builder = new SpannableStringBuilder(tip);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                R.color.text_green)),
                start,
                start + target.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    private void saveNoTipPreference(CompoundButton button, boolean isChecked) {
        Context context = getContext();
        // The value is written on every toggle, at once, not when the dialog closes.
        PrefsUtils.putIntPref(context, PREF_NO_TIP_KEY, isChecked ? 1 : 0);
    }

    public static boolean showIfNeeded(@NonNull Activity activity, OnConfirmListener listener) {
        // The default 0 covers a preference that was never written, so the first success always
        // shows the dialog.
        int value = PrefsUtils.getIntPref(activity, PREF_NO_TIP_KEY, 0);
        if (!activity.isFinishing() && value == 0) {
            CallshowTipDialog dialog = new CallshowTipDialog(activity, listener);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * 点击确认按钮时回调
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.cancelButton:
               break;
        }
        // Runs after either button, and after the listener for OK.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_callshow_success_tip);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.checkBox)).setOnCheckedChangeListener(this::saveNoTipPreference);
        ((TextView) findViewById(R.id.tipMessage)).setText(buildTipText());
    }
}
