/*
 * Shows the comment page for one ring, identified by the "rid" extra, with a header holding the
 * target user and related sheets, a comment input, and a per-comment action menu. onCreate reads
 * the intent, starts asynchronous user-info and related-sheet requests, and attaches a
 * DDListFragment backed by a CommentList; the request callbacks post to ActivityHandler, which
 * updates the views through a weak reference. Sending a comment runs the onClick checks, then
 * postComment, which on success notifies comment observers. Three observers are registered in
 * onCreate and unregistered in onDestroy, and a newer instance of this page finishes the older
 * ones.
 */
package com.soldaren.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melnodex.duonewslib.image.ImageLoader;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.BindPhoneDialog;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.AdUtils;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.HttpClient2.JsonResultCallback;
import com.soldaren.util.HttpClient2.StringResultCallback;
import com.soldaren.util.ShareHelper;
import com.soldaren.util.SheetLauncher;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.MyEditText;
import com.soldaren.util.widget.RingStateView;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.event.ActivityEventListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;
import app.listener.ActivityListener;
import app.listener.CommentListener;
import app.listener.ListLoadListener;
import app.concern.CommentList;
import app.concern.RingList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles clicks for back, send, follow and avatar by view id in onClick; onSlideStart and
 * onSlideFinish are the swipe hooks from SlidingActivity.
 */
public class CommentActivity extends SlidingActivity implements View.OnClickListener {
	private static final String TAG = "CommentActivity";
	/**
	 * The hint doubles as a mode flag: onClick treats this exact hint as a new top-level comment
	 * and any other hint as a reply, focusCommentInput replaces it with a reply hint, and
	 * editFocusListener restores it when the input loses focus.
	 */
	private static final String DEFAULT_HINT = "说点什么...";

	/**
	 * Created in onCreate and set to null in onDestroy; network callbacks check it for null before
	 * posting, so responses that arrive after destroy are dropped.
	 */
	private ActivityHandler handler;

	private String ringId;
	private String targetUid;
	private String targetName;

	/**
	 * True only when the logged-in uid is non-empty and equals targetUid; it hides the avatar and
	 * follow button, makes a follow click do nothing, and shows the delete action on every
	 * comment.
	 */
	private boolean isSelfPage;
	/**
	 * Prevents overlapping follow and unfollow requests; each success and failure callback in
	 * toggleFollow clears it, including the follow path when the JSON cannot be parsed.
	 */
	private boolean isFollowRequesting;
	/**
	 * Set only by showUserInfo; postComment refuses to send while it is null, so a comment can
	 * only be sent after the user-info response has arrived, and its ddid goes into the request
	 * body.
	 */
	private UserData userData;
	/**
	 * The comment whose action menu was opened last; onClick uses it for a reply only when
	 * replyMessage is null.
	 */
	private CommentData selectedComment;
	/**
	 * Read from the intent when the page is opened from a followed-feed reply; opening the action
	 * menu clears it, so later replies target selectedComment.
	 */
	private MessageData replyMessage;
	private CommentList commentListData;
	private String ringUrl;
	private MessageDialog popupDialog;
	/**
	 * Stored in postComment before the request is sent, so onClick refuses an identical text
	 * whether or not that request succeeded.
	 */
	private String lastComment;    // 上一次提交的评论
	/**
	 * Kept in step with the input by commentTextWatcher; onClick ignores the send button silently
	 * while it is false.
	 */
	private boolean hasCommentText;
	/**
	 * toggleFollow compares the button text with this label: this text takes the follow path, and
	 * any other text, including the followed label set in onCreate, takes the unfollow path.
	 */
	private final String followLabel = "关注TA";
	private final String unfollowLabel = "取消关注";
	private final String followedLabel = "已关注";
	private boolean isScrolling;    // 关联歌单列表是否正在滚动

	private RingList recommendList;

	// ui
	private ImageView userIconView;
	private TextView userNameView;
	private TextView followButton;
	private TextView songNameView;
	private Button commitButton;
	private MyEditText commentEditText;
	private TextView noDataHintView;
	private RingStateView stateView;

	private RelatedSheetAdapter relatedSheetAdapter;
	private View relatedSheetView;    // 关联歌单 view
	private View sheetContainer;    // 歌单容器 view，用于控制歌单列表的隐显

	private DDListFragment commentListFragment;    // 评论列表 fragment

	/**
	 * Non-null only when enableSingleLoop switched the player to single loop; onDestroy restores
	 * this mode.
	 */
	private PlayerService.PlayMode savedPlayMode;

	/**
	 * Updated in onResume and onPause; the comment action menu opens only while this is true, so a
	 * page in the background does not show dialogs.
	 */
	private boolean isResumed;

	/**
	 * Hides the soft keyboard using the window token of the given view, with flags 0.
	 */
	public static void hideKeyboard(EditText v, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a finished activity alive; it
	 * is created in onCreate on the main thread, so its handling runs on that thread even when a
	 * network callback posts from elsewhere.
	 */
	private static final class ActivityHandler extends Handler {
		/**
		 * 弹出键盘，聚焦到评论框，设置回复人
		 */
		private static final int MSG_FOCUS_COMMENT = 1;

		/**
		 * 显示关联歌单信息
		 */
		private static final int MSG_SHOW_SHEETS = 2;

		/**
		 * 显示用户信息
		 */
		private static final int MSG_SHOW_USER = 3;

		private final WeakReference<CommentActivity> activityRef;

		private ActivityHandler(CommentActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommentActivity activity = activityRef.get();
			// The activity may already be collected when a delayed message arrives; the message is
			// dropped then.
			if (activity == null) {
				return;
			}

			int what = msg.what;
			if (what == MSG_FOCUS_COMMENT) {
				activity.focusCommentInput();
			}
			else if (what == MSG_SHOW_SHEETS) {
				// 显示相关歌单列表
				Object obj = msg.obj;
				// The element type is not checked at runtime; the only sender posts the ArrayList
				// built by UserDataParser.parseSheetList.
				if (obj instanceof List) {
					List<MideRexInfo> sheets = (List<MideRexInfo>) obj;
					activity.showRelatedSheets(sheets);
				}
			}
			else if (what == MSG_SHOW_USER) {
				// 显示用户信息
				Object obj = msg.obj;
				if (obj instanceof UserData) {
					activity.showUserInfo((UserData) obj);
				}
			}
		}
	}

	/**
	 * Every instance registers this; when a newly created instance notifies onActivityBound, each
	 * registered instance other than the new one finishes, so only the newest comment page stays
	 * open.
	 */
	private final ActivityEventListener activityObserver = new ActivityListener() {
		@Override
		public void onActivityBound(Activity activity) {
			finishOtherCommentActivity(activity);
		}
	};

	/**
	 * commentListData is assigned in onCreate before this observer is registered, so the id
	 * comparison below has a list to compare with.
	 */
	private final ListLoadListener listDataObserver = new ListLoadListener() {
		@Override
		public void onListLoaded(DDList list, int pageNum) {
			// 只处理当前评论列表的数据变化
			if (list.getListId().equals(commentListData.getListId())) {
				Logger.d(TAG, "onDataUpdate in, id:" + commentListData.getListId());
				// Only the first page matters: an empty first page shows the no-data hint and
				// opens the keyboard so the user can write the first comment.
				if (pageNum == 0) {
					if (list.size() == 0) {
						noDataHintView.setVisibility(View.VISIBLE);
						showKeyboard(commentEditText, CommentActivity.this);
					}
					else {
						noDataHintView.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	public CommentActivity() {
		super();
	}

	/**
	 * msg is the new text, rc and rcid are the replied comment's text and id, ruid is sent as
	 * "tuid", and rruid is sent as "ruid"; a top-level comment passes three empty strings and
	 * targetUid. Without user data it fails at once, and without login it opens the login screen
	 * and sends nothing.
	 */
	private void postComment(String msg, String rc, String rcid, String ruid, String rruid) {
		if (userData == null) {
			ToastUtils.show("发表失败");
			return;
		}

		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		if (!userInfo.isLogin()) {
			Intent loginIntent = new Intent(CommentActivity.this, UserLoginActivity.class);
			startActivity(loginIntent);
			return;
		}
		lastComment = msg;
		JSONObject jo = new JSONObject();
		try {
			jo.put("rid", ringId);
			jo.put("ruid", rruid);
			jo.put("uid", userInfo.getUid());
			jo.put("tuid", ruid);
			jo.put("ddid", userData.ddid);
			jo.put("tcid", rcid);
			jo.put("comment", msg);
			jo.put("tcomment", rc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "post comment json:" + jo.toString());

		// The input is cleared before the request, so the text is gone even if sending fails;
		// setText("") makes the watcher turn the button gray and clear hasCommentText, and
		// clearFocus makes the focus listener restore the default hint.
		hideKeyboard(commentEditText, CommentActivity.this);
		commentEditText.clearFocus();
		commentEditText.setText("");

		// The ring id goes into the query string as well as into the JSON body.
		HttpClient2.postAsync("comment",
				"&rid=" + ringId, jo, new StringResultCallback() {

					// Binds a phone number after the server answers "needphone"; on success only
					// the stored user info is updated, and the comment is not sent again.
					private void bindPhone(String phone) {
						HttpClient2.requestWithUserCallback("phonecert",
								"&phone=" + phone, new JsonResultCallback() {
									@Override
									public void onSuccess(String json) {
										UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
										userInfo.setBindedPhoneNum(phone);
										ModuleManager.getUserInfoManager().setUserInfo(userInfo);

										Logger.d(TAG, "绑定成功");
										ToastUtils.show("绑定成功，现在可以发布评论啦");
									}

									@Override
									public void onFailure(String errCode, String errMsg) {
										Logger.i(TAG, "绑定失败");
										ToastUtils.show("绑定失败, " + errMsg);
									}
								});
					}

					@Override
					public void onFailure(String code, String msg) {
						Logger.d(TAG, "commitcomment error");
						ToastUtils.show("发表失败");
					}

					@Override
					public void onSuccess(String json) {
						Logger.d(TAG, "commitcomment success, res:" + json);
						// parseCommitResult never returns null; a reply that cannot be parsed
						// gives a failed result with a fixed message.
						CommentResult result = parseCommitResult(json);
						if (result.isSuccess()) {
							ToastUtils.show("发表成功");
							// Every registered comment observer gets onCommentsCleared; this
							// class's own listener does nothing for that callback.
							ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_COMMENT, new ObserverCenter.ObserverCallback<CommentListener>() {
								@Override
								public void call() {
									observer.onCommentsCleared();
								}
							});
						}
						else {
							// parseCommitResult uses optString, so message is never null here; an
							// empty message shows an empty toast.
							if (result.message.equals("needphone")) {
								Logger.d(TAG, "需要验证手机号");
								BindPhoneDialog dialog = new BindPhoneDialog(CommentActivity.this,
										"", phoneNum -> bindPhone(phoneNum));
								dialog.show();
							}
							else {
								ToastUtils.show("" + result.message);
							}
						}
					}
				});
	}

	/**
	 * A logged-out user is sent to the login screen. The request parameters carry the url-encoded
	 * user name and avatar url alongside the target uid, and the in-flight guard is checked only
	 * after they are built.
	 */
	private void toggleFollow() {
		if (ModuleManager.getUserInfoManager().getUserInfo().isLogin()) {
			String buttonText = followButton.getText().toString();
			UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
			String param = "&tuid=" + targetUid + "&username=" + ValueUtils.urlEncode(userInfo.getUserName()) +
					"&headurl=" + ValueUtils.urlEncode(userInfo.getHeadPic());


			if (isFollowRequesting) {
				Logger.d(TAG, "isRequesting, return");
				return;
			}
			isFollowRequesting = true;

			// The follow path checks the result field itself because it uses a string callback: a
			// parsed result of "success" sets the unfollow label and records the uid as followed,
			// any other parsed result shows the server's message.
			if (followLabel.equals(buttonText)) {
				HttpClient2.requestWithUserCallback("follow", param, new StringResultCallback() {
					@Override
					public void onSuccess(String json) {
						try {
							Gson gson = new Gson();
							HttpJsonRes res = gson.fromJson(json, HttpJsonRes.class);
							if (res != null && "success".equals(res.getResult())) {
								followButton.setText(unfollowLabel);
								ToastUtils.show("关注成功");
								ModuleManager.getUserInfoManager().addFollowing(targetUid);
							}
							else if (res != null) {
								ToastUtils.show(res.getMsg());
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						isFollowRequesting = false;
					}

					@Override
					public void onFailure(String code, String msg) {
						ToastUtils.show("关注失败");
						isFollowRequesting = false;
					}
				});
			}
			else {
				HttpClient2.requestWithUserCallback("unfollow", param, new JsonResultCallback() {
					@Override
					public void onSuccess(String json) {
						// Reached only when the server's result is success; a refusal goes to
						// onFailure.
						followButton.setText(followLabel);
						ToastUtils.show("取消关注成功");
						isFollowRequesting = false;
						ModuleManager.getUserInfoManager().removeFollowing(targetUid);
					}

					@Override
					public void onFailure(String code, String msg) {
						ToastUtils.show("取消失败");
						isFollowRequesting = false;
					}
				});
			}
		}
		else {
			Intent loginIntent = new Intent(CommentActivity.this, UserLoginActivity.class);
			startActivity(loginIntent);
		}
	}

	/**
	 * Horizontal list of related sheets in the header; showRelatedSheetList creates a new instance
	 * each time sheets arrive.
	 */
	private static class RelatedSheetAdapter extends RecyclerView.Adapter<RelatedSheetAdapter.SheetViewHolder> {
		private Context context;
		private String ringId;

		private List<MideRexInfo> sheets;

		private RelatedSheetAdapter(@NonNull Context context, String ringId) {
			this.context = context;
			this.ringId = ringId;
		}

		private void setSheets(List<MideRexInfo> sheets) {
			this.sheets = sheets;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			// sheets is null until setSheets is called, so an empty adapter reports zero items.
			return sheets == null ? 0 : sheets.size();
		}

		@Override
		public void onBindViewHolder(@NonNull SheetViewHolder holder, int position) {
			// The range check guards against a position outside the current list; sheets is
			// non-null here because getItemCount returned more than zero.
			if (position >= 0 && position < sheets.size()) {
				MideRexInfo sheet = sheets.get(position);
				holder.bindSheet(sheet, context);
				holder.itemView.setOnClickListener(v -> openSheet(sheet, v));
			}
		}

		@NonNull
		@Override
		public SheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			int resId = R.layout.item_related_sheet_list;
			// attachToRoot is false because RecyclerView attaches item views itself.
			View viewItem = LayoutInflater.from(context).inflate(resId, parent, false);
			return new SheetViewHolder(viewItem);
		}

		/**
		 * Opens the sheet with the source "related" and this page's ring id, then logs the click
		 * with the same source.
		 */
		private void openSheet(@NonNull final MideRexInfo sheet, View v) {
			SheetLauncher.openSheetWithType(context, "related", sheet, ringId);
			UserActionLog.logClickSheet(sheet.getSheetId(), "related", "");
		}

		private static class SheetViewHolder extends RecyclerView.ViewHolder {
			private ImageView coverView;
			private TextView playCountView;
			private TextView titleView;

			private SheetViewHolder(@NonNull View itemView) {
				super(itemView);

				coverView = itemView.findViewById(R.id.coverImg);
				playCountView = itemView.findViewById(R.id.playCount);
				titleView = itemView.findViewById(R.id.sheetName);
			}

			/**
			 * The cover is loaded blurred with a 5dp radius converted to pixels; an empty url
			 * falls back to the default cover drawable.
			 */
			private void bindSheet(@NonNull MideRexInfo sheet, @NonNull Context context) {
				playCountView.setText(ValueUtils.formatCount(sheet.getPlayCount()));
				titleView.setText(sheet.getSheetTitle());

				String coverUrl = sheet.getCoverImg();
				if (!TextUtils.isEmpty(coverUrl)) {
					ImageLoader.loadUrlBlurred(context, coverUrl, coverView, CommonUtils.dp2px(5.0f));
				}
				else {
					ImageLoader.loadResourceBlurred(context, R.drawable.ic_ring_sheet_cover_default, coverView, CommonUtils.dp2px(5.0f));
				}
			}
		}

	}

	/**
	 * 加载相关彩铃歌单列表
	 *
	 * @param relevantSheet 对应彩铃的相关歌单，歌单之间通过‘|’分割
	 */
	private void loadRelatedSheets(String relevantSheet) {
		// Example: "12|abc||34|0" splits into "12", "abc", "", "34" and "0"; the empty part is
		// dropped, "abc" fails to parse and becomes 0, and values of 0 or less are skipped, so the
		// body is {"sheetIds":[12,34]}. When every part is unparseable the request is still sent,
		// with an empty array.
		if (TextUtils.isEmpty(relevantSheet)) {
			return;
		}
		List<String> idList = new ArrayList<>();
		for (String id : relevantSheet.split("\\|")) {
			if (!TextUtils.isEmpty(id)) {
				idList.add(id);
			}
		}
		if (idList.isEmpty()) {
			return;
		}

		JSONObject reqBody = new JSONObject();
		try {
			JSONArray sheetIds = new JSONArray();
			for (String id : idList) {
				long idLong;
				try {
					idLong = Long.parseLong(id);
				} catch (Exception e) {
					e.printStackTrace();
					idLong = 0;
				}

				if (idLong > 0) {
					sheetIds.put(idLong);
				}
			}
			reqBody.put("sheetIds", sheetIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.d(TAG, "getRelevantSheet: request body = " + reqBody.toString());

		HttpClient2.postAsyncInternal("getrelatedsheet", "", reqBody, new StringResultCallback() {
			@Override
			public void onSuccess(String json) {
				Logger.d(TAG, "getRelevantSheet : onSuccess - " + json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A missing resCode reads as -1; only 0 is accepted, and an empty list posts
					// nothing, so the header list stays hidden.
					int resCode = jsonObject.optInt("resCode", -1);
					if (resCode == 0) {
						JSONArray array = jsonObject.optJSONArray("list");
						ArrayList<MideRexInfo> sheets = UserDataParser.parseSheetList(array);
						if (!sheets.isEmpty() && handler != null) {
							Message message = Message.obtain();
							message.what = ActivityHandler.MSG_SHOW_SHEETS;
							message.obj = sheets;
							handler.sendMessage(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				// nothing
			}
		}, true);
	}

	/**
	 * Fields are read with optString, so a missing "result" is an empty string and counts as
	 * failure in isSuccess; a JSONException gives the fixed failed result.
	 */
	private CommentResult parseCommitResult(String json) {
		JSONTokener jsonParser = new JSONTokener(json);
		try {
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			if (jsonObj != null) {
				CommentResult result = new CommentResult();
				result.message = jsonObj.optString("msg");
				result.result = jsonObj.optString("result");
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new CommentResult("failed", "发表失败!");
	}

	/**
	 * 获取用户信息
	 */
	private void loadUserInfo(String targetUid, boolean isSelfPage) {
		// The success callback posts MSG_SHOW_USER when parsing works and otherwise reports an
		// analytics event; a request failure reports the target uid, or "null" when it is empty.
		HttpClient2.requestWithUserCallback("getuserinfo", "&tuid=" + targetUid, new StringResultCallback() {
			@Override
			public void onSuccess(String json) {
				Logger.d(TAG, "userinfo:" + json);
				final UserData userData = UserDataParser.parseUserData(json);
				if (userData != null && handler != null) {
					Message msg = Message.obtain();
					msg.obj = userData;
					msg.what = ActivityHandler.MSG_SHOW_USER;
					handler.sendMessage(msg);
				}
				else {
					Logger.d(TAG, "user 解析失败");
					MobclickAgent.onEvent(CommentActivity.this, "comment_get_user_info", "data parse fail");
				}

				// The focus message is queued after the user message on the same handler, so the
				// user info is shown before the input is focused.
				if (replyMessage != null && handler != null) {
					// 有待回复的消息时，聚焦评论框
					handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FOCUS_COMMENT, 20);
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.d(TAG, "user 信息获取失败");
				MobclickAgent.onEvent(CommentActivity.this, "comment_get_user_info", StringUtils.isEmpty(targetUid) ? "null" : targetUid);
			}
		});
	}

	/**
	 * userData is stored even when headUrl is null, which lets postComment proceed, but the name
	 * and avatar are only shown when headUrl is non-null.
	 */
	private void showUserInfo(UserData data) {
		userData = data;
		if (userData != null && userData.headUrl != null) {
			userNameView.setText(TextUtils.isEmpty(userData.userName) ? "" : userData.userName);
			ImageLoader.loadAvatar(CommentActivity.this, userData.headUrl, userIconView);
		}
	}

	/**
	 * An empty list changes nothing; otherwise the recycler is set up again with a new adapter
	 * before the sheets are bound.
	 */
	private void showRelatedSheets(@NonNull List<MideRexInfo> sheets) {
		if (!sheets.isEmpty()) {
			showRelatedSheetList();
			relatedSheetAdapter.setSheets(sheets);
		}
	}

	/**
	 * The reply hint uses the artist for "ring" feed items and the name otherwise; when neither
	 * replyMessage nor selectedComment is set the hint stays as it is. The input is then focused
	 * and the keyboard requested.
	 */
	private void focusCommentInput() {
		if (replyMessage != null) {
			// 设置hint
			String feedtype = replyMessage.feedtype;
			commentEditText.setHint("回复给:" + ("ring".equals(feedtype) ? replyMessage.artist : replyMessage.name));
		}
		else if (selectedComment != null) {
			commentEditText.setHint("回复给:" + selectedComment.name);
		}

		commentEditText.requestFocus();
		commentEditText.performClick();
		showKeyboard(commentEditText, CommentActivity.this);
	}

	@Override
	public void onSlideStart() {
		// nothing to do
	}

	/**
	 * The stored ids are joined by '|', and wrapping both sides in '|' matches whole ids only:
	 * with "12|345" stored, "34" gives "|12|345|", which does not contain "|34|".
	 */
	private boolean isComplained(final String cid) {
		String complainedIds =
				PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "complain_comment_list", "");
		return ("|" + complainedIds + "|").contains("|" + cid + "|");
	}

	/**
	 * Inflated against a throwaway ListView without attaching, so the header gets list-style
	 * layout params; the view is later handed to the fragment as its header, so the views found
	 * here exist before onCreate reads the intent.
	 */
	private void initRelatedSheetView() {
		relatedSheetView = LayoutInflater.from(this).inflate(R.layout.layout_related_sheet, new ListView(this), false);
		sheetContainer = relatedSheetView.findViewById(R.id.sheetContainer);
		songNameView = relatedSheetView.findViewById(R.id.tv_songname);
		stateView = relatedSheetView.findViewById(R.id.stateView);
	}

	/**
	 * 有新的评论页打开时，关闭当前评论页
	 *
	 * @param activity 新打开的 activity
	 */
	private void finishOtherCommentActivity(Activity activity) {
		// Only another CommentActivity triggers this; the current page finishes without a
		// transition animation.
		if (activity instanceof CommentActivity && activity != CommentActivity.this) {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Appends with '|' unless the stored list is empty: "" becomes "12", then "12" becomes
	 * "12|34", the format isComplained expects.
	 */
	private void saveComplainedComment(String cid) {
		String complainedIds =
				PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "complain_comment_list", "");
		if (!complainedIds.equals("")) {
			complainedIds += "|" + cid;
		}
		else {
			complainedIds = cid;
		}
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), "complain_comment_list", complainedIds);
	}

	/**
	 * In this class the deleted callback is the one that opens the per-comment action menu; the
	 * added, updated, cleared and liked callbacks do nothing.
	 */
	private CommentListener commentObserver = new CommentListener() {
		@Override
		public void onCommentAdded(CommentData commentData) {
		}

		@Override
		public void onCommentUpdated(CommentData commentData) {
		}

		@Override
		public void onCommentDeleted(CommentData commentData) {
			if (!isResumed) {
				return;
			}
			// Clearing replyMessage makes a later reply from this menu target selectedComment,
			// because onClick checks replyMessage first.
			replyMessage = null;
			selectedComment = commentData;
			UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
			View view =
					LayoutInflater.from(CommentActivity.this).inflate(R.layout.comment_click_choice, null, false);

			view.findViewById(R.id.answer_comment).setOnClickListener(v -> answerComment(v));
			// Lyric entries (islyric == 1) cannot be answered, and their delete labels switch to
			// the lyric wording below.
			if (commentData.islyric == 1) {
				view.findViewById(R.id.answer_comment).setVisibility(View.GONE);
			}

			view.findViewById(R.id.share_comment).setOnClickListener(v -> shareComment(commentData, v));

			View copyView = view.findViewById(R.id.copy_comment);
			copyView.setVisibility(View.VISIBLE);
			copyView.setOnClickListener(v -> copyComment(commentData, v));

			view.findViewById(R.id.complain).setOnClickListener(v -> complainComment(userInfo, commentData, v));

			// Delete is shown for the user's own comment, for any comment on the user's own page,
			// and for super users; otherwise it is hidden.
			View delView = view.findViewById(R.id.del_comment);
			if (commentData.islyric == 1) {
				((TextView) delView).setText("删除歌词");
			}
			// 如果是自己的评论、自己的帖子，或者用户有管理权限，就显示删除按钮
			if (userInfo.getUid().equals(commentData.uid) || isSelfPage || userInfo.isSuperUser()) {
				delView.setVisibility(View.VISIBLE);
				delView.setOnClickListener(v -> deleteComment(userInfo, commentData, v));
			}
			else {
				delView.setVisibility(View.GONE);    // 不是自己的评论和帖子，而且没有管理权限，就不显示删除按钮
			}

			// Blacklisting and deleting all of a user's comments are offered only to super users,
			// and only after the user data has loaded.
			if (userData != null && userInfo.isSuperUser()) {
				view.findViewById(R.id.blacklist).setOnClickListener(v -> confirmBlockUser(userInfo, commentData, v));
				TextView deleteAllCommentView = view.findViewById(R.id.del_all_comment);
				if (commentData.islyric == 1) {
					deleteAllCommentView.setText("删除该用户所有歌词");
				}
				view.findViewById(R.id.del_all_comment).setOnClickListener(v -> confirmDeleteAllComments(userInfo,
						commentData, v));
			}
			else {
				view.findViewById(R.id.blacklist).setVisibility(View.GONE);
				view.findViewById(R.id.del_all_comment).setVisibility(View.GONE);
			}

			// Kept in a field so each action can dismiss the menu before doing its work.
			popupDialog = new MessageDialog.DialogBuilder(CommentActivity.this).setView(view).create();
			popupDialog.show();
		}

		/**
		 * 复制评论
		 */
		private void copyComment(CommentData commentData, View v) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			// Honeycomb and later use android.content.ClipboardManager; older releases use the
			// android.text variant; both copy the comment text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(commentData.comment);
			}
			else {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context
						.CLIPBOARD_SERVICE);
				cmb.setText(commentData.comment);
			}
			commentEditText.setTextInClipborad(commentData.comment);
			ToastUtils.show("已复制到剪贴板");
		}

		/**
		 * 举报评论
		 */
		private void complainComment(UserInfo userInfo, CommentData commentData, View v) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			if (!userInfo.isLogin()) {
				startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
				return;
			}

			// The complained list is kept only on this device and is saved only after the server
			// accepts the complaint, so a failed complaint can be retried.
			if (isComplained(commentData.cid)) {
				ToastUtils.show("已经举报过啦");
				return;
			}

			HttpClient2.requestWithUserCallback("complain",
					"&cid=" + commentData.cid + (commentData.islyric == 1 ? "&from=lyric" : ""),
					new StringResultCallback() {
						@Override
						public void onSuccess(String json) {
							Logger.d(TAG, "complaint success, res:" + json);
							ToastUtils.show("举报成功");
							saveComplainedComment(commentData.cid);
						}

						@Override
						public void onFailure(String code, String msg) {
							Logger.d(TAG, "complaint errror");
							ToastUtils.show("举报失败");
						}
					});
		}

		/**
		 * 删除评论
		 */
		private void deleteComment(UserInfo userInfo, CommentData commentData, View v) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			if (!userInfo.isLogin()) {
				startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
				return;
			}
			// Super users add "&superuser=1"; lyric entries add "&from=lyric", which the other
			// moderation requests append as well.
			String superUserStr = userInfo.isSuperUser() ? ("&superuser=1") : "";

			HttpClient2.requestWithUserCallback("delcomment",
					"&rid=" + ringId + "&cid=" + commentData.cid + superUserStr + (commentData.islyric == 1 ?
							"&from=lyric" : ""),
					new StringResultCallback() {
						@Override
						public void onSuccess(String json) {
							Logger.d(TAG, "del comment:" + json);
							ToastUtils.show("删除成功");
						}

						@Override
						public void onFailure(String code, String msg) {
							Logger.d(TAG, "del comment error");
							ToastUtils.show("删除失败");
						}
					});
		}

		/**
		 * 拉入黑名单的弹窗
		 */
		private void confirmBlockUser(UserInfo userInfo, CommentData commentData, View v) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			if (!userInfo.isLogin()) {
				startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
				return;
			}
			// The action runs only from the positive button; the negative button just dismisses
			// the dialog.
			DialogInterface.OnClickListener negListener =
					(dialog, which) -> {
						// 取消，什么都不做就是
						dialog.dismiss();
					};

			DialogInterface.OnClickListener posListener =
					(dialog, which) -> blockUser(commentData, dialog, which);

			new AlertDialog.Builder(CommentActivity.this)
					.setMessage("确定屏蔽该用户发言？")
					.setNegativeButton("再想想", negListener)
					.setPositiveButton("确定", posListener)
					.show();
		}

		/**
		 * 拉黑用户
		 */
		private void blockUser(CommentData commentData, DialogInterface dialog, int which) {
			// The blacklisted user is the comment's author, sent as "tuid" together with the ring
			// id.
			HttpClient2.requestWithUserCallback("blacklist",
					"&rid=" + ringId + "&tuid=" + commentData.uid + (commentData.islyric == 1 ? "&from=lyric" : ""),
					new StringResultCallback() {
						@Override
						public void onSuccess(String json) {
							Logger.d(TAG, "blacklist user:" + json);
							ToastUtils.show("操作成功");
						}

						@Override
						public void onFailure(String code, String msg) {
							Logger.d(TAG, "blacklist user error");
							ToastUtils.show("操作失败");
						}
					});
		}

		/**
		 * 删除该用户所有评论的弹窗提醒
		 */
		private void confirmDeleteAllComments(UserInfo userInfo, CommentData commentData, View v) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			if (!userInfo.isLogin()) {
				startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
				return;
			}
			DialogInterface.OnClickListener negListener =
					(dialog, which) -> {
						// 取消，什么都不做就是
						dialog.dismiss();
					};

			DialogInterface.OnClickListener posListener =
					(dialog, which) -> deleteAllUserComments(commentData, dialog, which);

			new AlertDialog.Builder(CommentActivity.this)
					.setMessage("确定删除该用户所有" + (commentData.islyric == 1 ? "歌词？" : "评论？"))
					.setNegativeButton("再想想", negListener)
					.setPositiveButton("确定", posListener)
					.show();
		}

		/**
		 * 删除该用户所有评论
		 */
		private void deleteAllUserComments(CommentData commentData, DialogInterface dialog, int which) {
			// Sends the comment author's uid and the ring id; only the super-user menu reaches
			// this.
			HttpClient2.requestWithUserCallback("admindelcomment",
					"&rid=" + ringId + "&tuid=" + commentData.uid + (commentData.islyric == 1 ? "&from=lyric" : ""),
					new StringResultCallback() {
						@Override
						public void onSuccess(String json) {
							Logger.d(TAG, "del user all comment:" + json);
							ToastUtils.show("删除成功");
						}

						@Override
						public void onFailure(String code, String msg) {
							Logger.d(TAG, "del user all comment error");
							ToastUtils.show("删除失败");
						}
					});
		}


		@Override
		public void onCommentsCleared() {
		}

		@Override
		public void onCommentLiked(CommentData commentData) {
		}

		/**
		 * 回复评论
		 */
		private void answerComment(View v) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}

			// Focusing runs through the handler after 20ms, and because replyMessage was cleared
			// when the menu opened, the reply hint is built from selectedComment.
			if (handler != null) {
				handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FOCUS_COMMENT, 20);
			}
		}

		/**
		 * 分享评论
		 *
		 * @param commentData 评论数据
		 */
		private void shareComment(CommentData commentData, View v) {
			// Sharing runs only while popupDialog is non-null, which holds once the action menu
			// has been shown.
			if (popupDialog != null) {
				popupDialog.dismiss();
				ShareHelper.getInstance().showCommentShareBoard(CommentActivity.this, commentData, ringUrl, targetName);
			}
		}
	};

	/**
	 * 根据输入内容切换发表按钮的颜色和可用状态
	 */
	private TextWatcher commentTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any non-empty text, even whitespace, turns the button green; onClick rejects blank
			// text separately.
			if (s != null && s.length() > 0) {
				commitButton.setTextColor(getResources().getColor(R.color.text_green));
				hasCommentText = true;
			}
			else {
				commitButton.setTextColor(getResources().getColor(R.color.text_gray));
				hasCommentText = false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// nothing
		}
	};

	/**
	 * Once the input loses focus the hint returns to the default, so a following send is routed as
	 * a new comment even if selectedComment is still set.
	 */
	private View.OnFocusChangeListener editFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Logger.d(TAG, "EditText has focus:" + hasFocus);
			if (!hasFocus) {
				commentEditText.setHint(DEFAULT_HINT);
			}
		}
	};

	/**
	 * Each call adds a new adapter and another scroll listener to the same RecyclerView.
	 */
	private void showRelatedSheetList() {
		sheetContainer.setVisibility(View.VISIBLE);
		RecyclerView recyclerView = relatedSheetView.findViewById(R.id.recyclerView);
		recyclerView.setAdapter(relatedSheetAdapter = new RelatedSheetAdapter(this, ringId));
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// onSlideFinish reads this flag, so a horizontal scroll of the sheet list does not
				// also close the page.
				isScrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	/**
	 * Single loop is applied only when the player is playing this page's ring, judged by rid; the
	 * previous mode is saved for onDestroy.
	 */
	private void enableSingleLoop() {
		PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
		if (service != null) {
			RingData data = service.getCurrentRingData();
			if (data != null && !TextUtils.isEmpty(ringId) && ringId.equals(data.rid)) {
				savedPlayMode = service.getPlayMode();
				service.setPlayMode(PlayerService.PlayMode.one_circle);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back: {
				CommentActivity.hideKeyboard(commentEditText, CommentActivity.this);
				finish();
				break;
			}
			case R.id.btn_commit: {
				// The checks run in order: watcher flag, blank text, same as lastComment,
				// CommonUtils.isSimilarToRecent, then CommonUtils.tryAcquire with the current time
				// in milliseconds; the first to fail stops the send.
				if (!hasCommentText) {
					return;
				}

				String msg = commentEditText.getText().toString();
				if(StringUtils.isBlank(msg)) {
					ToastUtils.show("请留下您的评论再发表吧！");
					return;
				}

				if (msg.equals(lastComment)) {
					Logger.d(TAG, "相同的评论不能多次提交");
					ToastUtils.show("相同的评论不能多次提交哈！");
					return;
				}

				if (CommonUtils.isSimilarToRecent(msg)) {
					Logger.d(TAG, "相同的评论，计算字符偏移返回true");
					ToastUtils.show("相同的评论不能多次提交哈！");
					return;
				}

				long now = System.currentTimeMillis();
				if (!CommonUtils.tryAcquire(now)) {
					Logger.d(TAG, "两次评论间隔时间太短");
					ToastUtils.show("您提交评论太频繁了，请过一会儿再试试");
					return;
				}

				// Routing: the default hint sends a new comment with targetUid as "ruid";
				// otherwise replyMessage supplies all reply fields including its own ruid;
				// otherwise selectedComment is used with targetUid. With a reply hint and neither
				// set, nothing is sent.
				CharSequence hint = commentEditText.getHint();
				// 发表新评论
				if (hint.equals(DEFAULT_HINT)) {
					Logger.d(TAG, "发表新评论, msg:" + msg);
					postComment(msg, "", "", "", targetUid);
				}
				// 回复评论，分两种：1. 来自于我的关注 2. 直接回复评论
				else if (replyMessage != null) {
					// 来自于我的关注
					Logger.d(TAG, "回复评论, 来自我的关注， 回复：" + replyMessage.name + ", msg:" + msg);
					postComment(msg, replyMessage.comment, replyMessage.cid, replyMessage.uid, replyMessage.ruid);
				}
				else if (selectedComment != null) {
					Logger.d(TAG, "回复评论, 回复：" + selectedComment.name + ", msg:" + msg);
					postComment(msg, selectedComment.comment, selectedComment.cid,
							selectedComment.uid, targetUid);
				}
				break;
			}

			// The button is already hidden on the user's own page; this return also covers a click
			// that still reaches it.
			case R.id.followButton: {
				if (isSelfPage) {
					return;
				}
				toggleFollow();
				break;
			}

			case R.id.userIcon: {
				// 显示用户主页
				UserMainPageV2Activity.launchRing(CommentActivity.this, targetUid);
				break;
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Called before super.onCreate so no opening animation is shown.
		overridePendingTransition(0, 0);    // disable activity animator
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// White status bar; on Android M and later outside dark mode the status bar icons are
		// switched to dark so they stay visible.
		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
		// 浅色状态栏时使用深色字体
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isDarkMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		// Created before loadUserInfo and loadRelatedSheets run, so their callbacks find a handler
		// to post to.
		handler = new ActivityHandler(CommentActivity.this);

		findViewById(R.id.back).setOnClickListener(this);
		userNameView = findViewById(R.id.userName);
		commentEditText = findViewById(R.id.et_write_comment);
		userIconView = findViewById(R.id.userIcon);
		userIconView.setOnClickListener(this);
		followButton = findViewById(R.id.followButton);
		followButton.setOnClickListener(this);
		commentEditText.setOnFocusChangeListener(editFocusListener);
		commentEditText.addTextChangedListener(commentTextWatcher);
		commitButton = findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(this);
		noDataHintView = findViewById(R.id.tv_nodata_hint);
		// Must run before the intent is read, because stateView and songNameView are used there.
		initRelatedSheetView();

		// 获取参数
		Intent intent = getIntent();
		// Without an intent, no user or sheet request is made and the fragment starts with a
		// lyric-expandable value of false.
		boolean fromLyric = false;
		if (intent != null) {
			targetUid = intent.getStringExtra("tuid");
			targetName = intent.getStringExtra("name");
			ringId = intent.getStringExtra("rid");
			stateView.setTargetRingId(ringId);
			ringUrl = intent.getStringExtra("ringurl");
			fromLyric = intent.getBooleanExtra("fromlyric", false);

			// 从关注动态回复进来时，带有待回复的消息
			if ("feeds_replay".equals(intent.getStringExtra("from"))) {
				// Only the "feeds_replay" source carries a message to reply to; loadUserInfo then
				// focuses the input once user info arrives.
				replyMessage = (MessageData) intent.getParcelableExtra("current_comment");
			}

			String myUid = ModuleManager.getUserInfoManager().getUid();
			// An empty own uid, for example when logged out, never counts as the user's own page.
			isSelfPage = !StringUtils.isEmpty(myUid) && myUid.equals(targetUid);

			if (isSelfPage) {
				userIconView.setVisibility(View.GONE);
				followButton.setVisibility(View.GONE);
			}
			else {
				userIconView.setVisibility(View.VISIBLE);
				followButton.setVisibility(View.VISIBLE);
				String followUids = ModuleManager.getUserInfoManager().getUserInfo().getFollowings();
				// Uses the same '|'-wrapped whole-id match as isComplained to choose between the
				// followed label and the follow label.
				if (!TextUtils.isEmpty(followUids) && ("|" + followUids + "|").contains("|" + targetUid + "|")) {
					followButton.setText(followedLabel);
				}
				else {

					followButton.setText(followLabel);
				}
			}

			loadUserInfo(targetUid, isSelfPage);
			loadRelatedSheets(intent.getStringExtra("sheetIds"));
			songNameView.setText(targetName);
		}

		// The fragment is told to use the comment adapter, whether lyrics expand, and, when feed
		// ads are shown, to support them.
		commentListFragment = new DDListFragment();

		Bundle bundle = new Bundle();
		bundle.putString("adapter_type", "comment_list_adapter");
		bundle.putBoolean("lyric_expandable", fromLyric);
		if (AdUtils.isFeedAdShown()) {
			bundle.putBoolean("support_feed_ad", true);
		}
		commentListFragment.setArguments(bundle);
		// The related sheet view becomes the list header, so the sheets scroll together with the
		// comments.
		commentListFragment.setHeaderView(relatedSheetView);
		commentListFragment.setRingList(commentListData = new CommentList(ringId));

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.comment_layout, commentListFragment);
		transaction.commit();
		enableSingleLoop();
		// Observers are registered before the single-task notification, so this instance also
		// receives it and ignores itself in finishOtherCommentActivity.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_COMMENT, commentObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, activityObserver);
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, new ObserverCenter.ObserverCallback<ActivityListener>() {
			@Override
			public void call() {
				observer.onActivityBound(CommentActivity.this);
			}
		});
		// Paired with unregister in onDestroy.
		stateView.register();
	}

	@Override
	public void onSlideFinish() {
		// While the horizontal sheet list is scrolling, a finished slide is ignored so the page
		// stays open.
		if (!isScrolling) {
			CommentActivity.hideKeyboard(commentEditText, CommentActivity.this);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The play mode is restored only if enableSingleLoop changed it and the player service is
		// still available.
		if (savedPlayMode != null) {
			PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
			if (service != null) {
				service.setPlayMode(savedPlayMode);
			}
		}
		super.onDestroy();
		stateView.unregister();
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_COMMENT, commentObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, activityObserver);
		// Removing all queued messages and clearing the field drops pending focus and display
		// messages, and late network callbacks skip posting.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here so comment callbacks do not open the action menu while the page is in the
		// background.
		isResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/*隐藏软件盘，当软件盘处于会话状态时，点击虚拟键盘意外的地方，隐藏软件盘*/
		switch (event.getAction()) {
			// Activity.onTouchEvent only sees touches that no view consumed; such a touch hides
			// the keyboard of the focused view with HIDE_NOT_ALWAYS.
			case MotionEvent.ACTION_DOWN:
				if (CommentActivity.this.getCurrentFocus() != null
						&& CommentActivity.this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(CommentActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
		}

		return super.onTouchEvent(event);
	}

	public void showKeyboard(View v, Context context) {
		// The keyboard is requested only when the view actually took focus, with SHOW_IMPLICIT.
		if (v.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Holds the "result" and "msg" fields of a send reply; the no-argument constructor starts both
	 * as empty strings.
	 */
	private class CommentResult {
		String result;
		String message;

		public CommentResult() {
			result = "";
			message = "";
		}

		/**
		 * Only the exact string "success" counts; a missing or empty result is a failure.
		 */
		public boolean isSuccess() {
			return "success".equals(result);
		}

		public CommentResult(String res, String msg) {
			message = msg;
			result = res;
		}
	}
}
