/*
 * Dialog that shows the reward amount, formatted into a string resource, with cancel and watch
 * buttons. A click on any view logs one analytics event and then cancels the dialog. Only the ok
 * button calls the listener's onConfirm, before that event.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RewardTipDialog extends ForceDarkDialog implements View.OnClickListener {
    /**
     * listener stays null and reward stays 0 unless the three-argument constructor is used; a null
     * listener is skipped on ok.
     */
    private RewardListener listener;
    private int reward;

    public interface RewardListener {
        void onConfirm();
    }

    public RewardTipDialog(Context context) {
        this(context, R.style.MelnoDexDialog);
    }

    public RewardTipDialog(Context context, int reward, RewardListener listener) {
        this(context, R.style.MelnoDexDialog);
        this.listener = listener;
        this.reward = reward;
    }

    public RewardTipDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_tip);
        findViewById(R.id.down_tip_cancel).setOnClickListener(this);
        findViewById(R.id.down_tip_ok).setOnClickListener(this);

        TextView messageTv = (TextView) findViewById(R.id.down_tip_message);
        String formatStr = getContext().getResources().getString(R.string.download_reward_message);
        // reward is passed as one int to String.format; a format specifier in the resource that
        // cannot take an int throws IllegalFormatConversionException.
        messageTv.setText(String.format(formatStr, reward));
    }

    @Override
    public void onClick(View view) {
        HashMap<String, String> obj = new HashMap<>();

        switch (view.getId()) {
            case R.id.down_tip_cancel:
                obj.put("click", "cancel");
                break;
            case R.id.down_tip_ok:
                obj.put("click", "watch");
                if (listener != null) {
                    listener.onConfirm();
                }
            default:
                break;
        }
        // Clicks on any other view still log this event, with an empty map.
        MobclickAgent.onEvent(RingDDApp.getAppContext(), "user_click_reward_dlg", obj);

        cancel();
    }
}
