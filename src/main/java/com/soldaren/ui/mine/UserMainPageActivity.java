/*
 * Shows one user's profile page: a list header with avatar, background, name, counts and a follow
 * or edit button, above a list fragment that pages through that user's uploaded ringtones or
 * videos. onCreate reads the target uid and the video_first flag from the launching intent, builds
 * the header (which also starts the getuserinfo request), then gives the list fragment the
 * matching adapter and RingList. When the profile response arrives, bindUserData fills the header
 * and picks button labels from the followed and illegal fields. Clicks route to follow or
 * unfollow, profile editing, chat, fans and follow lists, tab switching and the superuser block or
 * unblock actions. The scroll listener darkens the top banner once the header's scroll hint leaves
 * view.
 */
package com.soldaren.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.user.UserInfoEditActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.RingListAdapter2;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.ui.utils.VideoListAdapter;
import com.soldaren.util.AdUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.widget.MyRadioButton;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.concern.RingList;
import app.module.ModuleManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用户主页
 */
public class UserMainPageActivity extends SlidingActivity implements View.OnClickListener {
	private static final String LOG_TAG = "UserMainPageActivity";
	private RelativeLayout topBannerLayout;
	private Button topFollowButton;
	private TextView topUserNameView;
	private TextView topTitleView;
	private DDListFragment listFragment;
	private RingListAdapter2 ringListAdapter;
	private VideoListAdapter videoListAdapter;
	private TextView fansCountView;
	private TextView followCountView;
	private TextView userNameView;
	private TextView userIdView;
	private TextView introView;
	private Button followButton;
	private Button sendLetterButton;
	private String targetUid;
	private ImageView bkgImage;
	private ImageView headImage;
	private ImageView sexIcon;
	private Button destroyUserButton;
	private UserData userData;
	/**
	 * True only when the logged-in uid is non-empty and equals targetUid; it is set in
	 * createHeaderView and decides whether the follow button edits the profile or toggles
	 * following.
	 */
	private boolean isSelf;
	/**
	 * Pixel heights read in onWindowFocusChanged; both stay 0 until the window first gains focus
	 * after layout.
	 */
	private int topBannerHeight;
	private int fansNum;
	private int followNum;
	/**
	 * These label strings double as follow state: toggleFollow compares the button's current text
	 * with followLabel to choose between the follow and unfollow requests.
	 */
	private final String followLabel = "关注TA";
	private final String unfollowLabel = "取消关注";
	private final String followedLabel = "已关注";
	private final String editProfileLabel = "编辑资料";
	private RelativeLayout userInfoLayout;
	private int userInfoHeight;
	private RingList ringUploadList;
	private RingList videoUploadList;
	/**
	 * Comes from the intent's video_first extra and picks the initial tab, adapter, adapter_type
	 * argument and RingList.
	 */
	private boolean isVideoFirst;
	private View scrollHintView;
	/**
	 * Set before a follow or unfollow request and cleared in its callbacks, so repeated taps while
	 * one is in flight are ignored.
	 */
	private boolean isRequesting;

	@Override
	public void onSlideStart() {
	}

	/**
	 * Does nothing until the profile has loaded. Request code 1 is the only code onActivityResult
	 * handles, so the two must stay in step.
	 */
	private void startEditProfile() {
		if (userData == null) {
			return;
		}
		Intent intent = new Intent(RingDDApp.getAppContext(), UserInfoEditActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Toggles following the target user when logged in, and otherwise opens the login screen
	 * instead.
	 */
	private void toggleFollow() {
		UserInfo userinfo = ModuleManager.getUserInfoManager().getUserInfo();
		if (userinfo.isLogin()) {
			String curFollowBtnTxt = followButton.getText().toString();
			UserInfo myInfo = ModuleManager.getUserInfoManager().getUserInfo();
			// Sends the viewer's own name and head picture, URL-encoded, together with the target
			// uid, so one parameter string serves both the follow and the unfollow endpoints.
			String urlParams = "&tuid=" + targetUid +
					"&username=" + ValueUtils.urlEncode(myInfo.getUserName()) +
					"&headurl=" + ValueUtils.urlEncode(myInfo.getHeadPic());
			if (isRequesting) {
				// 避免短时间内重复点击
				Logger.log(LOG_TAG, "isRequesting, return");
				return;
			}
			isRequesting = true;

			// Only the exact text followLabel sends follow. "已关注" from bindUserData or "取消关注"
			// after a follow both send unfollow. For example, a freshly loaded followed profile
			// shows "已关注", so a tap unfollows.
			if (followLabel.equals(curFollowBtnTxt)) {
				HttpClient2.requestWithUserCallback("follow", urlParams, new HttpClient2.StringResultCallback() {
					@Override
					public void onSuccess(String response) {
						try {
							// Any result other than "success" shows the server's message and
							// leaves the labels unchanged.
							HttpJsonRes res = new Gson().fromJson(response, HttpJsonRes.class);
							if (res.getResult().equals("success")) {
								followButton.setText(unfollowLabel);
								topFollowButton.setText(unfollowLabel);
								sendLetterButton.setVisibility(View.VISIBLE);
								ToastUtils.show("关注成功");
								// 关注成功，把targetUid添加到个人信息中去
								ModuleManager.getUserInfoManager().addFollowing(targetUid);
							} else {
								ToastUtils.show(res.getMsg());
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// Placed after the try so the flag resets whether parsing failed, the
						// server refused, or the follow succeeded.
						isRequesting = false;
					}

					@Override
					public void onFailure(String errorCode, String msg) {
						isRequesting = false;
						ToastUtils.show("关注失败");
					}
				});
			} else {
				// On success, both buttons go back to followLabel and the letter button hides, so
				// the next tap sends follow again.
				HttpClient2.requestWithUserCallback("unfollow", urlParams, new HttpClient2.JsonResultCallback() {
					@Override
					public void onSuccess(String response) {
						followButton.setText(followLabel);
						sendLetterButton.setVisibility(View.INVISIBLE);
						topFollowButton.setText(followLabel);
						ToastUtils.show("取消关注成功");
						// 取消关注成功，把targetUid从个人信息中删除
						ModuleManager.getUserInfoManager().removeFollowing(targetUid);
						isRequesting = false;
					}

					@Override
					public void onFailure(String errorCode, String msg) {
						ToastUtils.show("取消失败");
						isRequesting = false;
					}
				});
			}
		} else {
			// 未登录情况下，跳转到登录界面执行登录操作
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds "&tuid=<uid>" and adds "&superuser=1" only when the viewer is a superuser. For uid 42
	 * and a normal viewer, the parameters are "&tuid=42".
	 */
	private void loadUserInfo(String uid) {
		UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
		String params = "&tuid=" + uid +
				(info.isSuperUser() ? "&superuser=1" : "");
		HttpClient2.requestWithUserCallback("getuserinfo", params, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.log(LOG_TAG, "userinfo:" + response);
				// A null parse result leaves the earlier userData and header unchanged.
				UserData userData = UserDataParser.parseUserData(response);
				if (userData != null) {
					// Stored before bindUserData because bindUserData reads this.userData.userName
					// for the top bar name.
					UserMainPageActivity.this.userData = userData;
					bindUserData(userData);
				} else {
					Logger.log(LOG_TAG, "user 解析失败");
				}
			}

			@Override
			public void onFailure(String errorCode, String msg) {
				Logger.log(LOG_TAG, "user 信息获取失败");
			}
		});
	}

	/**
	 * Inflates the list header and wires its clicks. It also reads tuid from the intent into
	 * targetUid and sets isSelf, which onCreate uses right after this returns, so the call order
	 * there matters.
	 */
	private View createHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.listitem_mainpage_userinfo, null, false);

		header.findViewById(R.id.tv_fans_hint).setOnClickListener(this);
		header.findViewById(R.id.tv_follow_hint).setOnClickListener(this);
		header.findViewById(R.id.fans_layout).setOnClickListener(this);
		header.findViewById(R.id.follow_layout).setOnClickListener(this);

		MyRadioButton audioBtn = (MyRadioButton) header.findViewById(R.id.btn_audio);
		audioBtn.setOnClickListener(this);
		// The two tab buttons start with opposite checked states that mirror isVideoFirst.
		audioBtn.setChecked(!isVideoFirst);


		MyRadioButton videoBtn = (MyRadioButton) header.findViewById(R.id.btn_video);
		videoBtn.setOnClickListener(this);
		videoBtn.setChecked(isVideoFirst);

		scrollHintView = header.findViewById(R.id.scroll_hint);

		destroyUserButton = (Button) header.findViewById(R.id.btn_destroy_user);
		destroyUserButton.setOnClickListener(this);

		fansCountView = (TextView) header.findViewById(R.id.user_fans);
		fansCountView.setOnClickListener(this);

		followCountView = (TextView) header.findViewById(R.id.user_follow);
		followCountView.setOnClickListener(this);

		userNameView = (TextView) header.findViewById(R.id.user_name);
		userIdView = (TextView) header.findViewById(R.id.user_id);
		headImage = (ImageView) header.findViewById(R.id.user_head);
		introView = (TextView) header.findViewById(R.id.tv_user_intro);
		followButton = (Button) header.findViewById(R.id.btn_follow);
		followButton.setOnClickListener(this);
		sendLetterButton = (Button) header.findViewById(R.id.btn_send_letters);
		sendLetterButton.setOnClickListener(this);
		bkgImage = (ImageView) header.findViewById(R.id.iv_bkg);
		sexIcon = (ImageView) header.findViewById(R.id.iv_sex);

		userInfoLayout = (RelativeLayout) header.findViewById(R.id.user_info_layout);

		Intent intent = getIntent();
		if (intent != null) {
			targetUid = intent.getStringExtra("tuid");
			//判断是否是自己的主页
			String myUid = ModuleManager.getUserInfoManager().getUid();
			if (!StringUtils.isEmpty(myUid) && myUid.equals(targetUid)) {
				isSelf = true;
			}

			// The request is asynchronous, so the labels set below show first and bindUserData
			// overwrites them when the profile arrives.
			loadUserInfo(targetUid);
			if (isSelf) {
				followButton.setBackgroundResource(R.drawable.btn_bkg_orange2);
				followButton.setText(editProfileLabel);
				sendLetterButton.setVisibility(View.INVISIBLE);
			} else {
				followButton.setBackgroundResource(R.drawable.btn_bkg_wine_red);
				followButton.setText(followLabel);
				sendLetterButton.setVisibility(View.INVISIBLE);
			}
			// Counts passed by the caller are shown at once (0 if absent) and replaced by the
			// server values in bindUserData.
			fansNum = intent.getIntExtra("fansNum",0);
			followNum = intent.getIntExtra("followNum",0);
			fansCountView.setText(fansNum + "");
			followCountView.setText(followNum + "");
		}

		return header;
	}

	/**
	 * Copies the fetched profile into the header and top bar, updating the counts that
	 * gotoFollowAndFansPage later forwards.
	 */
	private void bindUserData(UserData userData) {
		followNum = userData.followingNum;
		fansNum = userData.followerNum;

		Logger.log(LOG_TAG, "fansNum:" + fansNum +", followNum:" + followNum);

		userNameView.setText(userData.userName);
		topUserNameView.setText(this.userData.userName);
		// A negative count leaves the text already shown, for example the intent value from
		// createHeaderView.
		if (userData.followerNum >= 0) {
			fansCountView.setText("" + userData.followerNum);
		}
		if (userData.followingNum >= 0) {
			followCountView.setText("" + userData.followingNum);
		}

		if (!StringUtils.isEmpty(userData.headUrl)) {
			ImageLoader.getInstance().displayImage(userData.headUrl, headImage, ImageOptions.getInstance().getUserHeadOptions());
		}

		if (!StringUtils.isEmpty(userData.ddid)) {
			userIdView.setText("多多ID: " + userData.ddid);
		} else {
			userIdView.setVisibility(View.INVISIBLE);
		}

		// With no background URL, a bundled drawable is shown instead, so an earlier image does
		// not linger.
		if (!StringUtils.isEmpty(userData.bgurl)) {
			ImageLoader.getInstance().displayImage(userData.bgurl, bkgImage, ImageOptions.getInstance().getWhiteOptions());
		} else {
			// 如果bgurl为空，将main_page_bkg作为背景图
			bkgImage.setImageResource(R.drawable.main_page_bkg);
		}

		if (!StringUtils.isEmpty(userData.intro)) {
			introView.setText(userData.intro);
		}

		// Only the three known values pick an icon. Any other non-empty value hides the icon, and
		// an empty value leaves it as the layout set it.
		if (!StringUtils.isEmpty(userData.sex)) {
			switch (userData.sex) {
				case "男":
					sexIcon.setImageResource(R.drawable.icon_boy);
					break;
				case "女":
					sexIcon.setImageResource(R.drawable.icon_girl);
					break;
				case "保密":
					sexIcon.setImageResource(R.drawable.icon_sex_secket);
					break;
				default:sexIcon.setVisibility(View.GONE);
			}
		}

		// On one's own page the button keeps the edit-profile label set in createHeaderView.
		if (!isSelf) {
			if (userData.followed) {
				followButton.setText(followedLabel);
				topFollowButton.setText(followedLabel);
				sendLetterButton.setVisibility(View.VISIBLE);
			} else {
				followButton.setText(followLabel);
				topFollowButton.setText(followLabel);
			}
		}

		UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
		// Only superusers see the button. illegal == 1 offers unblocking and any other value
		// offers blocking, matching the branch chosen in onClick.
		if (info.isSuperUser()) {
			destroyUserButton.setVisibility(View.VISIBLE);
			if (userData.illegal == 1) {
				destroyUserButton.setText("解封用户");
			} else {
				destroyUserButton.setText("屏蔽用户");
			}
		} else {
			destroyUserButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSlideFinish() {
		finish();
	}

	/**
	 * Shows the dark banner once scrollY passes userInfoHeight minus topBannerHeight. For example,
	 * 600 - 120 = 480, so scrollY 500 darkens it and 400 clears it. Before focus both heights are
	 * 0, so any positive scroll darkens it.
	 */
	public void updateTopBarAlpha(int scrollY) {
		int start = userInfoHeight - topBannerHeight;
		if (scrollY > start) {
			topBannerLayout.setBackgroundColor(Color.parseColor("#a0000000"));
			topUserNameView.setVisibility(View.VISIBLE);
			if (!isSelf) {
				topFollowButton.setVisibility(View.VISIBLE);
			}
		} else {
			topBannerLayout.setBackgroundColor(Color.TRANSPARENT);
			topUserNameView.setVisibility(View.GONE);
			topFollowButton.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Applies the edited profile returned by the editor. Each field replaces the display only
		// when non-empty, so blank fields keep what is shown, and only the phone is also written
		// back into userData.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			UserData userData = (UserData) data.getParcelableExtra("new_user_data");
			if (!StringUtils.isEmpty(userData.userName)) {
				userNameView.setText(userData.userName);
			}
			if (!StringUtils.isEmpty(userData.bgurl)) {
				ImageLoader.getInstance().displayImage(userData.bgurl, bkgImage, ImageOptions.getInstance().getWhiteOptions());
			}
			if (!StringUtils.isEmpty(userData.headUrl)) {
				ImageLoader.getInstance().displayImage(userData.headUrl, headImage, ImageOptions.getInstance().getUserHeadOptions());
			}
			if (!StringUtils.isEmpty(userData.intro)) {
				introView.setText(userData.intro);
			}

			if (!StringUtils.isEmpty(userData.phone)) {
				this.userData.phone = userData.phone;
			}

			if (!StringUtils.isEmpty(userData.sex)) {
				switch (userData.sex) {
					case "男":
						sexIcon.setImageResource(R.drawable.icon_boy);
						break;
					case "女":
						sexIcon.setImageResource(R.drawable.icon_girl);
						break;
					case "保密":
						sexIcon.setImageResource(R.drawable.icon_sex_secket);
						break;
					default:sexIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Several ids share a branch: the top-bar and header follow buttons act the same, and the
		// count, hint and layout views each open the same list.
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_top_follow:
			case R.id.btn_follow:
				if (isSelf) {
					// 编辑个人资料
					startEditProfile();
				} else {
					// 关注或取消关注
					toggleFollow();
				}
				break;
			case R.id.btn_send_letters:
				// The chat screen always gets the target uid; the username is added only once the
				// profile has loaded.
				Intent intent = new Intent(RingDDApp.getAppContext(), ChatActivity.class);
				intent.putExtra("tuid", targetUid);
				if (userData != null) {
					intent.putExtra("username", userData.userName);
				}
				startActivity(intent);
				break;

			case R.id.user_fans:
			case R.id.tv_fans_hint:
			case R.id.fans_layout:
				// 跳转到粉丝列表
				gotoFollowAndFansPage("fans");
				break;
			case R.id.user_follow:
			case R.id.tv_follow_hint:
			case R.id.follow_layout:
				// 跳转到关注列表
				gotoFollowAndFansPage("follow");
				break;
			case R.id.btn_destroy_user:
				// Ignored until the profile has loaded. Each action asks for confirmation first
				// and changes local state only after the server call succeeds.
				if (userData != null) {
					if (userData.illegal == 1) {// 解封
						new AlertDialog.Builder(this)
								.setMessage("确定解封该用户？")
								.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpClient2.requestWithUserCallback("recovery", "&tuid=" + targetUid, new HttpClient2.StringResultCallback() {
									@Override
									public void onSuccess(String response) {
										Logger.log(LOG_TAG, "recover user:" + response);
										ToastUtils.show("操作成功");
										// Updating illegal locally makes the next tap open the
										// opposite dialog without reloading the profile.
										if (userData != null) {
											userData.illegal = 0;
											destroyUserButton.setText("屏蔽用户");
										}
									}

									@Override
									public void onFailure(String errorCode, String msg) {
										Logger.log(LOG_TAG, "recover user error");
										ToastUtils.show("操作失败");
									}
								});
							}
						}).show();

					} else {
						new AlertDialog.Builder(this)
								.setMessage("确定屏蔽该用户？ 屏蔽后，不能上传，不能评论")
								.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpClient2.requestWithUserCallback("blacklist", "&tuid=" + targetUid + "&destroyuser=1",
										new HttpClient2.StringResultCallback() {
											@Override
											public void onSuccess(String response) {
												Logger.log(LOG_TAG, "blacklist user:" + response);
												if (userData != null) {
													userData.illegal = 1;
													destroyUserButton.setText("解封用户");
												}
												ToastUtils.show("操作成功");
											}

											@Override
											public void onFailure(String errorCode, String msg) {
												Logger.log(LOG_TAG, "blacklist user error");
												ToastUtils.show("操作失败");
											}
										});
							}
						}).show();
					}
				}
				break;
			// Adapter and list are swapped together so the fragment never pairs an audio adapter
			// with the video list, or the reverse.
			case R.id.btn_audio:
				listFragment.setAdapter(ringListAdapter);
				listFragment.setRingList(ringUploadList);
				break;
			case R.id.btn_video:
				listFragment.setAdapter(videoListAdapter);
				listFragment.setRingList(videoUploadList);
				break;
			default:
				break;
		}
	}

	/**
	 * 跳转到关注和粉丝列表
	 * @param type "fans" 或 "follow"
	 */
	private void gotoFollowAndFansPage(String type) {
		// Forwards the current counts, which are the intent values or, once bindUserData has run,
		// the server values.
		Intent intent = new Intent(RingDDApp.getAppContext(), FollowAndFansActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("tuid", targetUid);
		intent.putExtra("fansNum", fansNum);
		intent.putExtra("followNum", followNum);
		startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_mainpage);

		topBannerLayout = (RelativeLayout) findViewById(R.id.topbanner);

		findViewById(R.id.back).setOnClickListener(this);
		topUserNameView = (TextView) findViewById(R.id.tv_top_username);
		topFollowButton = (Button) findViewById(R.id.btn_top_follow);
		topFollowButton.setOnClickListener(this);

		Intent intent = getIntent();
		isVideoFirst = (intent != null && intent.getBooleanExtra("video_first", false));
		View header = createHeaderView();


		// 创建RingListAdapter
		ringListAdapter = new RingListAdapter2(this);
		videoListAdapter = new VideoListAdapter(this);
		listFragment = new DDListFragment();
		listFragment.setAdapter(isVideoFirst ? videoListAdapter : ringListAdapter);

		Bundle args = new Bundle();
		args.putString("adapter_type", isVideoFirst ? "video_list_adapter" : "ring_list_adapter");
		args.putString("userlist_tuid", targetUid);
		args.putBoolean("support_play_controller", true);
		// The feed-ad flag is only put into the arguments when native ads are enabled; otherwise
		// the key is left unset.
		if (!AdUtils.isNativeAdDisabled()){
			args.putBoolean("support_feed_ad", true);
		}
		listFragment.setArguments(args);
		listFragment.setHeaderView(header);

		listFragment.setExtraScrollListener(scrollListener);

		// 查看的不是自己的主页
		boolean isOtherUser = !ModuleManager.getUserInfoManager().getUid().equals(targetUid);
		ringUploadList = new RingList(ListType.LIST_TYPE.list_ring_user_upload, targetUid, isOtherUser);
		// 10 * 60 * 1000 = 600000 ms, which is ten minutes, passed to both lists.
		ringUploadList.setExpireMillis(10 * 60 * 1000);

		videoUploadList = new RingList(ListType.LIST_TYPE.list_video_user_upload, targetUid, isOtherUser);
		videoUploadList.setExpireMillis(10 * 60 * 1000);

		listFragment.setRingList(isVideoFirst ? videoUploadList : ringUploadList);

		// Adding the fragment last ensures its adapter, arguments, header, scroll listener and
		// list are all set before it is attached.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.list_frag_layout, listFragment);
		ft.commit();
	}

	/**
	 * Reused Rect avoids an allocation on every scroll callback.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		private Rect visibleRect = new Rect();
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// The banner stays clear only while part of the scroll hint is on screen and the
			// header is still the first visible row. Once either fails, the banner darkens and
			// shows the name, plus the follow button for other users.
			if (scrollHintView.getGlobalVisibleRect(visibleRect) && firstVisibleItem <= 0) {
				// 标题栏不可见
				topBannerLayout.setBackgroundColor(Color.TRANSPARENT);
				topUserNameView.setVisibility(View.GONE);
				topFollowButton.setVisibility(View.GONE);
			} else {
				topBannerLayout.setBackgroundColor(Color.parseColor("#a0000000"));
				topUserNameView.setVisibility(View.VISIBLE);
				if (!isSelf) {
					topFollowButton.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log(LOG_TAG, "onDestroy");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views have no size until laid out. Gaining focus means layout has finished, so the
		// heights read here are real.
		if (hasFocus) {
			topBannerHeight = topBannerLayout.getHeight();
			userInfoHeight = userInfoLayout.getHeight();
		}
	}
}
