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
 * The answer button of the call overlay. It bounces while startBounce is in force. Pressing it
 * reports onButtonPressed, letting go onButtonReleased; setSlideEnable(false) turns touches off.
 */
public class CallBounceButton extends ImageView {

	public interface OnCallButtonClickListener {
		void onButtonPressed();

		void onButtonReleased();
	}

	private OnCallButtonClickListener listener;
	private boolean slideEnable;
	private ObjectAnimator bounce;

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

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!slideEnable) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).start();
				if (listener != null) {
					listener.onButtonPressed();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator()).setDuration(300).start();
				if (listener != null) {
					listener.onButtonReleased();
				}
				return true;
			default:
				return true;
		}
	}
}
