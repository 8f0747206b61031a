package com.soldaren.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.soldaren.util.FileUtils2;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.PrefsUtils;

import app.core.base.log.Logger;

import java.io.IOException;

/**
 * 充电提示音：接电、断电、电量恢复和电量低时，播放用户为该事件设的铃声或视频（最长 15 秒）。
 * 断电时停下正在播放的。也保存这些设置：总开关、每个事件的开关和铃声。由 DuoChargeService 注册。
 */
public class DuoChargeReceiver extends BroadcastReceiver {
	private static final String TAG = "DuoChargeReceiver";

	private static final String KEY_ENABLED = "charge_ringtone_enabled";
	private static final String KEY_TYPE_ENABLED = "charge_ringtone_enabled_";
	private static final String KEY_PATH = "charge_ringtone_path_";
	private static final String KEY_NAME = "charge_ringtone_name_";
	private static final String KEY_VIDEO = "charge_ringtone_video_";
	private static final String KEY_ASPECT = "charge_ringtone_aspect_";

	/** 铃声最长播放的时间，与设置成功时的提示一致 */
	private static final int MAX_PLAY_MS = 15000;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static MediaPlayer player;
	private static ChargeVideoView videoView;

	/**
	 * 给 flags 中的每个事件设置铃声或视频，并打开总开关和这些事件的开关。
	 */
	public static void setChargeRingtone(Context context, String path, String name, int flags, boolean isVideo, float aspect) {
		for (int type : new int[]{ChargeRingtoneHelper.FLAG_CHARGE, ChargeRingtoneHelper.FLAG_UNCHARGE,
				ChargeRingtoneHelper.FLAG_BATTERY_OK, ChargeRingtoneHelper.FLAG_MASK_8}) {
			if ((flags & type) != 0) {
				PrefsUtils.putStringPref(context, KEY_PATH + type, path);
				PrefsUtils.putStringPref(context, KEY_NAME + type, name);
				PrefsUtils.putIntPref(context, KEY_VIDEO + type, isVideo ? 1 : 0);
				PrefsUtils.putFloatPref(context, KEY_ASPECT + type, aspect);
				setTypeEnabled(context, type, true);
			}
		}
		setChargeEnabled(context, true);
	}

	/**
	 * 该事件的铃声名，没有设置时为 null
	 */
	public static String getRingtoneName(Context context, int type) {
		return PrefsUtils.getStringPref(context, KEY_NAME + type);
	}

	/**
	 * 该事件的铃声文件路径，没有设置时为 null
	 */
	public static String getRingtonePath(Context context, int type) {
		return PrefsUtils.getStringPref(context, KEY_PATH + type);
	}

	public static boolean isChargeEnabled(Context context) {
		return PrefsUtils.getIntPref(context, KEY_ENABLED, 0) == 1;
	}

	public static void setChargeEnabled(Context context, boolean enabled) {
		PrefsUtils.putIntPref(context, KEY_ENABLED, enabled ? 1 : 0);
	}

	public static boolean isTypeEnabled(Context context, int type) {
		return PrefsUtils.getIntPref(context, KEY_TYPE_ENABLED + type, 0) == 1;
	}

	public static void setTypeEnabled(Context context, int type, boolean enabled) {
		PrefsUtils.putIntPref(context, KEY_TYPE_ENABLED + type, enabled ? 1 : 0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = toType(intent.getAction());
		if (type == ChargeRingtoneHelper.FLAG_UNCHARGE) {
			// 拔掉电源，充电时的视频或铃声随之结束（没有设置断电提示音时也是）
			stopPlaying();
		}
		if (type == 0 || !isChargeEnabled(context) || !isTypeEnabled(context, type)) {
			return;
		}
		String path = getRingtonePath(context, type);
		if (TextUtils.isEmpty(path) || !FileUtils2.isFileExists(path)) {
			Logger.w(TAG, "no charge ringtone file for type " + type + ": " + path);
			return;
		}
		Logger.d(TAG, "play charge ringtone, type:" + type + ", path:" + path);
		stopPlaying();
		if (PrefsUtils.getIntPref(context, KEY_VIDEO + type, 0) == 1) {
			videoView = new ChargeVideoView(context.getApplicationContext());
			videoView.play(path, PrefsUtils.getFloatPref(context, KEY_ASPECT + type, 0f));
		} else {
			playAudio(path);
		}
		HttpClient2.sendLogAsync("play_charge", toEventName(type), getPlayLogParams(context, type));
	}

	private static int toType(String action) {
		if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
			return ChargeRingtoneHelper.FLAG_CHARGE;
		} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
			return ChargeRingtoneHelper.FLAG_UNCHARGE;
		} else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
			return ChargeRingtoneHelper.FLAG_BATTERY_OK;
		} else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
			return ChargeRingtoneHelper.FLAG_MASK_8;
		}
		return 0;
	}

	private static String toEventName(int type) {
		if (type == ChargeRingtoneHelper.FLAG_CHARGE) {
			return "charge";
		} else if (type == ChargeRingtoneHelper.FLAG_UNCHARGE) {
			return "uncharge";
		} else if (type == ChargeRingtoneHelper.FLAG_BATTERY_OK) {
			return "battery_ok";
		}
		return "battery_low";
	}

	/**
	 * ChargeRingtoneHelper 设置时为每个事件存下的 rid/from 参数；电量低没有存。
	 */
	private static String getPlayLogParams(Context context, int type) {
		String key;
		if (type == ChargeRingtoneHelper.FLAG_CHARGE) {
			key = "pref_key_charge_log";
		} else if (type == ChargeRingtoneHelper.FLAG_UNCHARGE) {
			key = "pref_key_uncharge_log";
		} else if (type == ChargeRingtoneHelper.FLAG_BATTERY_OK) {
			key = "pref_key_battery_ok_log";
		} else {
			return "";
		}
		return PrefsUtils.getStringPrefOrDefault(context, key, "");
	}

	private static void playAudio(String path) {
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnPreparedListener(p -> {
			p.start();
			handler.postDelayed(DuoChargeReceiver::stopPlaying, MAX_PLAY_MS);
		});
		mp.setOnCompletionListener(p -> stopPlaying());
		mp.setOnErrorListener((p, what, extra) -> {
			Logger.w(TAG, "charge ringtone play error:" + what + "," + extra);
			stopPlaying();
			return true;
		});
		try {
			mp.setDataSource(path);
			mp.prepareAsync();
		} catch (IOException e) {
			Logger.e(e);
			stopPlaying();
		}
	}

	private static void stopPlaying() {
		handler.removeCallbacksAndMessages(null);
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException ignore) {
				// 还没有准备好的播放器不能 stop
			}
			player.release();
			player = null;
		}
		if (videoView != null) {
			videoView.stop();
			videoView = null;
		}
	}
}
