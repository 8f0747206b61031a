/*
 * Shows one ring list in a swipe-back screen with a white status bar. onCreate styles the status
 * bar and inflates the layout. It then calls showListFragment, which wires the back button, builds
 * a DDListFragment from an argument bundle and a fixed RingList, and places it in the container.
 * Opening and closing both skip the transition animation.
 */
package com.soldaren.ui.fun;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.AdUtils;
import com.soldaren.util.DeviceUtils;

import app.concern.RingList;

public class AlarmRingListActivity extends SwipeBackActivity {
	private String listTag;
	private DDListFragment listFragment;//显示列表的fragment

	private void setupListFragment() {
		listFragment = new DDListFragment();
		Bundle args = new Bundle();
		// The feed-ad key is only written when ads are shown, so otherwise it is absent from the
		// bundle rather than false.
		if (AdUtils.isFeedAdShown()) {
			args.putBoolean("support_feed_ad", true);
		}
		RingList list = new RingList(ListType.LIST_TYPE.list_ring_normal, "110", "fun_ring", false, "");
		args.putBoolean("support_lazy_load", true);
		args.putBoolean("support_play_controller", true);
		args.putString("adapter_type", "ring_list_adapter");
		listFragment.setArguments(args);
		listFragment.setRingList(list);
		// This is set before the transaction, so the fragment is already marked visible when it is
		// attached.
		listFragment.setUserVisibleHint(true);
	}

	private void bindBackButton() {
		findViewById(R.id.backButton).setOnClickListener(v -> onBackClick(v));
	}

	private void onBackClick(View v) {
		finish();
	}

	private void showListFragment() {
		// Looks up a view, so it must run after setContentView, as onCreate does.
		bindBackButton();
		setupListFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragmentContain, listFragment);
		// Does not throw if the activity state was already saved, but in that case the replacement
		// can be lost.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero resources remove the exit animation; onCreate does the same for the enter
		// animation.
		overridePendingTransition(0,0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(0,0);
		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
		// android6.0设置状态栏字体和图标为深色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isLightStatusBarUnsupported(this)) {
			// Dark icons are needed on the white bar. This only applies on API 23+ and on devices
			// not flagged as unsupported. setSystemUiVisibility replaces any flags set earlier.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setContentView(R.layout.activity_alarm_ring_list);
		showListFragment();
	}
}
