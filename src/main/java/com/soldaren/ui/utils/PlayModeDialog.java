/*
 * Shows a dialog for picking the player's play mode and a sleep timer, with a live countdown.
 * onCreate first reflects the current state: the timer manager's state, and the player service's
 * mode or circle if there is no service. Only then does it attach the change listeners, so the
 * initial check calls fire no toasts, analytics or timer restarts. Each later change updates the
 * service or the SleepTimerManager singleton and logs an analytics event. timerListener is
 * registered with the timer manager while the dialog is open and removed when the dialog is
 * cancelled or dismissed.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.XRadioGroup;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class PlayModeDialog extends ForceDarkDialog{
    private static final String TAG = "PlayModeDialog";
    private TextView countdownView;
    private RadioGroup playModeGroup;
    private XRadioGroup timerGroup;
    private PlayerService.PlayMode playMode;
    /**
     * One shared listener instance, so the exact object added to SleepTimerManager can be removed
     * later.
     */
    private SleepTimerManager.SleepTimerListener timerListener = new SleepTimerManager.SleepTimerListener() {
        @Override
        public void onTick(long ms) {
            // Splits the remaining milliseconds into minutes and seconds: for 754000 ms, minutes
            // is 12 and seconds is (754000 - 720000) / 1000 = 34, shown as "12:34" with both parts
            // padded to two digits.
            long minutes = ms / 60000;
            long seconds = (ms - (int)minutes * 60000L) / 1000;
            DecimalFormat df = new DecimalFormat("00");
            String str = df.format(minutes) + ":" + df.format(seconds);
            countdownView.setText(str);
        }

        @Override
        public void onFinish() {
        }
    };

    public PlayModeDialog(Context context, int theme) {
        super(context, theme);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_mode_layout);
        countdownView = findViewById(R.id.tv_countdown);
        playModeGroup = findViewById(R.id.rg_play_mode);
        timerGroup = findViewById(R.id.rg_timer);

        // 添加计时变更的监听，ui跟随变更
        SleepTimerManager.getInstance().addListener(timerListener);

        SleepTimerManager.SleepTimerState state = SleepTimerManager.getInstance().getState();
        switch (state) {
            case minite15:
                timerGroup.check(R.id.timer_15m);
                break;
            case minite30:
                timerGroup.check(R.id.timer_30m);
                break;
            case minite45:
                timerGroup.check(R.id.timer_45m);
                break;
            case close:
                timerGroup.check(R.id.timer_close);
                break;
        }

        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        // Circle is what the dialog shows when the player service is not running; any mode other
        // than circle or one_circle selects the random button.
        playMode = PlayerService.PlayMode.circle;
        if (ps != null) {
            playMode = ps.getPlayMode();
        }
        if (playMode == PlayerService.PlayMode.circle) {
            playModeGroup.check(R.id.play_circle);
        } else if (playMode == PlayerService.PlayMode.one_circle) {
            playModeGroup.check(R.id.play_one_circle);
        } else {
            playModeGroup.check(R.id.play_random);
        }

        playModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This local shadows the field, so the field keeps the mode read in onCreate.
                PlayerService.PlayMode playMode;
                PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
                if (checkedId == R.id.play_circle) {
                    playMode = PlayerService.PlayMode.circle;
                    // Without a service the choice is only toasted and logged, not applied.
                    if (service != null) service.setPlayMode(playMode);
                    ToastUtils.showToast("顺序播放");
                } else if (checkedId == R.id.play_one_circle) {
                    playMode = PlayerService.PlayMode.one_circle;
                    if (service != null) service.setPlayMode(playMode);
                    ToastUtils.showToast("单首循环");
                } else {
                    playMode = PlayerService.PlayMode.random;
                    if (service != null) service.setPlayMode(playMode);
                    ToastUtils.showToast("随机播放");
                }
                Map<String, String> map = new HashMap<>();
                map.put("mode", playMode.toString());
                MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_mode", map);
            }
        });

        timerGroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(XRadioGroup group, int checkedId) {
                // Re-registers timerListener on each change, before the timer is started or
                // cancelled.
                SleepTimerManager.getInstance().addListener(timerListener);
                // Stays empty if the checked id matches none of the four buttons, and the event is
                // still sent with it.
                String time = "";
                switch (checkedId) {
                    case R.id.timer_close:
                        // Closing hides the countdown with INVISIBLE, which keeps its space in the
                        // layout, and cancels the timer without a toast.
                        countdownView.setVisibility(View.INVISIBLE);
                        SleepTimerManager.getInstance().cancelTimer();
                        time = "close";
                        break;
                    case R.id.timer_15m:
                        countdownView.setVisibility(View.VISIBLE);
                        ToastUtils.showToast("设置成功，将于15分钟后停止播放");
                        SleepTimerManager.getInstance().startTimer(SleepTimerManager.SleepTimerState.minite15);
                        time = "15m";
                        break;
                    case R.id.timer_30m:
                        countdownView.setVisibility(View.VISIBLE);
                        ToastUtils.showToast("设置成功，将于30分钟后停止播放");
                        SleepTimerManager.getInstance().startTimer(SleepTimerManager.SleepTimerState.minite30);
                        time = "30m";
                        break;
                    case R.id.timer_45m:
                        countdownView.setVisibility(View.VISIBLE);
                        ToastUtils.showToast("设置成功，将于45分钟后停止播放");
                        SleepTimerManager.getInstance().startTimer(SleepTimerManager.SleepTimerState.minite45);
                        time = "45m";
                        break;

                }

                Map<String, String> map = new HashMap<>();
                map.put("time", time);
                MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_count_down_timer", map);
                Logger.d(TAG, "click count down timer, time:" + time);
            }
        });

        // Both cancel and dismiss remove timerListener, so the timer manager stops updating this
        // dialog's view whichever way the dialog closes.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.d(TAG, "oncancel");
                SleepTimerManager.getInstance().removeListener(timerListener);
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.d(TAG, "ondismiss");
                SleepTimerManager.getInstance().removeListener(timerListener);
            }
        });
    }
}
