package com.soldaren.core.permissioncompat.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.soldaren.core.permissioncompat.R;

/**
 * Full-screen host for GuideView. It is started with NEW_TASK, so any Context can launch it, and
 * it is kept out of recents.
 */
public class PermissionGuideActivity extends AppCompatActivity {
	private static final String TAG = "PermissionGuideActivity";
	private static final String EXTRA_TYPE = "guide_type";
	private static final String EXTRA_RECT = "guide_rect";
	private static final String EXTRA_OPTION = "guide_option";
	private static final String EXTRA_CONFIG = "guide_config";
	private static final int OPTION_NONE = 0;
	private static final int OPTION_SHOW = 1;
	/**
	 * 权限动画
	 */
	private GuideView guideView;

	private GuideUiConfig guideConfig;

	@Override
	public void finish() {
		super.finish();
		// Plays the same fade when closing.
		overridePendingTransition(R.anim.permissioncompat_fade_in, R.anim.permissioncompat_fade_out);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.permissioncompat_fade_in, R.anim.permissioncompat_fade_out);
		setContentView(R.layout.permissioncompat_activity_permission_guide);
		// Only an intent with OPTION_SHOW and a GuideUiConfig extra keeps the activity open.
		if (!readIntent(getIntent())) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (guideView != null) {
			guideView.cancelAnimation();
			// Clearing the field turns the delayed start in showGuide into a no-op if it runs
			// after destroy.
			guideView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent: ");
		// A new intent that fails the same check closes the activity.
		if (!readIntent(intent)) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (guideView != null) {
			guideView.pauseAnimation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume builds the guide. Later resumes only resume the animation paused in
		// onPause.
		if (guideView == null) {
			showGuide();
		} else {
			guideView.resumeAnimation();
		}
	}

	/**
	 * 读取Intent内容
	 */
	private boolean readIntent(Intent intent) {
		boolean ok = false;
		if (intent != null) {
			int option = intent.getIntExtra(EXTRA_OPTION, OPTION_NONE);
			if (option == OPTION_NONE) {
				return false;
			}
			guideConfig = intent.getParcelableExtra(EXTRA_CONFIG);
			if (guideConfig != null) {
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * 显示权限引导动画
	 */
	private void showGuide() {

		guideView = findViewById(R.id.permission_guide_view);
		if (guideConfig != null) {
			guideView.applyConfig(guideConfig);
		}
		// The loop keeps playing until the activity closes.
		guideView.setAutoRepeat(true);
		guideView.setListener(new GuideView.GuideListener() {
			@Override
			public void onProgress(float progress) {

			}

			@Override
			public void onClose() {
				finish();
			}
		});
		// The view slides up from the outer container height while fading from 0.5 to 1 over 300
		// ms. The guide loop starts 500 ms later, after the entrance has finished.
		ObjectAnimator y = ObjectAnimator.ofFloat(guideView, "translationY", getResources().
				getDimension(R.dimen.permissioncompat_guide_view_contain_outer_height), 0);
		ObjectAnimator a = ObjectAnimator.ofFloat(guideView, "alpha", 0.5f, 1.0f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(y, a);
		set.setDuration(300);
		set.setInterpolator(new DecelerateInterpolator());
		set.start();
		guideView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (guideView != null) {
					guideView.startAnimation();
				}
			}
		}, 500);
	}

	/**
	 * 启动权限动画
	 *
	 * @param context 上下文
	 */
	public static void launch(@NonNull Context context) {
		Intent intent = new Intent(context, PermissionGuideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra(EXTRA_OPTION, OPTION_NONE);
		context.startActivity(intent);
	}

	public static void launchWithRect(@NonNull Context context, Rect rect, int type) {
		Intent intent = new Intent(context, PermissionGuideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_RECT, rect);
		intent.putExtra(EXTRA_CONFIG, new GuideUiConfig().setType(type).setRect(rect));
		intent.putExtra(EXTRA_OPTION, OPTION_SHOW);
		context.startActivity(intent);
	}

	public static void launchWithConfig(@NonNull Context context, GuideUiConfig config) {
		Intent intent = new Intent(context, PermissionGuideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra(EXTRA_CONFIG, config);
		intent.putExtra(EXTRA_OPTION, OPTION_SHOW);
		context.startActivity(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes it.
		finish();
		return true;
	}

}
