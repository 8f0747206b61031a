/*
 * A static content view that shows the app icon drawable, filling the whole space it is given.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldaren.callshow.R;

public class AppIconView extends AbstractContentView {
	public AppIconView(@NonNull Context context) {
		super(context);
	}

	@Override
	@NonNull
	protected View createContentView(@NonNull Context context) {
		ImageView contentView = new ImageView(context);
		// MATCH_PARENT on both axes lets the image scale to the container rather than keep its
		// intrinsic size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		contentView.setImageResource(R.drawable.callshow_app_icon);
		return contentView;
	}
}
