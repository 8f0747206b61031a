/*
 * List adapter that shows user rows, each with a follow button. setData supplies a UserList and
 * its type, and setCurrentUid decides whether the list owner is the logged-in user. getView binds
 * each row from UserData and derives the button state from the logged-in user's followings string.
 * A button tap sends a follow or unfollow request, chosen by the button's current text. On success
 * it updates both the button and the local followings, so later binds stay consistent, and one
 * adapter-wide flag allows only one request at a time.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.UserData;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;

import app.concern.UserList;
import app.module.ModuleManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserListAdapter extends RingListAdapter {
	private static final String TAG = "UserListAdapter";
	private UserList list;
	private UserList.UserListType listType;
	private Context context;
	/**
	 * Shared by every row: it is true from the moment a request is sent until its callback runs,
	 * and taps in that time are ignored.
	 */
	private boolean requestPending;
	private String currentUid;
	/**
	 * True only when currentUid is non-null and equals the logged-in uid; getView reads it.
	 */
	private boolean isSelf;

	public UserListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		if (list != null) {
			// The row count is the list size, and 0 before setData is called.
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every text, visibility and click listener below is set again
			// on each bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_fans_follow, parent, false);
		}

		ImageView userHead = ViewUtils.findViewCached(convertView, R.id.user_head);
		TextView userName = ViewUtils.findViewCached(convertView, R.id.user_name);
		TextView userDes = ViewUtils.findViewCached(convertView, R.id.user_des);
		Button followBtn = ViewUtils.findViewCached(convertView, R.id.btn_follow);
		TextView tvDDIDAndFansNum = ViewUtils.findViewCached(convertView, R.id.ddid_fansnum);

		// Items are cast to UserData, so the list must hold only UserData entries.
		UserData userData = (UserData) list.get(position);

		ImageLoader.getInstance().displayImage(userData.headUrl, userHead, ImageOptions.getInstance().getFansHeadOptions());

		userName.setText(userData.userName);
		String ddidAndFans = "用户号:" + userData.ddid + "   粉丝:" + CommonUtils.formatPlayCount(userData.followerNum);
		tvDDIDAndFansNum.setText(ddidAndFans);
		userDes.setText(userData.intro);
		// Rows without an intro hide the description entirely with GONE instead of leaving a blank
		// line.
		if (!StringUtils.isEmpty(userData.intro)) {
			userDes.setVisibility(View.VISIBLE);
		} else {
			userDes.setVisibility(View.GONE);
		}
		final String uid = userData.uid;

		// Fans lists, and lists that belong to another user, take the button state from the local
		// follow list. The logged-in user's own list also takes the button state from the local
		// follow list.
		if (listType == UserList.UserListType.fans) {
			// Wrapping both sides in "|" makes the match work on whole ids only: followings
			// "12|345" becomes "|12|345|", which contains "|345|" but not "|34|".
			if (("|" + ModuleManager.getUserInfoManager().getUserInfo().getFollowings() + "|").contains("|" + userData.uid + "|")) {
				followBtn.setText("已关注");
				followBtn.setTextColor(context.getResources().getColor(R.color.text_gray2));
				followBtn.setBackgroundResource(R.drawable.btn_shape_bkg_stroke_grey);
			} else {
				followBtn.setText("关注");
				followBtn.setTextColor(context.getResources().getColor(R.color.text_green));
				followBtn.setBackgroundResource(R.drawable.btn_shape_bkg_stroke_green);
			}
		} else {
			// Both paths of this branch apply the same followings test as the fans branch, so in
			// the shown code the button state depends only on whether the uid is in the followings
			// string.
			if (isSelf && ("|" + ModuleManager.getUserInfoManager().getUserInfo().getFollowings() + "|").contains("|" + userData.uid + "|")) {
				followBtn.setText("已关注");
				followBtn.setTextColor(context.getResources().getColor(R.color.text_gray2));
				followBtn.setBackgroundResource(R.drawable.btn_shape_bkg_stroke_grey);
			} else {
				if (("|" + ModuleManager.getUserInfoManager().getUserInfo().getFollowings() + "|").contains("|" + userData.uid + "|")) {
					followBtn.setText("已关注");
					followBtn.setTextColor(context.getResources().getColor(R.color.text_gray2));
					followBtn.setBackgroundResource(R.drawable.btn_shape_bkg_stroke_grey);
				} else {
					followBtn.setText("关注");
					followBtn.setTextColor(context.getResources().getColor(R.color.text_green));
					followBtn.setBackgroundResource(R.drawable.btn_shape_bkg_stroke_green);
				}
			}
		}
		followBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Logged-out users are sent to the login screen, and no request is made.
				if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
					final Intent loginIntent = new Intent(context, UserLoginActivity.class);
					context.startActivity(loginIntent);
				} else {
					// The request type comes from the label: exactly "关注" sends follow, and any
					// other text, such as "已关注", sends unfollow.
					String follow = ((Button) v).getText().toString();
					ModuleManager.getUserInfoManager().getUid();
					// Checked after the login test, so taps by logged-out users never touch the
					// flag.
					if (requestPending) {
						return;
					}
					requestPending = true;

					if ("关注".equals(follow)) {
						// The target user is sent as a tuid query fragment; the callback updates
						// v, the button that was tapped.
						HttpClient2.requestWithUserCallback("follow", "&tuid=" + uid, new HttpClient2.StringResultCallback() {
							@Override
							public void onSuccess(String response) {
								try {
									HttpJsonRes result = (new Gson()).fromJson(response, HttpJsonRes.class);
									// A null parse result shows no toast, and a non-success result
									// shows the server's message.
									if (result != null && "success".equals(result.getResult())) {
										((Button) v).setText("已关注");
										((Button) v).setTextColor(context.getResources().getColor(R.color.text_gray2));
										((Button) v).setBackgroundResource(R.drawable.btn_shape_bkg_stroke_grey);
										ToastUtils.show("关注成功");
										// Recording the follow locally lets later getView calls
										// show this row as followed without a reload.
										ModuleManager.getUserInfoManager().addFollowing(uid);
									} else if (result != null) {
										ToastUtils.show(result.getMsg());
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								// Placed after the try/catch, so the flag is cleared even when the
								// response fails to parse.
								requestPending = false;
							}

							@Override
							public void onFailure(String errorCode, String errorMessage) {
								ToastUtils.show("关注失败");
								requestPending = false;
							}
						});
					} else {
						HttpClient2.requestWithUserCallback("unfollow", "&tuid=" + uid, new HttpClient2.StringResultCallback() {
							@Override
							public void onSuccess(String response) {
								try {
									HttpJsonRes result = (new Gson()).fromJson(response, HttpJsonRes.class);
									if (result.getResult().equals("success")) {
										((Button) v).setText("关注");
										((Button) v).setTextColor(context.getResources().getColor(R.color.text_green));
										((Button) v).setBackgroundResource(R.drawable.btn_shape_bkg_stroke_green);
										ToastUtils.show("取消关注成功");
										// Keeps the local followings in step with the server, so
										// rebinding shows the row as not followed.
										ModuleManager.getUserInfoManager().removeFollowing(uid);
									} else {
										ToastUtils.show(result.getMsg());
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								// Cleared after the try/catch, as in the follow path, so a parse
								// error does not block later taps.
								requestPending = false;
							}

							@Override
							public void onFailure(String errorCode, String errorMessage) {
								ToastUtils.show("取消失败");
								requestPending = false;
							}
						});
					}
				}
			}
		});

		return convertView;
	}

	@Override
	public void register() {

	}

	@Override
	public void unregister() {

	}

	@Override
	public void setData(DDList data) {
		this.list = (UserList) data;
		// listType is taken from the new list so that getView's branch matches it; no
		// notifyDataSetChanged call is made here.
		listType = list.getType();
	}

	@Override
	public void setLoading(boolean loading) {

	}

	public void setCurrentUid(String uid) {
		this.currentUid = uid;
		// For example, viewing one's own list sets isSelf to true, and a null or different uid
		// sets it to false.
		isSelf = (currentUid != null) && currentUid.equals(ModuleManager.getUserInfoManager().getUid());
	}
}
