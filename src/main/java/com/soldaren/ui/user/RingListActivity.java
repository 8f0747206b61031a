package com.soldaren.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.mine.FavoriteRingFragment;
import com.soldaren.ui.mine.MakeRingFragment;
import com.soldaren.ui.mine.UserCollectFragment;
import com.soldaren.ui.utils.DDListFragment;

import app.concern.RingList;
import app.module.ModuleManager;

/**
 * 一个铃声列表的页面。extras: "list_id" 决定显示哪个列表，"title" 为标题，"ring_related_video" 列表还需要 "rid"。
 * 我收藏的铃声、我的精选集和我制作的铃声有自己的页面，可以进入编辑模式删除；其余列表用 DDListFragment 显示。
 */
public class RingListActivity extends SwipeBackActivity {
	private Fragment listFragment;

	private Fragment createFragment(String listId, String rid) {
		switch (listId) {
			case "user_favorite":
				return new FavoriteRingFragment();
			case "user_collect":
				return new UserCollectFragment();
			case "user_make":
				return new MakeRingFragment();
			case "download_ring":
				return createListFragment(ModuleManager.getUserListManager().getListById("download_ring_list"),
						DDListFragment.RING_LIST_ADAPTER);
			case "user_video_fav":
				return createListFragment(new RingList(ListType.LIST_TYPE.list_user_video_fav,
						ModuleManager.getUserInfoManager().getUid(), false), DDListFragment.VIDEO_LIST_ADAPTER);
			case "ring_related_video":
				return createListFragment(new RingList(ListType.LIST_TYPE.list_ring_related_video, rid, false),
						DDListFragment.VIDEO_LIST_ADAPTER);
			default:
				return null;
		}
	}

	private DDListFragment createListFragment(DDList list, String adapterType) {
		DDListFragment fragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString(DDListFragment.ARG_ADAPTER_TYPE, adapterType);
		args.putBoolean(DDListFragment.ARG_SUPPORT_PLAY_CONTROLLER, true);
		fragment.setArguments(args);
		if (list != null) {
			fragment.setRingList(list);
		}
		return fragment;
	}

	private void onEditClick(View v) {
		if (listFragment instanceof FavoriteRingFragment) {
			FavoriteRingFragment fragment = (FavoriteRingFragment) listFragment;
			fragment.setEditMode(!fragment.isEditMode());
		} else if (listFragment instanceof UserCollectFragment) {
			UserCollectFragment fragment = (UserCollectFragment) listFragment;
			fragment.setEditMode(!fragment.isEditMode());
		} else if (listFragment instanceof MakeRingFragment) {
			MakeRingFragment fragment = (MakeRingFragment) listFragment;
			fragment.setEditMode(!fragment.isEditMode());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_list);

		String listId = "";
		String title = "";
		String rid = "";
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("list_id") != null) {
				listId = intent.getStringExtra("list_id");
			}
			if (intent.getStringExtra("title") != null) {
				title = intent.getStringExtra("title");
			}
			if (intent.getStringExtra("rid") != null) {
				rid = intent.getStringExtra("rid");
			}
		}

		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.back).setOnClickListener(v -> finish());

		listFragment = createFragment(listId, rid);
		View editButton = findViewById(R.id.btn_edit);
		boolean editable = listFragment instanceof FavoriteRingFragment || listFragment instanceof UserCollectFragment
				|| listFragment instanceof MakeRingFragment;
		editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
		editButton.setOnClickListener(v -> onEditClick(v));

		if (listFragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.list_layout, listFragment).commit();
		}
	}
}
