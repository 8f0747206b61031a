package com.soldaren.ui.fun.ringtone;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.AdUtils;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.UserActionLog;

import app.concern.RingList;

/**
 * 悦听页的"铃声榜"：一个铃声列表，与闹铃榜（列表 110）同样显示。
 */
public class FunRingListActivity extends SwipeBackActivity {
	/**
	 * Server list id of the ringtone chart.
	 */
	private static final String RING_LIST_ID = "111";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isLightStatusBarUnsupported(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		setContentView(R.layout.activity_fun_ring_list);
		findViewById(R.id.backButton).setOnClickListener(v -> finish());

		DDListFragment listFragment = new DDListFragment();
		Bundle args = new Bundle();
		if (AdUtils.isFeedAdShown()) {
			args.putBoolean("support_feed_ad", true);
		}
		args.putBoolean("support_lazy_load", true);
		args.putBoolean("support_play_controller", true);
		args.putString("adapter_type", "ring_list_adapter");
		listFragment.setArguments(args);
		listFragment.setRingList(new RingList(ListType.LIST_TYPE.list_ring_normal, RING_LIST_ID,
				UserActionLog.SOURCE_FUN_RING, false, ""));
		listFragment.setUserVisibleHint(true);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragmentContain, listFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
}
