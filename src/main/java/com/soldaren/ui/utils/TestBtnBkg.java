package com.soldaren.ui.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;

/**
 * Test screen that shows the app's button backgrounds side by side.
 */
public class TestBtnBkg extends Activity {
	private static final int[] BACKGROUNDS = {
			R.drawable.btn_shape_bkg_stroke_green,
			R.drawable.btn_shape_bkg_stroke_grey,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		int margin = CommonUtils.dip2px(16);
		for (int bkg : BACKGROUNDS) {
			Button button = new Button(this);
			button.setBackgroundResource(bkg);
			button.setText(getResources().getResourceEntryName(bkg));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = margin;
			root.addView(button, lp);
		}
		setContentView(root);
	}
}
