/*
 * Hosts a single SheetSquareFragment under an app bar whose back action finishes the activity. It
 * sets a white status bar, with dark status icons on API 23 and above when dark mode is off. A
 * show id of 0 or more from the launching intent becomes the new fragment's "extra_first_id"
 * argument. A show id arriving through onNewIntent goes to showById on the existing fragment.
 */
package com.soldaren.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.sheet.square.SheetSquareFragment;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.DuoAppBar;

public class SheetSquareActivity extends SwipeBackActivity {
	public static final String EXTRA_SHOW_ID = "show_id";
	
	private SheetSquareFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!CommonUtils.isDarkMode(this)) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
		setContentView(R.layout.activity_sheet_square);
		
		DuoAppBar appBar = findViewById(R.id.appBar);
		appBar.setOnBackClickListener(this::finish);
		
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the fragment, so it is reused
		// rather than added a second time; the intent's show id is not reapplied in that case.
		Fragment restored = fm.findFragmentById(R.id.fragmentContain);
		if (restored instanceof SheetSquareFragment) {
			fragment = (SheetSquareFragment) restored;
			// The fragment is marked visible in both paths, because it is the only page in this
			// activity.
			fragment.setUserVisibleHint(true);
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		fragment = new SheetSquareFragment();
		
		Intent intent = getIntent();
		if (intent != null) {
			// -1 means no id was given; 0 is a valid show id.
			int showId = intent.getIntExtra(EXTRA_SHOW_ID, -1);
			if (showId >= 0) {
				Bundle args = new Bundle();
				args.putInt("extra_first_id", showId);
				fragment.setArguments(args);
			}
		}
		ft.add(R.id.fragmentContain, fragment);
		// Commits even if the activity state has already been saved; the fragment is added without
		// its state being saved first.
		ft.commitAllowingStateLoss();
		fragment.setUserVisibleHint(true);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && fragment != null) {
			int showId = intent.getIntExtra(EXTRA_SHOW_ID, -1);
			if (showId >= 0) {
				fragment.showById(showId);
			}
		}
	}
}
