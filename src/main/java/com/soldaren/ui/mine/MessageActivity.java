package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.DDListFragment;

import app.concern.ConcernFeedList;
import app.module.ModuleManager;

/**
 * 消息页面：当前用户收到的动态（评论、回复、关注等）。extra "need_refresh" 为 true 时有新消息，打开后刷新列表。
 */
public class MessageActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_list);

		((TextView) findViewById(R.id.title)).setText("消息");
		findViewById(R.id.back).setOnClickListener(v -> finish());

		Intent intent = getIntent();
		boolean needRefresh = intent != null && intent.getBooleanExtra("need_refresh", false);

		DDListFragment fragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString(DDListFragment.ARG_ADAPTER_TYPE, DDListFragment.CONCERN_FEEDS_ADAPTER);
		args.putBoolean(DDListFragment.ARG_SUPPORT_PULL_REFRESH, true);
		args.putBoolean("need_refresh", needRefresh);
		fragment.setArguments(args);
		fragment.setRingList(new ConcernFeedList(ModuleManager.getUserInfoManager().getUid()));
		getSupportFragmentManager().beginTransaction().replace(R.id.list_layout, fragment).commit();
	}
}
