/*
 * Dialog that lets the user choose the video play mode and switch desktop sound on or off. Both
 * choices are written straight to WallpaperSettings and logged as analytics events. The listener
 * hears each mode change and the dismissal. The mute state read in onCreate is kept so onCancel
 * can log whether sound was toggled while the dialog was open.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.SwitchButton;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.wallpaper.settings.WallpaperSettings;
import com.umeng.analytics.MobclickAgent;

public class WallpaperSuccessDialog extends ForceDarkDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
	public interface ModeChangeListener {
		void onDismissed();

		void onModeChanged(String mode);
	}

	private ModeChangeListener modeChangeListener;
	/**
	 * Holds the WallpaperSettings.isMuted value read in onCreate; onCancel compares the current
	 * value against it.
	 */
	private boolean soundEnabled;

	private TextView closeTips;
	private TextView openTips;

	public WallpaperSuccessDialog(@NonNull Context context) {
		super(context, R.style.MelnoDexDialog);
	}

	private void setupVideoModeGroup() {
		RadioButton modeAuto = (RadioButton) findViewById(R.id.mode_auto);
		RadioButton modeFull = (RadioButton) findViewById(R.id.mode_full);

		String mode = WallpaperSettings.getVideoMode(getContext());
		// Any stored value other than the auto one checks the full button.
		if ("wp_video_mode_auto".equals(mode)) {
			modeAuto.setChecked(true);
		} else {
			modeFull.setChecked(true);
		}
		// Reports the current mode once at setup, so a listener set after onCreate misses this
		// first report.
		if (modeChangeListener != null) {
			modeChangeListener.onModeChanged(mode);
		}

		RadioGroup modeGroup = (RadioGroup) findViewById(R.id.video_mode);
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only two modes exist here: any checked id other than auto means full. Example:
				// checking auto stores the auto mode and logs "full2auto".
				String mode = (checkedId == R.id.mode_auto) ? "wp_video_mode_auto" : "wp_video_mode_full";
				WallpaperSettings.setValue(getContext(), "wp_video_mode", mode);
				String change = "wp_video_mode_auto".equals(mode) ? "full2auto" : "auto2full";
				MobclickAgent.onEvent(getContext(), "wallpaper_video_play_mode", change);
				if (modeChangeListener != null) {
					modeChangeListener.onModeChanged(mode);
				}
			}
		});
	}

	private void updateCloseTips(boolean enabled) {
		// Only ever reveals the tip, never hides it; it appears once the passed flag is false.
		if (!enabled && closeTips.getVisibility() == View.GONE) {
			closeTips.setVisibility(View.VISIBLE);
		}
	}

	public void setModeChangeListener(ModeChangeListener listener) {
		this.modeChangeListener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		boolean enabled = WallpaperSettings.isMuted(getContext());
		if (soundEnabled != enabled) {
			// Example: muted at open and unmuted at cancel gives enabled false, so "off2on" is
			// logged. No change logs nothing.
			String kv = !enabled ? "off2on" : "on2off";
			MobclickAgent.onEvent(getContext(), "change_wallpaper_sound", kv);
		}
		if (modeChangeListener != null) {
			modeChangeListener.onDismissed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_btn:
				// Calls cancel rather than dismiss so the cancel listener runs, which by default
				// is onCancel with its logging and notification.
				this.cancel();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wallpaper_success);

		View closeBtn = findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(this);

		setupVideoModeGroup();

		SwitchButton soundSwitch = (SwitchButton) findViewById(R.id.sound_switch);
		closeTips = (TextView) findViewById(R.id.close_tips);
		closeTips.setVisibility(View.GONE);
		openTips = (TextView) findViewById(R.id.open_tips);
		soundEnabled = WallpaperSettings.isMuted(getContext());
		// The mute flag is passed, so the tip shows at once when sound is on. The switch shows the
		// opposite of muted.
		updateCloseTips(soundEnabled);
		soundSwitch.setSwitchStatus(!soundEnabled);
		soundSwitch.setOnChangeListener(new SwitchButton.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(SwitchButton view, boolean isOpen) {
				WallpaperSettings.setValue(getContext(), "wp_mute",
						isOpen ? "false" : "true");
				updateCloseTips(!isOpen);
				ToastUtils.show(isOpen ? "桌面声音已开启" : "桌面声音已关闭");
			}
		});
		// A listener set before onCreate is applied again and replaces this dialog's own onCancel.
		// In that case the sound event and onDismissed are not sent from here.
		setOnCancelListener(mOnCancelListener != null ? mOnCancelListener : this);
	}

	private OnCancelListener mOnCancelListener;

	@Override
	public void setOnCancelListener(@Nullable OnCancelListener listener) {
		// Stored so onCreate can apply it again instead of installing this dialog as the cancel
		// listener.
		mOnCancelListener = listener;
		super.setOnCancelListener(mOnCancelListener);
	}
}
