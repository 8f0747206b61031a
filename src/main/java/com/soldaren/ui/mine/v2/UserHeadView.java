package com.soldaren.ui.mine.v2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.mine.FollowAndFansActivity;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.UserLoginActivity;

import app.ad.callback.AdCallbackAdapter;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ResultListener;
import app.module.ModuleManager;

/**
 * 我的页面头部：头像、昵称、多多ID 和关注、粉丝数。未登录时点击进入登录，登录后点击进入个人主页。
 * 有新粉丝、新关注时（OBSERVER_USER_CENTER 的 "fans" / "follow" 消息）在对应数字旁显示红点，点开后消失。
 */
class UserHeadView extends LinearLayout {
	private final ImageView headView;
	private final ImageView vipView;
	private final TextView nameView;
	private final TextView descView;
	private final TextView followNumView;
	private final TextView fansNumView;
	private final View followRedPoint;
	private final View fansRedPoint;
	private final View countLayout;

	private ResultListener userObserver = new AdCallbackAdapter() {
		@Override
		public void onMessageReceived(String type) {
			if ("fans".equals(type)) {
				fansRedPoint.setVisibility(View.VISIBLE);
			} else if ("follow".equals(type)) {
				followRedPoint.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onCodeReceived(int code) {
			refreshView();
		}

		@Override
		public void onCountChanged(int count) {
			// 退出登录
			fansRedPoint.setVisibility(View.GONE);
			followRedPoint.setVisibility(View.GONE);
			refreshView();
		}
	};

	UserHeadView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_mine_user_head, this, true);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		headView = findViewById(R.id.iv_user_head);
		vipView = findViewById(R.id.iv_vip_show);
		nameView = findViewById(R.id.tv_user_name);
		descView = findViewById(R.id.tv_user_desc);
		followNumView = findViewById(R.id.tv_follow_num);
		fansNumView = findViewById(R.id.tv_fans_num);
		followRedPoint = findViewById(R.id.iv_red_point_follow);
		fansRedPoint = findViewById(R.id.iv_red_point_fans);
		countLayout = findViewById(R.id.count_layout);

		findViewById(R.id.user_info_layout).setOnClickListener(v -> onUserClick());
		findViewById(R.id.follow_layout).setOnClickListener(v -> openFollowPage("follow"));
		findViewById(R.id.fans_layout).setOnClickListener(v -> openFollowPage("fans"));
	}

	private void onUserClick() {
		Context context = getContext();
		if (ModuleManager.getUserInfoManager().isLoggedIn()) {
			UserMainPageV2Activity.launchRing(context, ModuleManager.getUserInfoManager().getUid());
		} else {
			context.startActivity(new Intent(context, UserLoginActivity.class));
		}
	}

	private void openFollowPage(String type) {
		if ("fans".equals(type)) {
			fansRedPoint.setVisibility(View.GONE);
		} else {
			followRedPoint.setVisibility(View.GONE);
		}
		Context context = getContext();
		UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
		Intent intent = new Intent(context, FollowAndFansActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("tuid", info.getUid());
		intent.putExtra("fansNum", info.getFansNum());
		intent.putExtra("followNum", info.getFollowNum());
		context.startActivity(intent);
	}

	void refreshView() {
		UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
		if (info != null && info.isLogin()) {
			nameView.setText(info.getUserName());
			descView.setText(TextUtils.isEmpty(info.getDDid()) ? "" : "多多ID: " + info.getDDid());
			if (TextUtils.isEmpty(info.getHeadPic())) {
				headView.setImageResource(R.drawable.user_head);
			} else {
				ImageLoader.loadAvatar(getContext(), info.getHeadPic(), headView);
			}
			vipView.setVisibility(info.isVip() ? View.VISIBLE : View.GONE);
			followNumView.setText(String.valueOf(info.getFollowNum()));
			fansNumView.setText(String.valueOf(info.getFansNum()));
			countLayout.setVisibility(View.VISIBLE);
		} else {
			nameView.setText("点击登录");
			descView.setText("登录开启云端收藏");
			headView.setImageResource(R.drawable.user_head);
			vipView.setVisibility(View.GONE);
			countLayout.setVisibility(View.GONE);
		}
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
