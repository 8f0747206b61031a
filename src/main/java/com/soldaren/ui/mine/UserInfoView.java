/*
 * Shows a user's profile page and handles its buttons for following, chat, fans and follow lists,
 * profile editing and, for super users, blocking. The constructor binds views and reads the target
 * uid from the launching intent, then starts a getuserinfo request. Network results reach
 * UserInfoHandler as messages and are applied by handleUserInfo and bindUserData. userData stays
 * null until that first response arrives, and most actions check it first. Follow state is kept in
 * the follow button's text, which toggleFollow reads to choose between following and unfollowing;
 * the requesting and radioLoading flags stop duplicate requests while one is in flight.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.chat.v2.RingChatV2Activity;
import com.soldaren.ui.user.UserInfoEditActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ConfirmDialogBuilder;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.LevelUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 负责用户信息界面的展示 控制和事件处理
 */

class UserInfoView implements View.OnClickListener {
	private static final String TAG = "UserInfoView";

	/**
	 * The text of followHintView doubles as follow state: toggleFollow sends "follow" only when it
	 * equals followText, and any other text, such as unfollowText or followedText, sends
	 * "unfollow".
	 */
	private static final String followText = "关注";
	private static final String unfollowText = "取消关注";
	private static final String followedText = "已关注";
	private static final String editProfileText = "编辑资料";
	private Activity activity;
	private CollapsingToolbarLayout toolbarLayout;
	private Button destroyButton;
	private TextView fansCountView;
	private TextView followCountView;
	private View locationLineView;
	private TextView locationView;
	private View starLineView;
	private TextView horoscopeView;
	private View verifyIconView;
	private ImageView chatImgView;
	private TextView nameView;
	private TextView idView;

	private ImageView headView;
	private TextView introView;
	private View followButton;
	private View addIcon;
	private TextView followHintView;
	private View chatButton;
	private Button sendLettersButton;
	private ImageView bkgView;
	private ImageView sexView;

	private Button topFollowButton;
	private TextView topNameView;

	private RelativeLayout infoLayout;

	private ImageView chatAnimView;
	private ImageView levelView;

	/**
	 * Uid of the profile being shown, taken from the "extra_key_tuid" intent extra and sent as
	 * tuid in every request.
	 */
	private String targetUid;
	/**
	 * True only when the logged-in uid is non-empty and equals targetUid; the follow buttons then
	 * open the profile editor instead.
	 */
	private boolean isSelf;
	/**
	 * Start from the intent extras and are replaced by the server counts in bindUserData; both are
	 * forwarded to FollowAndFansActivity.
	 */
	private int fansNum;
	private int followNum;
	/**
	 * Set while a follow or unfollow request is pending, so repeated taps are ignored until a
	 * callback clears it.
	 */
	private boolean requesting;

	private UserData userData;
	/**
	 * Cached after the first successful getRadioInfo, so later chat taps open the room without
	 * another request.
	 */
	private MideRexInfo radioInfo;

	/**
	 * Set while getRadioInfo is pending and cleared in handleRadioInfo, which is reached on
	 * success and failure alike.
	 */
	private boolean radioLoading;

	private UserInfoHandler handler;

	UserInfoView(Activity act) {
		this.activity = act;
		// The no-argument Handler binds to the looper of the constructing thread, so results are
		// applied there.
		handler = new UserInfoHandler(this);
		bindViews(activity);
	}

	/**
	 * Holds its owner only through a WeakReference, so queued messages do not keep the view and
	 * its Activity alive; a message that arrives after collection is dropped.
	 */
	private static class UserInfoHandler extends Handler {
		private static final int RADIO_INFO_WHAT = 1;
		private static final int USER_INFO_WHAT = 2;

		private final WeakReference<UserInfoView> ownerRef;

		@Override
		public void handleMessage(@NonNull Message msg) {
			UserInfoView view = ownerRef.get();
			if (view != null) {
				int what = msg.what;
				if (what == RADIO_INFO_WHAT) {
					view.handleRadioInfo(msg.obj);
				} else if (what == USER_INFO_WHAT) {
					view.handleUserInfo(msg.obj);
				}
			}
		}

		private UserInfoHandler(UserInfoView view) {
			ownerRef = new WeakReference<>(view);
		}
	}

	/**
	 * Clears radioLoading even when obj is null, so a failed lookup can be retried. The room opens
	 * only if the user data has loaded, because the author name and image are copied from it.
	 */
	private void handleRadioInfo(Object obj) {
		radioLoading = false;
		if (obj instanceof MideRexInfo && userData != null) {
			MideRexInfo info = (MideRexInfo) obj;
			info.setAuthorImg(userData.headUrl);
			info.setAuthorName(userData.userName);
			radioInfo = info;
			RingChatV2Activity.start(activity, info);
		}
	}

	/**
	 * A null result, from a failed request or a failed parse, is ignored, which leaves the
	 * intent-supplied counts and default views in place.
	 */
	private void handleUserInfo(Object obj) {
		if (obj instanceof UserData) {
			userData = (UserData) obj;
			bindUserData(userData);
		}
	}

	/**
	 * Only called from handleUserInfo, so ud and userData are the same object here. Optional
	 * fields, such as horoscope, area and intro, are shown only when non-empty, otherwise their
	 * views keep their layout defaults.
	 */
	private void bindUserData(UserData ud) {
		// Only bit 0 of verify is tested: verify = 3 gives 3 & 1 = 1 and shows the icon, verify =
		// 2 gives 0 and leaves it as is.
		if ((ud.verify & 1) != 0) {
			verifyIconView.setVisibility(View.VISIBLE);
		}
		if (!StringUtils.isEmpty(ud.horoscope)) {
			starLineView.setVisibility(View.VISIBLE);
			horoscopeView.setVisibility(View.VISIBLE);
			horoscopeView.setText(ud.horoscope);
		}
		if (!StringUtils.isEmpty(ud.area)) {
			locationView.setVisibility(View.VISIBLE);
			locationLineView.setVisibility(View.VISIBLE);
			locationView.setText(ud.area);
		}

		fansNum = ud.followerNum;
		followNum = ud.followingNum;
		Logger.log(TAG, "fansNum:" + fansNum + ", followNum:" + followNum);
		nameView.setText(ud.userName);
		topNameView.setText(userData.userName);
		// A negative count leaves the number from the intent extras on screen, though fansNum and
		// followNum above already hold the negative value.
		if (ud.followerNum >= 0) {
			fansCountView.setText(String.valueOf(ud.followerNum));
		}
		if (ud.followingNum >= 0) {
			followCountView.setText(String.valueOf(ud.followingNum));
		}
		// A room id makes the chat entry visible; openChat needs this roomId to look up the room.
		if (StringUtils.isEmpty(ud.roomId)) {
			chatButton.setVisibility(View.GONE);
		} else {
			chatButton.setVisibility(View.VISIBLE);
			// 更新动画
			Drawable dableAnim = chatAnimView.getDrawable();
			if (dableAnim instanceof AnimationDrawable) {
				AnimationDrawable anim = (AnimationDrawable) dableAnim;
				anim.start();
			}

			// 更新封面图
			if (StringUtils.isEmpty(ud.radioCover)) {
				// Resource id 0 clears any earlier cover image.
				chatImgView.setImageResource(0);
			} else {
				ImageLoader.loadUrlNoPlaceholder(activity,ud.radioCover,chatImgView);
			}
		}
		if (!StringUtils.isEmpty(ud.headUrl)) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ud.headUrl, headView, ImageOptions.getInstance().getUserHeadOptions());
		}
		if (!StringUtils.isEmpty(ud.ddid)) {
			idView.setText("多多ID: " + ud.ddid);
		} else {
			// INVISIBLE rather than GONE keeps the space the id line takes in the layout.
			idView.setVisibility(View.INVISIBLE);
		}
		if (!StringUtils.isEmpty(ud.bgurl)) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ud.bgurl, bkgView, ImageOptions.getInstance().getPlainOptions());
		} else {
			bkgView.setImageResource(R.drawable.main_page_bkg);
		}
		if (!StringUtils.isEmpty(ud.intro)) {
			introView.setText(ud.intro);
		}
		// Posted so it runs after layout, when getMeasuredHeight is valid; for example a measured
		// height of 600 px and a 72 px status bar give a height of 528.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			introView.post(new Runnable() {

				@Override
				public void run() {
					ViewGroup.LayoutParams params = toolbarLayout.getLayoutParams();
					final int statusBarHeight = CommonUtils.getStatusBarHeight(RingDDApp.getAppContext());
					params.height = toolbarLayout.getMeasuredHeight() - statusBarHeight;
					toolbarLayout.setLayoutParams(params);
				}
			});
		}

		// 更新性别标签
		if (!StringUtils.isEmpty(ud.sex)) {
			// An empty sex leaves the icon unchanged; a value other than the three known ones
			// hides it.
			switch (ud.sex) {
				case "男":
					sexView.setImageResource(R.drawable.icon_boy);
					break;
				case "女":
					sexView.setImageResource(R.drawable.icon_girl);
					break;
				case "保密":
					sexView.setImageResource(R.drawable.icon_sex_secket);
					break;
				default:
					sexView.setVisibility(View.GONE);
					break;
			}
		}

		int levelImgId = LevelUtils.getLevelIcon(ud.level);
		// A result of 0 or less means LevelUtils gave no icon for this level, so the badge is
		// hidden.
		if (levelImgId > 0) {
			levelView.setVisibility(View.VISIBLE);
			levelView.setImageResource(levelImgId);
		} else {
			levelView.setVisibility(View.GONE);
		}

		// The self-profile button state is set once in bindViews and is not touched here.
		if (!isSelf) {
			if (ud.followed) {
				followHintView.setText(followedText);
				followHintView.setTextColor(ContextCompat.getColor(activity, R.color.text_black));
				addIcon.setVisibility(View.GONE);
				followButton.setBackgroundResource(R.drawable.shape_radius_3_bkg_f5f5f5);
				topFollowButton.setText(followedText);
				sendLettersButton.setVisibility(View.VISIBLE);
			} else {
				followHintView.setText(followText);
				followButton.setBackgroundResource(R.drawable.shape_radius_3_bkg_fa3a70);
				followHintView.setTextColor(ContextCompat.getColor(activity, R.color.text_white));
				addIcon.setVisibility(View.VISIBLE);
				topFollowButton.setText(followText);
			}
		}

		// Depends on the logged-in user, not on the profile shown. illegal == 1 labels the button
		// for unblocking; any other value labels it for blocking.
		if (ModuleManager.getUserInfoManager().getUserInfo().isSuperUser()) {
			destroyButton.setVisibility(View.VISIBLE);
			if (ud.illegal == 1) {
				destroyButton.setText("解封用户");
			} else {
				destroyButton.setText("屏蔽用户");
			}
		} else {
			destroyButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Request code 1 is the one onActivityResult checks to apply the edited fields.
	 */
	private void openEditProfile() {
		if (userData != null) {
			Intent intent = new Intent(RingDDApp.getAppContext(), UserInfoEditActivity.class);
			activity.startActivityForResult(intent, 1);
		}
	}

	private void toggleFollow() {
		// Users who are not logged in are sent to the login screen and no request is made.
		if (ModuleManager.getUserInfoManager().getUserInfo().isLogin()) {
			String text = followHintView.getText().toString();
			UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
			String param = "&tuid=" + targetUid;
			param += "&username=" + ValueUtils.urlEncode(userInfo.getUserName());
			param += "&headurl=" + ValueUtils.urlEncode(userInfo.getHeadPic());

			// The guard sits after the parameters are built, so a blocked tap only costs the
			// string work.
			if (requesting) {
				Logger.log(TAG, "isRequesting, return");
				return;
			}
			requesting = true;
			if (followText.equals(text)) {
				// On success the button switches to unfollowText, so the next tap takes the
				// unfollow path.
				HttpClient2.requestWithUserCallback("follow", param, new HttpClient2.StringResultCallback() {
					@Override
					public void onSuccess(String requestUrl) {
						Gson gson = new Gson();
						try {
							HttpJsonRes jsonRes = gson.fromJson(requestUrl, HttpJsonRes.class);
							// Only a "success" result changes the UI and the local following list;
							// otherwise the server's message is shown.
							if (jsonRes.getResult().equals("success")) {
								followHintView.setText(unfollowText);
								followButton.setBackgroundResource(R.drawable.shape_radius_3_bkg_f5f5f5);
								addIcon.setVisibility(View.GONE);
								followHintView.setTextColor(ContextCompat.getColor(activity, R.color.text_black));
								topFollowButton.setText(unfollowText);
								sendLettersButton.setVisibility(View.VISIBLE);
								ToastUtils.show("关注成功");

								ModuleManager.getUserInfoManager().addFollowing(targetUid);
							} else {
								ToastUtils.show(jsonRes.getMsg());
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// Placed after the try/catch so a JsonSyntaxException still clears the
						// flag.
						requesting = false;
					}

					@Override
					public void onFailure(String requestUrl, String errcode) {
						requesting = false;
						ToastUtils.show("关注失败");
					}

				});
			} else {
				// Unfollow success is not checked against a result field; any onSuccess restores
				// the follow state.
				HttpClient2.requestWithUserCallback("unfollow", param, new HttpClient2.JsonResultCallback() {
					@Override
					public void onSuccess(String requestUrl) {
						followHintView.setText(followText);
						followHintView.setTextColor(ContextCompat.getColor(activity, R.color.text_white));
						followButton.setBackgroundResource(R.drawable.shape_radius_3_bkg_fa3a70);
						addIcon.setVisibility(View.VISIBLE);
						sendLettersButton.setVisibility(View.GONE);
						topFollowButton.setText(followText);
						ToastUtils.show("取消关注成功");

						ModuleManager.getUserInfoManager().removeFollowing(targetUid);
						requesting = false;
					}

					@Override
					public void onFailure(String requestUrl, String errcode) {
						ToastUtils.show("取消失败");
						requesting = false;
					}

				});
			}
		} else {
			Intent fstIntent = new Intent(activity, UserLoginActivity.class);
			activity.startActivity(fstIntent);
		}
	}

	/**
	 * Has three outcomes: reopen the cached room, ignore the tap while a lookup is pending, or
	 * start a getRadioInfo lookup for userData.roomId. Nothing happens before user data has loaded
	 * or when it has no room.
	 */
	private void openChat() {
		if (radioInfo != null) {
			RingChatV2Activity.start(activity, radioInfo);
		} else if (!radioLoading) {
			if (userData == null || StringUtils.isEmpty(userData.roomId)) {
				return;
			}
			radioLoading = true;
			String radioId = userData.roomId;

			HttpClient2.requestWithUserCallback("getRadioInfo", "&roomId=" + radioId, new HttpClient2.StringResultCallback() {
				@Override
				public void onSuccess(String url) {
					Logger.log(TAG, "onSuccess: " + url);
					try {
						JSONObject jobj = new JSONObject(url);
						// A missing resCode defaults to -1 and is treated like any non-zero code:
						// null is delivered.
						int resCode = jobj.optInt("resCode", -1);
						if (resCode == 0) {
							JSONObject radioObj = jobj.optJSONObject("radio");
							MideRexInfo info = UserDataParser.parseRadioInfo(radioObj);
							deliverRadioInfo(info);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached for a non-zero resCode and for any parse exception, so
					// handleRadioInfo always runs and clears radioLoading.
					deliverRadioInfo(null);
				}

				@Override
				public void onFailure(String url, String error) {
					deliverRadioInfo(null);
				}

				// Results go through the handler rather than straight to the views, so
				// clearCallbacks can discard them once the page is torn down.
				private void deliverRadioInfo(MideRexInfo info) {
					if (handler != null) {
						Message msg = handler.obtainMessage(UserInfoHandler.RADIO_INFO_WHAT);
						msg.obj = info;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	private void loadUserInfo(String userid) {
		// 根据userid，获取用户信息
		UserInfo selfInfo = ModuleManager.getUserInfoManager().getUserInfo();
		String params = "&tuid=" + userid;
		// Super users add superuser=1, which the request passes to the server for getuserinfo.
		if (selfInfo.isSuperUser()) {
			params += "&superuser=1";
		}
		HttpClient2.requestWithUserCallback("getuserinfo", params, new HttpClient2.StringResultCallback() {

			@Override
			public void onFailure(String requestUrl, String errmsg) {
				Logger.log(TAG, "user 信息获取失败");
				deliverUserInfo(null);
			}

			@Override
			public void onSuccess(String requestUrl) {
				Logger.log(TAG, "userinfo:" + requestUrl);
				// Parsing may give null, which handleUserInfo then ignores.
				UserData data = UserDataParser.parseUserData(requestUrl);
				deliverUserInfo(data);
			}

			private void deliverUserInfo(UserData data) {
				if (handler != null) {
					Message msg = handler.obtainMessage(UserInfoHandler.USER_INFO_WHAT);
					msg.obj = data;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Binds every view and click target before reading the intent, because the follow-button setup
	 * below and the later bindUserData call both use these fields.
	 */
	private void bindViews(Activity activity) {
		toolbarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.user_pager_collapsing_layout);
		activity.findViewById(R.id.tv_fans_hint).setOnClickListener(this);
		activity.findViewById(R.id.tv_follow_hint).setOnClickListener(this);
		activity.findViewById(R.id.fans_layout).setOnClickListener(this);
		activity.findViewById(R.id.follow_layout).setOnClickListener(this);
		chatAnimView = (ImageView) activity.findViewById(R.id.chat_anim);
		levelView = (ImageView) activity.findViewById(R.id.level_sig);
		// Starts hidden; bindUserData shows it only when LevelUtils gives an icon.
		levelView.setOnClickListener(view -> showLevelTip(view));
		levelView.setVisibility(View.GONE);
		locationLineView = activity.findViewById(R.id.locationLine);
		locationView = (TextView) activity.findViewById(R.id.location);
		starLineView = activity.findViewById(R.id.starLine);
		horoscopeView = (TextView) activity.findViewById(R.id.star);
		verifyIconView = activity.findViewById(R.id.verify_musician);
		chatImgView = (ImageView) activity.findViewById(R.id.chat_img);
		destroyButton = (Button) activity.findViewById(R.id.btn_destroy_user);
		destroyButton.setOnClickListener(this);
		fansCountView = (TextView) activity.findViewById(R.id.user_fans);
		fansCountView.setOnClickListener(this);
		followCountView = (TextView) activity.findViewById(R.id.user_follow);
		followCountView.setOnClickListener(this);
		nameView = (TextView) activity.findViewById(R.id.user_name);
		idView = (TextView) activity.findViewById(R.id.user_id);
		headView = (ImageView) activity.findViewById(R.id.user_head);
		introView = (TextView) activity.findViewById(R.id.tv_user_intro);
		followButton = activity.findViewById(R.id.btn_follow);
		addIcon = activity.findViewById(R.id.add_icon);
		followHintView = (TextView) activity.findViewById(R.id.btn_follow_hint);
		chatButton = activity.findViewById(R.id.btn_chat);
		chatButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		sendLettersButton = (Button) activity.findViewById(R.id.btn_send_letters);
		sendLettersButton.setOnClickListener(this);
		bkgView = (ImageView) activity.findViewById(R.id.iv_bkg);
		sexView = (ImageView) activity.findViewById(R.id.iv_sex);

		topFollowButton = (Button) activity.findViewById(R.id.btn_top_follow);
		topFollowButton.setOnClickListener(this);
		topNameView = (TextView) activity.findViewById(R.id.tv_top_username);
		infoLayout = (RelativeLayout) activity.findViewById(R.id.user_info_layout);

		Intent intent = activity.getIntent();
		if (intent != null) {
			targetUid = intent.getStringExtra("extra_key_tuid");
			String selfUid = ModuleManager.getUserInfoManager().getUid();
			if (!StringUtils.isEmpty(selfUid)) {
				if (selfUid.equals(targetUid)) {
					isSelf = true;
				}
			}
			// Started before the button defaults below are set; the result comes back as a handler
			// message, so those defaults are in place before bindUserData can override them.
			loadUserInfo(targetUid);
			if (isSelf) {
				followButton.setBackgroundResource(R.drawable.shape_radius_3_bkg_f5f5f5);
				followHintView.setTextColor(ContextCompat.getColor(activity, R.color.text_black));
				addIcon.setVisibility(View.GONE);
				followHintView.setText(editProfileText);
				topFollowButton.setBackgroundResource(R.drawable.btn_bkg_orange2);
				topFollowButton.setText(editProfileText);
				sendLettersButton.setVisibility(View.GONE);
			} else {
				followButton.setBackgroundResource(R.drawable.shape_radius_3_bkg_fa3a70);
				addIcon.setVisibility(View.VISIBLE);
				followHintView.setTextColor(ContextCompat.getColor(activity, R.color.text_white));
				followHintView.setText(followText);
				topFollowButton.setBackgroundResource(R.drawable.btn_bkg_wine_red);
				topFollowButton.setText(followText);
				sendLettersButton.setVisibility(View.GONE);
			}
			// Both extras default to 0, so the counters read "0" until the server response
			// arrives.
			fansNum = intent.getIntExtra("extra_key_fansNum", 0);
			followNum = intent.getIntExtra("extra_key_followNum", 0);
			fansCountView.setText(String.valueOf(fansNum));
			followCountView.setText(String.valueOf(followNum));
		}
	}

	private void showLevelTip(View view) {
		new ConfirmDialogBuilder(activity).setMessage("铃声多多等级由收听时长决定，时间越长等级越高，前台收听涨速更快。")
			.setPositiveListener(Dialog::cancel).show();
	}

	/**
	 * Matches the DialogInterface.OnClickListener signature so the confirm dialog's lambda can
	 * forward to it. On success illegal is set to 0, so the next tap on the block button shows the
	 * block dialog.
	 */
	private void recoverUser(DialogInterface dialog, int which) {
		final String params = "&tuid=" + targetUid;
		HttpClient2.requestWithUserCallback("recovery", params, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String requestUrl) {
				Logger.log(TAG, "recover user:" + requestUrl);
				ToastUtils.show("操作成功");
				if (userData != null) {
					userData.illegal = 0;
					destroyButton.setText("屏蔽用户");
				}
			}

			@Override
			public void onFailure(String requestUrl, String errmsg) {
				Logger.log(TAG, "recover user error");
				ToastUtils.show("操作失败");
			}
		});
	}

	/**
	 * destroyuser=1 is sent with the blacklist call. On success illegal becomes 1 and the label
	 * switches, so the next tap offers unblocking.
	 */
	private void blockUser(DialogInterface dialog, int which) {
		final String params = "&tuid=" + targetUid + "&destroyuser=1";
		HttpClient2.requestWithUserCallback("blacklist", params, new HttpClient2.StringResultCallback() {

			@Override
			public void onSuccess(String requestUrl) {
				Logger.log(TAG, "blacklist user:" + requestUrl);
				if (userData != null) {
					userData.illegal = 1;
					destroyButton.setText("解封用户");
				}
				ToastUtils.show("操作成功");
			}

			@Override
			public void onFailure(String requestUrl, String errmsg) {
				Logger.log(TAG, "blacklist user error");
				ToastUtils.show("操作失败");
			}
		});
	}

	/**
	 * Applies only the non-empty fields returned by UserInfoEditActivity under "new_user_data";
	 * empty fields keep what is on screen. The phone is stored on userData rather than shown.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				UserData newUserData = data.getParcelableExtra("new_user_data");
				if (!StringUtils.isEmpty(newUserData.userName)) {
					nameView.setText(newUserData.userName);
				}
				if (!StringUtils.isEmpty(newUserData.bgurl)) {
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(newUserData.bgurl, bkgView, ImageOptions.getInstance().getPlainOptions());
				}
				if (!StringUtils.isEmpty(newUserData.headUrl)) {
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(newUserData.headUrl, headView, ImageOptions.getInstance().getUserHeadOptions());
				}
				if (!StringUtils.isEmpty(newUserData.intro)) {
					introView.setText(newUserData.intro);
				}
				if (!StringUtils.isEmpty(newUserData.phone)) {
					userData.phone = newUserData.phone;
				}
				if (!StringUtils.isEmpty(newUserData.sex)) {
					switch (newUserData.sex) {
						case "男":
							sexView.setImageResource(R.drawable.icon_boy);
							break;
						case "女":
							sexView.setImageResource(R.drawable.icon_girl);
							break;
						case "保密":
							sexView.setImageResource(R.drawable.icon_sex_secket);
							break;
						default:
							sexView.setVisibility(View.GONE);
							break;
					}
				}
			}
		}
	}

	/**
	 * Removes every pending message, since a null token matches all, so network results arriving
	 * after teardown are not bound to views.
	 */
	void clearCallbacks() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_follow:
			case R.id.btn_top_follow:
				// The top and inline follow buttons share one handler: edit on one's own profile,
				// follow toggle otherwise.
				if (isSelf) {
					openEditProfile();
				} else {
					toggleFollow();
				}
				break;
			case R.id.btn_send_letters:
				// The username is added only once user data has loaded; tuid is always sent.
				Intent intent = new Intent(RingDDApp.getAppContext(), ChatActivity.class);
				intent.putExtra("tuid", targetUid);
				if (userData != null) {
					intent.putExtra("username", userData.userName);
				}
				activity.startActivity(intent);
				break;
			case R.id.fans_layout:
			case R.id.tv_fans_hint:
			case R.id.user_fans:
				// Both list screens receive the same extras and differ only in "type", "fans" or
				// "follow".
				Intent fansIntent = new Intent(RingDDApp.getAppContext(), FollowAndFansActivity.class);
				fansIntent.putExtra("type", "fans");
				fansIntent.putExtra("tuid", targetUid);
				fansIntent.putExtra("fansNum", fansNum);
				fansIntent.putExtra("followNum", followNum);
				activity.startActivity(fansIntent);
				break;
			case R.id.follow_layout:
			case R.id.tv_follow_hint:
			case R.id.user_follow:
				Intent followIntent = new Intent(RingDDApp.getAppContext(), FollowAndFansActivity.class);
				followIntent.putExtra("type", "follow");
				followIntent.putExtra("tuid", targetUid);
				followIntent.putExtra("fansNum", fansNum);
				followIntent.putExtra("followNum", followNum);
				activity.startActivity(followIntent);
				break;
			case R.id.btn_destroy_user:
				// Ignored until user data has loaded, because illegal decides which dialog to
				// show.
				if (userData != null) {
					if (userData.illegal == 1) {
						new AlertDialog.Builder(activity).setMessage("确定解封该用户？").setNegativeButton(
							"再想想",
							(dialogInterface, i) -> dialogInterface.dismiss()
						).setPositiveButton(
							"确定",
							(dialogInterface, i) -> recoverUser(dialogInterface, i)
						).show();
					} else {
						new AlertDialog.Builder(activity).setMessage("确定屏蔽该用户？ 屏蔽后，不能上传，不能评论").setNegativeButton(
							"再想想",
							(dialogInterface, i) -> dialogInterface.dismiss()
						).setPositiveButton(
							"确定",
							(dialogInterface, i) -> blockUser(dialogInterface, i)
						).show();
					}
				}
				break;
			case R.id.btn_chat:
				openChat();
				break;
			default:
				break;
		}
	}
}
