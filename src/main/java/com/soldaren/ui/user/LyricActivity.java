package com.soldaren.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.CommentData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.DDListFragment;

import app.concern.CommentList;

/**
 * 一首铃声的全部歌词。打开前把那条歌词评论放在 RingDDApp 的 "upload_lyric_commentdata" 里，按它的 rid 拉取歌词列表。
 */
public class LyricActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_list);
		findViewById(R.id.back).setOnClickListener(v -> finish());

		CommentData comment = RingDDApp.getInstance().getExtra("upload_lyric_commentdata");
		if (comment == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(comment.songname) ? "歌词" : comment.songname);

		DDListFragment fragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString(DDListFragment.ARG_ADAPTER_TYPE, DDListFragment.COMMENT_LIST_ADAPTER);
		args.putBoolean(DDListFragment.ARG_LYRIC_EXPANDABLE, true);
		fragment.setArguments(args);
		fragment.setRingList(new CommentList(comment.rid, true));
		getSupportFragmentManager().beginTransaction().replace(R.id.list_layout, fragment).commit();
	}
}
