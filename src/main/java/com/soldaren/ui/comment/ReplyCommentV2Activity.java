package com.soldaren.ui.comment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;

import app.concern.CommentList;
import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ListLoadListener;
import app.module.ModuleManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条评论的回复页：上方是这条评论，下方是它的回复列表，底部输入框回复这条评论或点中的一条回复。
 * 关闭时返回 "vote"（这条评论在本页被点了赞）和 "comment_count"（本页发出的回复数）。
 */
public class ReplyCommentV2Activity extends SwipeBackActivity {
	private static final String TAG = "ReplyCommentV2Activity";
	private static final String EXTRA_COMMENT = "reply_comment_data";

	private CommentData comment;
	private CommentList replies;
	private CommentReplyAdapter adapter;
	private LoadingView loadMoreView;
	private EditText inputText;
	private TextView replyCountText;
	/**
	 * 正在回复的那条回复，为 null 时回复评论本身。
	 */
	private CommentData replyTarget;
	private boolean voted;
	private int replyCount;
	private boolean sending;

	/**
	 * 评论经 RingDDApp 的 extra 交给本页，结果在 requestCode 的 onActivityResult 中返回。
	 */
	public static void start(Fragment fragment, CommentData comment, int requestCode) {
		if (fragment.getContext() == null || comment == null) {
			return;
		}
		RingDDApp.getInstance().putExtra(EXTRA_COMMENT, comment);
		fragment.startActivityForResult(new Intent(fragment.getContext(), ReplyCommentV2Activity.class), requestCode);
	}

	private ListLoadListener listObserver = new ListLoadListener() {
		@Override
		public void onListLoaded(DDList list, int result) {
			if (list != replies) {
				return;
			}
			if (result == 0) {
				if (replies.hasMoreData()) {
					loadMoreView.hideLoading();
				} else {
					loadMoreView.showNoMoreData();
				}
			} else {
				loadMoreView.showFailed();
			}
			adapter.notifyDataSetChanged();
		}
	};

	private boolean isUpvoted(CommentData data) {
		return ("|" + PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "upvote_comment_list", "") + "|").contains("|" + data.cid + "|");
	}

	/**
	 * 先在本地记下点赞再通知服务器，服务器的应答不影响结果。已经点过的返回 false。
	 */
	private boolean upvote(CommentData data) {
		if (isUpvoted(data)) {
			return false;
		}
		data.upvote++;
		String upvotedIds = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "upvote_comment_list", "");
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), "upvote_comment_list",
				upvotedIds.equals("") ? data.cid : upvotedIds + "|" + data.cid);
		HttpClient2.requestWithUserCallback("upvote",
				"&rid=" + data.rid + "&cid=" + data.cid + (data.islyric == 1 ? "&from=lyric" : ""),
				new HttpClient2.StringResultCallback() {
					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFailure(String code, String msg) {
					}
				});
		return true;
	}

	private String formatTime(String createTime) {
		try {
			return CommonUtils.formatChineseDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime));
		} catch (ParseException e) {
			return createTime;
		}
	}

	private void bindComment() {
		ImageView headView = findViewById(R.id.userHead);
		if (StringUtils.isEmpty(comment.head_url)) {
			headView.setImageResource(R.drawable.icon_fans_def_head);
		} else {
			ImageLoader.loadAvatar(this, comment.head_url, headView);
		}
		headView.setOnClickListener(v -> UserMainPageV2Activity.launchRing(this, comment.uid));
		((TextView) findViewById(R.id.userName)).setText(comment.name);
		((TextView) findViewById(R.id.commentTime)).setText(formatTime(comment.createtime));
		((TextView) findViewById(R.id.commentText)).setText(comment.comment);
		bindVote();
		findViewById(R.id.voteContainer).setOnClickListener(v -> {
			if (upvote(comment)) {
				voted = true;
				bindVote();
			}
		});
		findViewById(R.id.commentContainer).setOnClickListener(v -> setReplyTarget(null));
		updateReplyCount();
	}

	private void bindVote() {
		boolean upvoted = isUpvoted(comment);
		((ImageView) findViewById(R.id.voteSign)).setImageResource(upvoted ? R.drawable.icon_upvote_pressed : R.drawable.icon_upvote_normal);
		TextView voteNum = findViewById(R.id.voteNum);
		voteNum.setText(comment.upvote > 0 ? String.valueOf(comment.upvote) : "赞");
		voteNum.setTextColor(ContextCompat.getColor(this, upvoted ? R.color.text_green : R.color.text_gray));
	}

	private void updateReplyCount() {
		replyCountText.setText((comment.reply + replyCount) + "条回复");
	}

	private void setReplyTarget(CommentData target) {
		replyTarget = target;
		inputText.setHint("回复给:" + (target != null ? target.name : comment.name));
		inputText.requestFocus();
		CommonUtils.showKeyboard(inputText);
	}

	private void sendReply() {
		String content = inputText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.show("请输入回复内容");
			return;
		}
		final UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		if (!userInfo.isLogin()) {
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}
		if (sending) {
			return;
		}
		sending = true;
		final CommentData target = replyTarget != null ? replyTarget : comment;
		JSONObject jo = new JSONObject();
		try {
			jo.put("rid", comment.rid);
			jo.put("ruid", comment.uid);
			jo.put("uid", userInfo.getUid());
			jo.put("tuid", target.uid);
			jo.put("ddid", userInfo.getDDid());
			jo.put("tcid", target.cid);
			jo.put("comment", content);
			jo.put("tcomment", target.comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpClient2.postAsync("comment", "&rid=" + comment.rid + (comment.islyric == 1 ? "&from=lyric" : ""), jo,
				new HttpClient2.StringResultCallback() {
					@Override
					public void onSuccess(String json) {
						sending = false;
						String result = "";
						String msg = "";
						try {
							JSONObject res = new JSONObject(json);
							result = res.optString("result");
							msg = res.optString("msg");
						} catch (JSONException e) {
							Logger.e(TAG, "parse reply result failed");
						}
						if (!"success".equals(result)) {
							ToastUtils.show(StringUtils.isEmpty(msg) ? "发表失败" : msg);
							return;
						}
						ToastUtils.show("发表成功");
						CommentData reply = new CommentData();
						reply.rid = comment.rid;
						reply.uid = userInfo.getUid();
						reply.name = userInfo.getUserName();
						reply.head_url = userInfo.getHeadPic();
						reply.comment = content;
						reply.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
						reply.tcid = target.cid;
						reply.tuid = target.uid;
						reply.tname = target.name;
						reply.tcomment = target.comment;
						replies.insertComment(0, reply);
						adapter.notifyDataSetChanged();
						replyCount++;
						updateReplyCount();
						inputText.setText("");
						CommonUtils.hideKeyboard(inputText);
						replyTarget = null;
						inputText.setHint("回复给:" + comment.name);
					}

					@Override
					public void onFailure(String code, String msg) {
						sending = false;
						ToastUtils.show("发表失败");
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		comment = RingDDApp.getInstance().getExtra(EXTRA_COMMENT);
		if (comment == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_reply_comment);
		findViewById(R.id.back).setOnClickListener(v -> finish());
		replyCountText = findViewById(R.id.title);
		inputText = findViewById(R.id.et_reply);
		inputText.setHint("回复给:" + comment.name);
		findViewById(R.id.btn_send).setOnClickListener(v -> sendReply());
		bindComment();

		replies = new CommentList(comment.cid, CommentList.MODE_REPLY);
		replies.setExtra(comment.uid);
		adapter = new CommentReplyAdapter(replies);
		loadMoreView = new LoadingView(this);
		loadMoreView.setOnLoadMoreListener(() -> replies.retrieveData());
		adapter.setLoadMoreView(loadMoreView);
		adapter.setActionListener(new CommentReplyAdapter.CommentActionListener() {
			@Override
			public void onItemClick(CommentData data) {
				setReplyTarget(data);
			}

			@Override
			public boolean onItemLongClick(CommentData data) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					clipboard.setPrimaryClip(ClipData.newPlainText("comment", data.comment));
					ToastUtils.show("已复制");
				}
				return true;
			}

			@Override
			public void onVoteClick(CommentData data, int position) {
				if (upvote(data)) {
					adapter.notifyItemChanged(position);
				}
			}
		});
		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new ChatLayoutManager(this));
		recyclerView.setItemAnimator(null);
		recyclerView.setAdapter(adapter);

		ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listObserver);
		loadMoreView.loadMore();
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("vote", voted);
		data.putExtra("comment_count", replyCount);
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listObserver);
		super.onDestroy();
	}
}
