package com.soldaren.ui.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.RingData;

import app.core.base.log.Logger;

/**
 * A page of the player nested in a host fragment. The host tells it whether the player page is
 * on screen (setHostVisible) and when it may load data (setDataLoadEnabled), and forwards ring
 * changes; subclasses react in onVisibilityChanged and onRingChanged.
 */
public abstract class NestedFragment extends Fragment {
	protected final String TAG = getClass().getSimpleName();

	protected Context context;
	protected boolean viewCreated;
	/** Whether this page is the one shown inside its host. */
	protected boolean visibleToUser = true;
	/** Whether the host page is on screen. */
	protected boolean hostVisible;
	/** Set by the host once loading data is wanted. */
	protected boolean dataLoadEnabled;

	private View rootView;

	protected abstract int getLayoutId();

	/** Binds the views; runs in onCreateView after the layout is inflated. */
	protected abstract void initViews();

	protected View findView(int id) {
		return rootView.findViewById(id);
	}

	/** The list that scrolls inside the host; it takes part in the host's nested scrolling. */
	protected void setScrollView(View view) {
		ViewCompat.setNestedScrollingEnabled(view, true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		initViews();
		viewCreated = true;
		return rootView;
	}

	@Override
	public void onDestroyView() {
		viewCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		onFragmentStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		onFragmentResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (visibleToUser != isVisibleToUser) {
			visibleToUser = isVisibleToUser;
			onVisibilityChanged(visibleToUser && hostVisible);
		}
	}

	public void setHostVisible(boolean visible) {
		if (hostVisible != visible) {
			hostVisible = visible;
			onVisibilityChanged(visibleToUser && hostVisible);
		}
	}

	public void setDataLoadEnabled(boolean enabled) {
		dataLoadEnabled = enabled;
	}

	public void onRingChanged(RingData ringData) {
		Logger.d(TAG, "onRingChanged: " + (ringData == null ? "null" : ringData.rid));
	}

	public void onVisibilityChanged(boolean isVisible) {
		Logger.d(TAG, "onVisibilityChanged: " + isVisible);
	}

	protected void onFragmentStart() {
	}

	protected void onFragmentResume() {
	}
}
