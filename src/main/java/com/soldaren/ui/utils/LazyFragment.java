/*
 * Base fragment that defers loading until the user can see it: each visibility change sets
 * isLoadable and, when the fragment is visible, calls onUserVisible, which by default runs the
 * subclass's lazyLoad.
 */
package com.soldaren.ui.utils;

import android.support.v4.app.Fragment;

public abstract class LazyFragment extends Fragment {

	protected boolean isLoadable; // 是否可加载
	protected boolean skipLoad;

	protected abstract void lazyLoad(); // 延迟加载数据方法

	protected void onUserInvisible() {

	}

	protected void onUserVisible() {
		lazyLoad();
	}

	public void setSkipNextLoad(boolean skip) {
		skipLoad = skip;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setSkipNextLoad(true) holds back the load for one visibility change only, because
		// skipLoad is cleared once the fragment becomes visible.
		if (getUserVisibleHint() && !skipLoad) {
			isLoadable = true;
			// 需要懒加载时，重写onUserVisible方法即可
			onUserVisible();
		} else {
			isLoadable = false;
			// 当不可见时，重写onUserInvisible方法
			onUserInvisible();
		}
		if (isVisibleToUser) {
			skipLoad = false;
		}
	}
}
