package com.soldaren.core.permissioncompat.guide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.soldaren.core.permissioncompat.R;

/**
 * 权限引导窗口
 * 动画进度乘以35后分阶段：
 * 0～500    列表上移
 * 500～1000  手指移向开关
 * 1000～1300 手指按下
 * 1300以上   打开开关
 */

class GuideView extends FrameLayout {
	/**
	 * The animated value runs from 0 to 100. updateProgress scales it by 35, to 0–3500, which
	 * matches the 3500 ms duration.
	 */
	private static final int maxProgress = 100;
	/**
	 * On API 24 and up the animator uses this typed property. Earlier levels animate by the name
	 * "progress".
	 */
	@RequiresApi(api = Build.VERSION_CODES.N)
	private static FloatProperty<GuideView> PROGRESS;

	@RequiresApi(api = Build.VERSION_CODES.N)
	private static FloatProperty<GuideView> progressProperty() {
		if (PROGRESS == null) {
			PROGRESS = new FloatProperty<GuideView>("progress") {
				@Override
				public Float get(GuideView object) {
					return object.progress;
				}

				@Override
				public void setValue(GuideView object, float value) {
					object.updateProgress(value);
				}
			};
		}
		return PROGRESS;
	}
	/**
	 * 手图标
	 */
	private ImageView fingerView;
	/**
	 * 权限操作内容列表
	 */
	private LinearLayout containerLayout;
	/**
	 * Switch控件勾选状态
	 */
	private Switch switchView;
	/**
	 * 引导动画
	 */
	private ObjectAnimator animator;
	/**
	 * 动画执行时间
	 */
	private final int duration = 3500;
	private boolean repeat;
	private boolean finished;
	/**
	 * 权限标题
	 */
	private TextView titleView;
	/**
	 * App 图标
	 */
	private ImageView appIconView;
	/**
	 * App 名称
	 */
	private TextView appNameView;
	private float progress;
	private GuideListener listener;

	public GuideView(@NonNull Context context) {
		this(context, null);
	}

	public GuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private float getItemSpacing() {
		return getResources().getDimension(R.dimen.permissioncompat_guide_view_item);
	}

	/**
	 * 初始化界面控件
	 *
	 * @param context 上下文
	 */
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.permissioncompat_layout_guide_view, this);
		containerLayout = findViewById(R.id.guide_scroll_contain);
		fingerView = findViewById(R.id.guide_finger);
		switchView = findViewById(R.id.guide_switch);
		titleView = findViewById(R.id.guide_title);
		appIconView = findViewById(R.id.guide_app_icon);
		appNameView = findViewById(R.id.guide_app_name);


		findViewById(R.id.guide_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onClose();
				}
			}
		});

		loadAppInfo();
	}

	private void resetState() {
		progress = 0;
		fingerView.setSelected(false);
		fingerView.setTranslationX(0);
		fingerView.setTranslationY(0);
		containerLayout.setTranslationY(0);
		switchView.setChecked(false);
		// The animator listener sets finished back to false after this call when a run starts.
		finished = true;
	}

	/**
	 * 加载应用信息
	 */
	private void loadAppInfo() {
		final PackageManager pm = getContext().getPackageManager();
		try {
			Drawable icon = pm.getApplicationIcon(getContext().getPackageName());
			if (appIconView != null) {
				appIconView.setImageDrawable(icon);
			}
			String name = pm.getApplicationLabel(getContext().getApplicationInfo()).toString();
			if (!TextUtils.isEmpty(name)) {
				appNameView.setText(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据动画的进度更新界面
	 *
	 * @param progress 动画当前值
	 */
	private void updateProgress(float progress) {
		// The listener gets the raw 0–100 value before scaling.
		if (listener != null) {
			listener.onProgress(progress);
		}
		this.progress = progress;
		// For example, 20 becomes 700, which falls in the move-to-switch stage, and 40 becomes
		// 1400, which turns the switch on.
		progress *= maxProgress * 0.35;
		if (progress > 1300) {
			// 打开开关
			if (fingerView.isSelected()) {
				fingerView.setSelected(false);
			}
			if (!switchView.isChecked()) {
				// performClick toggles the switch, so the isChecked guard stops later frames from
				// turning it off again. resetState unchecks it for the next loop.
				switchView.performClick();
			}
		} else if (progress > 1000) {
			// 手指按下
			if (!fingerView.isSelected()) {
				fingerView.setSelected(true);
			}
		} else if (progress > 500) {
			// 往开关的方向移动
			if (fingerView.isSelected()) {
				fingerView.setSelected(false);
			}
			// At 500 the finger is at X 0, Y -spacing, where the upward stage ended. At 1000 it
			// reaches X 2×spacing, Y 0.
			fingerView.setTranslationX(2 * getItemSpacing() * (progress - 500) / 500);
			fingerView.setTranslationY((progress - 500) * getItemSpacing() / 500 - getItemSpacing());
		} else {
			if (!fingerView.isSelected()) {
				fingerView.setSelected(true);
			}
			// 往上面移动
			fingerView.setTranslationY(-(int) (progress * getItemSpacing() / 500));
			containerLayout.setTranslationY(-progress * getItemSpacing() / 500);
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 开始动画
	 */
	public void startAnimation() {
		resetState();
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= Build.VERSION_CODES.N) {
			// With only an end value, the start comes from the current progress, which resetState
			// has just set to 0.
			animator = ObjectAnimator.ofFloat(this, progressProperty(), maxProgress);
		} else {
			animator = ObjectAnimator.ofFloat(this, "progress", maxProgress);
		}
		animator.setDuration(duration);
		if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Starting this animator cancels any other animator running on the same view and
			// property.
			animator.setAutoCancel(true);
		}
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				resetState();
				finished = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				resetState();

				// Looping is done by restarting here, so every loop begins from a reset state.
				if (repeat) {
					animator.start();
				} else {
					finished = true;
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				finished = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animator.start();
	}

	/**
	 * 设置自动重复播放
	 *
	 * @param autoRepeat 是否重复播放
	 */
	public void setAutoRepeat(boolean autoRepeat) {
		repeat = autoRepeat;
	}

	/**
	 * 动画取消
	 */
	public void cancelAnimation() {
		// Cancels only a run that has started and not finished.
		if (!finished && animator != null) {
			if (animator.isStarted()) {
				// Auto-repeat is held off during cancel so the end callback does not start a new loop.
				boolean savedRepeat = repeat;
				repeat = false;
				animator.cancel();
				repeat = savedRepeat;
			}
		}
	}

	/**
	 * 获取当前动画进度
	 *
	 * @return 动画进度
	 */
	public float getProgress() {
		return progress;
	}

	/**
	 * 设置动画进度
	 *
	 * @param progress 动画进度
	 */
	public void setProgress(float progress) {
		updateProgress(progress);
	}

	/**
	 * 进度暂停
	 */
	public void pauseAnimation() {
		// Animator.pause needs API 19, so earlier levels cancel the animator instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (animator != null && animator.isRunning()) {
				animator.pause();
			}
		} else {
			if (animator != null && animator.isRunning()) {
				animator.cancel();
			}
		}
	}

	/**
	 * 继续播放
	 */
	public void resumeAnimation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (!finished && animator != null && animator.isPaused()) {
				animator.resume();
			}
		} else {
			if (!finished && animator != null && !animator.isRunning()) {
				animator.start();
			}
		}
	}

	/**
	 * 设置App图标
	 */
	public void setAppIconRes(@DrawableRes int res) {
		appIconView.setImageResource(res);
	}

	/**
	 * 设置APP名称
	 */
	public void setAppNameRes(@StringRes int res) {
		appNameView.setText(res);
	}

	public void setAppNameSpannable(Spannable spannable) {
		appNameView.setText(spannable);
	}

	public void setAppName(String name) {
		appNameView.setText(name);
	}

	/**
	 * 进度监听器
	 */
	public interface GuideListener {
		/**
		 * 播放进度通知，范围为[0, 100]
		 * @param progress 动画的播放进度，最大值 100
		 */
		void onProgress(float progress);

		/**
		 * 关闭按钮点击
		 */
		void onClose();
	}

	public void setListener(GuideListener listener) {
		this.listener = listener;
	}

	public void applyConfig(GuideUiConfig config) {
		if (config == null) {
			return;
		}
		String appName = config.getAppName();
		if (!TextUtils.isEmpty(appName)) {
			setAppName(appName);
		}
		int iconRes = config.getIconRes();
		if (iconRes != 0) {
			setAppIconRes(iconRes);
		}
		String title = config.getTitle();
		if (!TextUtils.isEmpty(title)) {
			// 是否设置了富文本
			if (config.getTitleSpanStart() >= 0 &&
					config.getTitleSpanEnd() < title.length() &&
					config.getTitleSpanStart() < config.getTitleSpanEnd()) {
				SpannableStringBuilder builder = new SpannableStringBuilder(title);
				// A non-positive color value falls back to the default color.
				int color = config.getTitleSpanColor() > 0 ?
						config.getTitleSpanColor() : Color.parseColor("#3dcc79");
				builder.setSpan(
						new ForegroundColorSpan(color),
						config.getTitleSpanStart(),
						config.getTitleSpanEnd(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				setTitleSpanBuilder(builder);
			} else {
				setTitle(title);
			}
		}
	}

	/**
	 * 设置标题
	 */
	public void setTitleRes(@StringRes int res) {
		titleView.setText(res);
	}

	/**
	 * 设置富文本目标
	 */
	public void setTitleSpannable(Spannable spannable) {
		titleView.setText(spannable);
	}

	/**
	 * 设置富文本目标
	 */
	public void setTitleSpanBuilder(SpannableStringBuilder builder) {
		if (builder != null) {
			titleView.setText(builder);
		}
	}
}
