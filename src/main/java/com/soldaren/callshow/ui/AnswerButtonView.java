/*
 * Builds the answer control for the incoming-call overlay: a full-width CallBounceButton with
 * sliding enabled, whose press and release events go to the PhoneButtonView hooks. Its bounce
 * animation runs only while the view is attached to a window.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.soldaren.callshow.R;
import com.soldaren.callshow.widget.CallBounceButton;

public class AnswerButtonView extends PhoneButtonView {
	private CallBounceButton bounceButton;

	public AnswerButtonView(@NonNull Context context) {
		super(context);
	}

	@Override
	@NonNull
	protected View createContentView(@NonNull Context context) {
		bounceButton = new CallBounceButton(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		bounceButton.setLayoutParams(layoutParams);
		bounceButton.setOnCallButtonClickListener(new CallBounceButton.OnCallButtonClickListener() {

			@Override
			public void onButtonPressed() {
				onPhoneButtonPressed();
			}

			@Override
			public void onButtonReleased() {
				onPhoneButtonReleased();
			}
		});
		int buttonSize = (int) context.getResources().getDimension(
				R.dimen.callshow_default_accept_btn_size);
		int minPadding;
		int width = CallShowUtils.getSmallerScreenSize(context);
		if (width <= 0) {
			minPadding = (int) context.getResources().getDimension(R.dimen.callshow_default_accept_btn_size);
		} else {
			// Side padding centres the button in half the shorter screen side. With a 1080 px
			// short side and a 200 px button, (540 - 200) / 2 = 170 px on each side. If no size
			// can be read, the button-size dimension is used as the padding.
			minPadding = (width / 2 - buttonSize) / 2;
		}
		// The top padding is three button heights, which is 600 px for a 200 px button.
		bounceButton.setPadding(minPadding, buttonSize * 3, minPadding, minPadding);
		bounceButton.setSlideEnable(true);
		return bounceButton;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check covers attachment happening before createContentView has set
		// bounceButton.
		if (bounceButton != null)
			bounceButton.startBounce();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (bounceButton != null)
			bounceButton.stopBounce();
		super.onDetachedFromWindow();
	}

	@Override
	public void setUiConfig(String parameter) {
		super.setUiConfig(parameter);
	}
}
