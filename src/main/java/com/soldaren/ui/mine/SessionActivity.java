package com.soldaren.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.DDListFragment;

import app.concern.LetterSessionList;

/**
 * 私信会话列表，点一个会话进入 ChatActivity。
 */
public class SessionActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_list);

		((TextView) findViewById(R.id.title)).setText("私信");
		findViewById(R.id.back).setOnClickListener(v -> finish());

		DDListFragment fragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString(DDListFragment.ARG_ADAPTER_TYPE, DDListFragment.LETTER_SESSION_ADAPTER);
		fragment.setArguments(args);
		fragment.setRingList(new LetterSessionList());
		getSupportFragmentManager().beginTransaction().replace(R.id.list_layout, fragment).commit();
	}
}
