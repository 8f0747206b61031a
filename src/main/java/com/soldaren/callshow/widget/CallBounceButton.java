package com.soldaren.callshow.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.soldaren.ringdyd.R;

/**
 * The answer button of the call overlay. It bounces while startBounce is in force. The user drags
 * it: up past the threshold reports onButtonPressed (answer), down past it onButtonReleased
 * (reject); a shorter drag springs back. setSlideEnable(false) turns touches off.
 */
public class CallBounceButton extends ImageView {

	public interface OnCallButtonClickListener {
		void onButtonPressed();

		void onButtonReleased();
	}

	private OnCallButtonClickListener listener;
	private boolean slideEnable;
	private ObjectAnimator bounce;
	private boolean bouncing;
	private float downY;

	public CallBounceButton(Context context) {
		super(context);
		setImageResource(R.drawable.callshow_ic_call_log_accept);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	public void setSlideEnable(boolean enable) {
		slideEnable = enable;
	}

	public void startBounce() {
		stopBounce();
		bounce = ObjectAnimator.ofFloat(this, "translationY", 0f, -getResources().getDisplayMetrics().density * 12, 0f);
		bounce.setDuration(900);
		bounce.setRepeatCount(ValueAnimator.INFINITE);
		bounce.start();
	}

	public void stopBounce() {
		if (bounce != null) {
			bounce.cancel();
			bounce = null;
		}
		setTranslationY(0f);
	}

	public void setOnCallButtonClickListener(OnCallButtonClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Drag distance that counts as a choice: the height of the icon.
	 */
	private float getThreshold() {
		if (getDrawable() != null && getDrawable().getIntrinsicHeight() > 0) {
			return getDrawable().getIntrinsicHeight();
		}
		return getResources().getDisplayMetrics().density * 48;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!slideEnable) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				bouncing = bounce != null;
				stopBounce();
				downY = event.getRawY();
				return true;
			case MotionEvent.ACTION_MOVE:
				setTranslationY(event.getRawY() - downY);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float dy = event.getRawY() - downY;
				float threshold = getThreshold();
				if (event.getActionMasked() == MotionEvent.ACTION_UP && dy <= -threshold) {
					if (listener != null) {
						listener.onButtonPressed();
					}
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP && dy >= threshold) {
					if (listener != null) {
						listener.onButtonReleased();
					}
				} else {
					animate().translationY(0f).setInterpolator(new OvershootInterpolator())
							.setDuration(300).withEndAction(() -> {
								if (bouncing) {
									startBounce();
								}
							}).start();
				}
				return true;
			default:
				return true;
		}
	}
}
