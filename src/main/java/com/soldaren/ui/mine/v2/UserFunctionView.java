package com.soldaren.ui.mine.v2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.makering.MyProductionActivity;
import com.soldaren.ui.mine.MessageActivity;
import com.soldaren.ui.mine.SessionActivity;
import com.soldaren.ui.mine.LocalMusic.LocalMusicActivity;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserLoginActivity;

import app.ad.callback.AdCallbackAdapter;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ResultListener;
import app.module.ModuleManager;

/**
 * 我的页面的功能入口：消息、私信、本地音乐、我的下载、我的作品、我的收藏。
 * 消息和私信需要登录；有新消息、新私信时（OBSERVER_USER_CENTER 的 "message" / "private_letter" 消息）显示红点，点开后消失。
 */
class UserFunctionView extends LinearLayout {
	private final View messageRedPoint;
	private final View letterRedPoint;
	private final TextView downloadCountView;

	private ResultListener userObserver = new AdCallbackAdapter() {
		@Override
		public void onMessageReceived(String type) {
			if ("message".equals(type)) {
				messageRedPoint.setVisibility(View.VISIBLE);
			} else if ("private_letter".equals(type)) {
				letterRedPoint.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onCountChanged(int count) {
			// 退出登录
			messageRedPoint.setVisibility(View.GONE);
			letterRedPoint.setVisibility(View.GONE);
		}
	};

	UserFunctionView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_mine_user_function, this, true);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		messageRedPoint = findViewById(R.id.iv_red_point_notification);
		letterRedPoint = findViewById(R.id.iv_red_point_private_sms);
		downloadCountView = findViewById(R.id.tv_download_num);

		findViewById(R.id.notification_layout).setOnClickListener(v -> onMessageClick());
		findViewById(R.id.private_letters_layout).setOnClickListener(v -> onLetterClick());
		findViewById(R.id.local_music_layout).setOnClickListener(
				v -> getContext().startActivity(new Intent(getContext(), LocalMusicActivity.class)));
		findViewById(R.id.download_layout).setOnClickListener(v -> onDownloadClick());
		findViewById(R.id.production_layout).setOnClickListener(
				v -> getContext().startActivity(new Intent(getContext(), MyProductionActivity.class)));
		findViewById(R.id.favorite_layout).setOnClickListener(
				v -> getContext().startActivity(new Intent(getContext(), MyFavoriteActivity.class)));
	}

	private boolean checkLogin() {
		if (ModuleManager.getUserInfoManager().isLoggedIn()) {
			return true;
		}
		getContext().startActivity(new Intent(getContext(), UserLoginActivity.class));
		return false;
	}

	private void onMessageClick() {
		if (checkLogin()) {
			Intent intent = new Intent(getContext(), MessageActivity.class);
			intent.putExtra("need_refresh", messageRedPoint.getVisibility() == View.VISIBLE);
			messageRedPoint.setVisibility(View.GONE);
			getContext().startActivity(intent);
		}
	}

	private void onLetterClick() {
		if (checkLogin()) {
			letterRedPoint.setVisibility(View.GONE);
			getContext().startActivity(new Intent(getContext(), SessionActivity.class));
		}
	}

	private void onDownloadClick() {
		Intent intent = new Intent(getContext(), RingListActivity.class);
		intent.putExtra("list_id", "download_ring");
		intent.putExtra("title", "我下载的铃声");
		getContext().startActivity(intent);
	}

	void refreshView() {
		DDList downloads = ModuleManager.getUserListManager().getListById("download_ring_list");
		downloadCountView.setText(downloads != null && downloads.size() > 0 ? String.valueOf(downloads.size()) : "");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER, userObserver);
		refreshView();
	}

	@Override
	protected void onDetachedFromWindow() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, userObserver);
		super.onDetachedFromWindow();
	}
}
