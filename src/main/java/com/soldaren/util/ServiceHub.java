package com.soldaren.util;

import android.content.Context;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.ringtone.RingtoneBuilder;

/**
 * 设置系统铃声的入口，主界面创建时建立，退出时释放。
 * setRingtone 的 flags 按位：1 来电、2 短信、4 闹钟；双卡时 32 表示卡2的来电，64、128 表示卡1、卡2的短信。
 */
public class ServiceHub {
	private static final int FLAG_CALL = 1;
	private static final int FLAG_MESSAGE = 2;
	private static final int FLAG_ALARM = 4;
	private static final int FLAG_CALL_SIM2 = 32;
	private static final int FLAG_MESSAGE_SIM1 = 64;
	private static final int FLAG_MESSAGE_SIM2 = 128;

	private static ServiceHub instance;

	private final Context appContext;

	private ServiceHub(Context context) {
		appContext = context.getApplicationContext();
	}

	public static synchronized ServiceHub getInstance(Context context) {
		if (instance == null) {
			instance = new ServiceHub(context);
		}
		return instance;
	}

	/**
	 * 把 ring 设为 flags 指定的铃声；listId 是铃声所在的列表，report 为 true 时上报设置并提示结果
	 */
	public void setRingtone(Context context, int flags, final RingData ring, final String listId, final boolean report) {
		int types = 0;
		if ((flags & (FLAG_CALL | FLAG_CALL_SIM2)) != 0) {
			types |= RingtoneUtil.FLAG_CALL;
		}
		if ((flags & (FLAG_MESSAGE | FLAG_MESSAGE_SIM1 | FLAG_MESSAGE_SIM2)) != 0) {
			types |= RingtoneUtil.FLAG_MESSAGE;
		}
		if ((flags & FLAG_ALARM) != 0) {
			types |= RingtoneUtil.FLAG_ALARM;
		}
		// 单卡或未指明卡时为 0
		int simIndex = 0;
		if ((flags & (FLAG_CALL_SIM2 | FLAG_MESSAGE_SIM2)) != 0) {
			simIndex = RingtoneBuilder.TYPE_SLOT_TWO;
		} else if ((flags & FLAG_MESSAGE_SIM1) != 0) {
			simIndex = RingtoneBuilder.TYPE_SLOT_ONE;
		}
		final Context ctx = context != null ? context : appContext;
		final int ringTypes = types;
		final int sim = simIndex;
		// 申请存储权限要弹对话框，所以交给主线程；调用者可能在后台线程
		ThreadUtils.post(new Runnable() {
			@Override
			public void run() {
				RingtoneUtil.setRingtoneWithPermission(ctx, ring, listId, ringTypes, sim, report);
			}
		});
	}

	public void release() {
		synchronized (ServiceHub.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
