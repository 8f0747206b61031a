/*
 * Shows the sleep-timer choices of 15, 30 or 45 minutes or off, with the current choice
 * highlighted and a live countdown. onCreate subscribes to SleepTimerManager ticks, and both the
 * cancel and dismiss listeners remove that subscription when the dialog closes. A button click
 * starts or cancels the timer, records an analytics event and closes the dialog.
 */
package com.soldaren.ui.player;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.ui.utils.SleepTimerManager;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 计时对话框
 */
class TimingDialog extends ForceDarkDialog implements View.OnClickListener {
    private TextView timingTipView;

    /**
     * 计时回调
     */
    private SleepTimerManager.SleepTimerListener timerListener = new SleepTimerManager.SleepTimerListener() {
        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 754000 ms gives minus 12 and second (754000 - 720000) / 1000 = 34, shown as
            // 12:34.
            long minus = millisUntilFinished / 60000;
            long second = (millisUntilFinished - (int) minus * 60000L) / 1000;
            String timerText = new DecimalFormat("00").format(minus)
                    + ":" + new DecimalFormat("00").format(second);
            String content = getContext().getString(R.string.duo_player_timing_dialog_tip_timing, timerText);
            timingTipView.setText(buildTipSpan(timerText, content));
        }

        @Override
        public void onFinish() {

        }
    };

    public TimingDialog(@NonNull Context contenxt) {
        super(contenxt, R.style.melnodex_dialog_theme);
    }

    private SpannableStringBuilder buildTipSpan(String timerText, String content) {
        SpannableStringBuilder span = new SpannableStringBuilder(content);
        // Colors characters 0 to timerText.length() of content, e.g. the first five characters for
        // 12:34.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_green))
                , 0, timerText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * cancel() leads to the cancel listener and then the dismiss listener, so the listener may be
     * removed twice; both paths stop tick updates to this dialog.
     */
    private void onCancelled(DialogInterface dialog) {
        SleepTimerManager.getInstance().removeListener(timerListener);
    }

    private void onDismissed(DialogInterface dialog) {
        SleepTimerManager.getInstance().removeListener(timerListener);
    }

    @Override
    public void onClick(View v) {
        // Stays empty for an unknown view id, and the event is still sent with that empty value.
        String event_data = "";
        switch (v.getId()) {
            case R.id.fifteenButton:
                event_data = "15m";
                ToastUtils.show("设置成功，将于15分钟后停止播放");
                SleepTimerManager.getInstance().startTimer(SleepTimerManager.SleepTimerState.minite15);
                break;
            case R.id.thirtyButton:
                event_data = "30m";
                ToastUtils.show("设置成功，将于30分钟后停止播放");
                SleepTimerManager.getInstance().startTimer(SleepTimerManager.SleepTimerState.minite30);
                break;
            case R.id.fortyFiveButton:
                event_data = "45m";
                ToastUtils.show("设置成功，将于45分钟后停止播放");
                SleepTimerManager.getInstance().startTimer(SleepTimerManager.SleepTimerState.minite45);
                break;
            case R.id.closeButton:
                event_data = "close";
                SleepTimerManager.getInstance().cancelTimer();
                break;
            default:
                break;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("time", event_data);
        MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_count_down_timer", map);
        // Every click, including an unrecognized one, closes the dialog through cancel.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_timing);
        timingTipView = findViewById(R.id.timingTip);
        View.OnClickListener listener = this;
        findViewById(R.id.closeButton).setOnClickListener(listener);
        findViewById(R.id.fifteenButton).setOnClickListener(listener);
        findViewById(R.id.thirtyButton).setOnClickListener(listener);
        findViewById(R.id.fortyFiveButton).setOnClickListener(listener);
        // 初始化选择图标
        TextView closeText = findViewById(R.id.closeText);
        ImageView closeIcon = findViewById(R.id.closeIcon);
        TextView fifteenText = findViewById(R.id.fifteenText);
        ImageView fifteenIcon = findViewById(R.id.fifteenIcon);
        TextView thirtyText = findViewById(R.id.thirtyText);
        ImageView thirtyIcon = findViewById(R.id.thirtyIcon);
        TextView fortyFiveText = findViewById(R.id.fortyFiveText);
        ImageView fortyFiveIcon = findViewById(R.id.fortyFiveIcon);
        // 监听定时回调，初始化TimingTextView
        SleepTimerManager.getInstance().addListener(timerListener);
        SleepTimerManager.SleepTimerState state = SleepTimerManager.getInstance().getState();
        // Only the option matching the manager's current state gets the green text and the visible
        // icon.
        switch (state) {
            case close:
                closeText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
                closeIcon.setVisibility(View.VISIBLE);
                break;
            case minite15:
                fifteenText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
                fifteenIcon.setVisibility(View.VISIBLE);
                break;
            case minite30:
                thirtyText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
                thirtyIcon.setVisibility(View.VISIBLE);
                break;
            case minite45:
                fortyFiveText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
                fortyFiveIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Both listeners are needed because a dialog can be dismissed without being cancelled.
        setOnCancelListener(this::onCancelled);
        setOnDismissListener(this::onDismissed);
    }
}
