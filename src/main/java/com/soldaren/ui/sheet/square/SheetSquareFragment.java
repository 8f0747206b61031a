package com.soldaren.ui.sheet.square;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.sheet.SheetTagsManager;
import com.soldaren.util.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃单广场：每个铃单标签一页，页内是该标签下的铃单。参数 extra_first_id 是先显示的标签 id。
 */
public class SheetSquareFragment extends BaseFragment {
	public static final String EXTRA_FIRST_ID = "extra_first_id";

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private LoadingView loadingView;
	private TagPagerAdapter pagerAdapter;
	private final List<SheetTag> tags = new ArrayList<>();
	/**
	 * Tag id to show once the tags are there; -1 when none is asked for.
	 */
	private long pendingShowId = -1;
	private boolean firstIdRead;
	private final SheetTagsManager.TagsLoadedListener tagsListener = new SheetTagsManager.TagsLoadedListener() {
		@Override
		public void onLoaded() {
			requestTags();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sheet_square;
	}

	@Override
	protected void initViews() {
		tabLayout = findView(R.id.tabLayout);
		viewPager = findView(R.id.viewPager);
		loadingView = findView(R.id.loadingView);
		findView(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSearch();
			}
		});
		pagerAdapter = new TagPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void loadData() {
		if (!firstIdRead) {
			firstIdRead = true;
			Bundle args = getArguments();
			if (args != null) {
				pendingShowId = args.getInt(EXTRA_FIRST_ID, -1);
			}
		}
		requestTags();
	}

	@Override
	public void onDestroyView() {
		SheetTagsManager.getInstance().removeLoadListener(tagsListener);
		super.onDestroyView();
	}

	/**
	 * 切换到指定标签的铃单页；标签还没有加载时，加载完后再切换
	 */
	public void showById(int id) {
		pendingShowId = id;
		if (viewPager != null && !tags.isEmpty()) {
			selectPendingTag();
		}
	}

	private void requestTags() {
		if (viewPager == null) {
			return;
		}
		List<SheetTag> list = SheetTagsManager.getInstance().getTagList();
		if (list == null) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showLoading();
			SheetTagsManager.getInstance().addLoadListener(tagsListener);
			return;
		}
		if (list.isEmpty()) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showEmpty();
			return;
		}
		loadingView.setVisibility(View.GONE);
		if (tags.isEmpty()) {
			tags.addAll(list);
			pagerAdapter.notifyDataSetChanged();
		}
		selectPendingTag();
	}

	private void selectPendingTag() {
		if (pendingShowId < 0) {
			return;
		}
		for (int i = 0; i < tags.size(); i++) {
			if (tags.get(i).getId() == pendingShowId) {
				viewPager.setCurrentItem(i, false);
				break;
			}
		}
		pendingShowId = -1;
	}

	private void openSearch() {
		Context context = getContext();
		if (context != null) {
			Intent intent = new Intent(context, SearchActivity.class);
			intent.putExtra("from", "sheetSquare");
			startActivity(intent);
		}
	}

	private class TagPagerAdapter extends FragmentStatePagerAdapter {
		TagPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			SheetTag tag = tags.get(position);
			SheetListInfo info = new SheetListInfo();
			info.setListId(tag.getId());
			info.setListType("sheetList");
			info.setSpanCount(3);
			info.setListName(tag.getName());
			return SheetListFragment.newInstance(info);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tags.get(position).getName();
		}
	}
}
