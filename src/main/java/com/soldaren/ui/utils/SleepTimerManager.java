package com.soldaren.ui.utils;

import android.os.CountDownTimer;

import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerServiceManager;

import app.core.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时停止播放。同一时间只有一个计时，计时结束时暂停播放并回到 close 状态。
 */
public class SleepTimerManager {
	private static final String TAG = "SleepTimerManager";

	public enum SleepTimerState {
		close(0), minite15(15), minite30(30), minite45(45);

		private final int minutes;

		SleepTimerState(int minutes) {
			this.minutes = minutes;
		}
	}

	public interface SleepTimerListener {
		void onTick(long millisUntilFinished);

		void onFinish();
	}

	private static final SleepTimerManager instance = new SleepTimerManager();

	private final List<SleepTimerListener> listeners = new ArrayList<>();
	private SleepTimerState state = SleepTimerState.close;
	private CountDownTimer timer;

	private SleepTimerManager() {
	}

	public static SleepTimerManager getInstance() {
		return instance;
	}

	/**
	 * 同一个监听只加一次。
	 */
	public void addListener(SleepTimerListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SleepTimerListener listener) {
		listeners.remove(listener);
	}

	public SleepTimerState getState() {
		return state;
	}

	/**
	 * 重新开始计时，之前的计时作废。close 等于 cancelTimer。
	 */
	public void startTimer(SleepTimerState newState) {
		cancelTimer();
		if (newState == null || newState == SleepTimerState.close) {
			return;
		}
		state = newState;
		timer = new CountDownTimer(newState.minutes * 60 * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				for (SleepTimerListener l : new ArrayList<>(listeners)) {
					l.onTick(millisUntilFinished);
				}
			}

			@Override
			public void onFinish() {
				timer = null;
				state = SleepTimerState.close;
				PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
				if (ps != null && ps.isPlayingNow()) {
					Logger.d(TAG, "time is up, pause");
					ps.pause();
				}
				for (SleepTimerListener l : new ArrayList<>(listeners)) {
					l.onFinish();
				}
			}
		};
		timer.start();
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		state = SleepTimerState.close;
	}
}
