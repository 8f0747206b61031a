package com.soldaren.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ShareHelper;
import com.soldaren.util.widget.DuoAppBar;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ResultListener;
import app.module.ModuleManager;

/**
 * 设置页：播放与显示的开关，意见反馈、注销账号和退出登录。开关存在偏好里，其他地方用本类的静态方法读取。
 */
public class SettingActivity extends BaseFragmentActivity implements FragDestroyUser.DestroyListener {
	private static final String KEY_VIDEO_PLAY = "setting_video_play";
	private static final String KEY_VIDEO_AUTO_PLAY = "setting_video_auto_play";
	private static final String KEY_MIX_PLAY = "setting_mix_play";
	private static final String KEY_ROOM_VIDEO = "setting_room_video";
	private static final String KEY_DARK_MODE_FOLLOW_SYSTEM = "setting_dark_mode_follow_system";

	private static final String TAG_DESTROY_USER = "destroy_user";

	/** 有视频的铃声是否播放视频 */
	public static boolean isVideoPlayEnabled() {
		return getSwitch(KEY_VIDEO_PLAY, true);
	}

	/** 视频模式下是否自动播放铃声的视频 */
	public static boolean isVideoAutoPlayEnabled() {
		return getSwitch(KEY_VIDEO_AUTO_PLAY, true);
	}

	/** 其他应用播放声音时是否继续播放(不暂停) */
	public static boolean isMixPlayEnabled() {
		return getSwitch(KEY_MIX_PLAY, false);
	}

	/** 一起听房间里是否播放视频 */
	public static boolean isRoomVideoEnabled() {
		return getSwitch(KEY_ROOM_VIDEO, true);
	}

	/** 深色模式是否跟随系统(允许系统强制深色) */
	public static boolean isDarkModeFollowSystem() {
		return getSwitch(KEY_DARK_MODE_FOLLOW_SYSTEM, false);
	}

	private static boolean getSwitch(String key, boolean defaultOn) {
		return PrefsUtils.getIntPref(RingDDApp.getAppContext(), key, defaultOn ? 1 : 0) == 1;
	}

	private static void setSwitch(String key, boolean on) {
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), key, on ? 1 : 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		DuoAppBar appBar = findViewById(R.id.setting_app_bar);
		appBar.setOnBackClickListener(this::finish);

		bindSwitch(R.id.setting_video_play, KEY_VIDEO_PLAY, isVideoPlayEnabled());
		bindSwitch(R.id.setting_video_auto_play, KEY_VIDEO_AUTO_PLAY, isVideoAutoPlayEnabled());
		bindSwitch(R.id.setting_mix_play, KEY_MIX_PLAY, isMixPlayEnabled());
		bindSwitch(R.id.setting_room_video, KEY_ROOM_VIDEO, isRoomVideoEnabled());
		bindSwitch(R.id.setting_dark_mode, KEY_DARK_MODE_FOLLOW_SYSTEM, isDarkModeFollowSystem());

		findViewById(R.id.setting_feedback).setOnClickListener(
				v -> startActivity(new Intent(this, UserFeedbackActivity.class)));
		findViewById(R.id.setting_destroy_user).setOnClickListener(v -> showDestroyUser());
		findViewById(R.id.setting_logout).setOnClickListener(v -> logout());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 只有登录的用户可以注销、退出登录
		int visibility = ModuleManager.getUserInfoManager().isLoggedIn() ? View.VISIBLE : View.GONE;
		findViewById(R.id.setting_destroy_user).setVisibility(visibility);
		findViewById(R.id.setting_logout).setVisibility(visibility);
	}

	/**
	 * 退出登录：第三方账号(QQ 2、微信 5)同时取消平台授权，然后通知 OBSERVER_USER_CENTER 的 onCountChanged。
	 */
	private void logout() {
		int loginType = ModuleManager.getUserInfoManager().getUserInfo().getLoginType();
		if (loginType == 2 || loginType == 5) {
			ShareHelper.getInstance().deleteOauth(this, loginType == 2 ? SHARE_MEDIA.QQ : SHARE_MEDIA.WEIXIN);
		}
		ModuleManager.getUserInfoManager().logout();
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
				new ObserverCenter.ObserverCallback<ResultListener>() {
					@Override
					public void call() {
						observer.onCountChanged(0);
					}
				});
		finish();
	}

	private void bindSwitch(int id, final String key, boolean on) {
		CompoundButton button = findViewById(id);
		button.setChecked(on);
		button.setOnCheckedChangeListener((buttonView, isChecked) -> setSwitch(key, isChecked));
	}

	private void showDestroyUser() {
		findViewById(R.id.setting_fragment_container).setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.setting_fragment_container, new FragDestroyUser(), TAG_DESTROY_USER)
				.addToBackStack(TAG_DESTROY_USER)
				.commit();
	}

	private void hideDestroyUser() {
		getSupportFragmentManager().popBackStack();
		findViewById(R.id.setting_fragment_container).setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			hideDestroyUser();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onBack() {
		hideDestroyUser();
	}

	@Override
	public void onAccountDestroyed() {
		hideDestroyUser();
		finish();
	}
}
