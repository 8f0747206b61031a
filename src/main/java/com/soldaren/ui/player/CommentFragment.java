/*
 * Shows and posts comments for the ring selected in the player. onRingChanged only parks the new
 * ring in pendingRingData. Once fragment and host are both visible (visibility change, start,
 * resume or a tap on the tip bar), the ring is copied into ringData and loadComments builds a
 * fresh CommentList for the adapter. Load results come back through listDataObserver, registered
 * between onViewCreated and onDestroyView, which drives the loading, error and footer views.
 * Posting, voting, reporting and moderation go through HttpClient2, and replyTarget plus the edit
 * text's hint carry reply mode between the adapter callbacks, CommentHandler and sendComment.
 */
package com.soldaren.ui.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.BindPhoneDialog;
import com.soldaren.ui.comment.ReplyCommentV2Activity;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ExpandableTextView;
import com.soldaren.ui.utils.TextViewFixTouchConsume;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ShareHelper;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.MyEditText;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CommonUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.CommentListener;
import app.listener.ListLoadListener;
import app.concern.CommentList;
import app.module.ModuleManager;
import common.core.base.adapter.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommentFragment extends NestedFragment {
	/**
	 * Passed as the last constructor argument to each CommentList this fragment builds in
	 * loadComments.
	 */
	private final int fragmentType = 1;

	/**
	 * What codes for CommentHandler: focus the input in reply mode, or bump the local reply count
	 * after a successful reply.
	 */
	private static final int MSG_FOCUS_REPLY = 1;
	private static final int MSG_REPLY_COUNT_INCREMENT = 2;
	/**
	 * Doubles as a mode flag: sendComment posts a top-level comment when the hint equals this
	 * string and a reply to replyTarget otherwise. focusListener restores it whenever the input
	 * loses focus, which ends reply mode.
	 */
	private static final String DEFAULT_HINT = "说点什么吧~";

	private TextView sendButton;
	private View loadingView;
	private View errorTipView;
	private TextView currentRingText;
	private View commentTipContainer;
	private View commentEditContainer;
	private MyEditText editText;
	private RecyclerView recyclerView;

	private LoadMoreView loadMoreView;

	private CommentAdapter adapter;
	private RingData ringData;
	/**
	 * Latest ring reported by onRingChanged; it becomes ringData only while the fragment is
	 * visible, and a reference comparison with ringData decides whether a reload is due.
	 */
	private RingData pendingRingData;
	private CommentList commentList;
	/**
	 * Comment being answered; set by the long-press action sheet or by a reply tap on a comment
	 * with no replies, read by CommentHandler and sendComment.
	 */
	private CommentData replyTarget;
	/**
	 * Comment opened in ReplyCommentV2Activity; onActivityResult writes the returned vote and
	 * reply counts into it.
	 */
	private CommentData pendingReplyComment;
	/**
	 * Long-press action sheet; each action dismisses it before doing its work.
	 */
	private MessageDialog actionDialog;
	/**
	 * Text of the last post attempt, set before the request goes out, so sendComment rejects the
	 * same text even if that post failed.
	 */
	private String lastComment;
	private Handler handler;
	/**
	 * Mirrors whether the input is non-empty; kept by textWatcher and checked first in
	 * sendComment.
	 */
	private boolean hasText;
	/**
	 * Receives every list-load broadcast. Operation 0 refreshes the rows and settles the footer;
	 * operation 1 shows the error tip or a footer failure; operation 3 marks the footer as having
	 * no more data. Other codes only hide the loading view.
	 */
	private final ListLoadListener listDataObserver = new ListLoadListener() {
		@Override
		public void onListLoaded(DDList list, int operation) {
			if(commentList == null) return;
			// Results for a list other than the current one are dropped, e.g. a page of the
			// previous ring arriving after the user switched rings.
			if (!list.getListId().equals(commentList.getListId())) {
				return;
			}
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			Logger.d(TAG, "onDataUpdate in, id:" + commentList.getListId());

			switch (operation) {
				case 0: {
					// An empty result skips the refresh; the adapter then reports zero rows, so no
					// footer shows either.
					if (list.size() != 0 && adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (loadMoreView != null) {
						loadMoreView.loadComplete();
						if (!list.hasMoreData()) {
							loadMoreView.noMoreData();
						}
					}
					break;
				}
				case 1: {
					// With nothing loaded yet the full error tip appears (a tap retries via
					// onRetryClick); with rows already shown only the footer reports the failure.
					if (list.size() == 0) {
						if (errorTipView != null) {
							errorTipView.setVisibility(View.VISIBLE);
						}
					} else {
						if (loadMoreView != null) {
							loadMoreView.loadFailed();
						}
					}
					break;
				}
				case 3: {
					if (loadMoreView != null) {
						loadMoreView.noMoreData();
					}
					break;
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_duo_player_comment;
	}

	@Override
	protected void initViews() {
		sendButton = (TextView) findView(R.id.sendButton);
		commentTipContainer = findView(R.id.commentTipContainer);
		commentEditContainer = findView(R.id.commentEditContainer);
		currentRingText = (TextView) findView(R.id.currentCommentRing);
		loadingView = findView(R.id.loadingView);
		editText = (MyEditText) findView(R.id.editText);
		editText.setOnFocusChangeListener(focusListener);
		errorTipView = findView(R.id.errorTip);
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		// Without an item animator, notifyDataSetChanged and notifyItemChanged redraw rows with no
		// change animation.
		recyclerView.setItemAnimator(null);

		// This single LoadMoreView is both the adapter's footer and the source of load-more events
		// wired in bindListeners, so it must exist before the adapter, whose constructor takes it.
		loadMoreView = new LoadingView(getContext());
		adapter = new CommentAdapter(loadMoreView);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		setScrollView(recyclerView);
		// Must run last: it dereferences the views, the adapter and loadMoreView created above.
		bindListeners();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one ReplyCommentV2Activity.start receives in bindListeners.
		// Counts are applied locally instead of reloading: "vote" true and "comment_count" 2 on a
		// comment with upvote 5 and reply 3 leave it at 6 and 5.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (data != null && adapter != null && pendingReplyComment != null) {
				boolean hasVoted = data.getBooleanExtra("vote", false);
				int replyCountIncrement = data.getIntExtra("comment_count", 0);
				if(!hasVoted && replyCountIncrement == 0) return;
				if (hasVoted) {
					pendingReplyComment.upvote++;
				}
				if (replyCountIncrement > 0) {
					pendingReplyComment.reply += replyCountIncrement;
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The handler is created with the view; onDestroyView removes its pending messages, so a
		// delayed focus message cannot reach views that are gone.
		handler = new CommentHandler(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the register call in onViewCreated, so list broadcasts reach this fragment
		// only while its views exist.
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
	}

	@Override
	public void onRingChanged(RingData ringData) {
		super.onRingChanged(ringData);
		// A ring with the same rid as the loaded one changes nothing, keeping the current list and
		// scroll position.
		if (ringData != null && ringData.rid != null && this.ringData != null && ringData.rid.equals(this.ringData.rid)) {
			return;
		}
		// 若界面不可见，则显示loading状态
		if (!visibleToUser || !hostVisible) {
			// Clears the adapter while hidden, so the old ring's comments are not what appears
			// when the fragment is next shown.
			showLoadingState();
		}
		// Nothing is loaded here; loading waits for onVisibilityChanged, onFragmentStart,
		// onFragmentResume or a tap on the tip bar.
		pendingRingData = ringData;
		// While visible, the list is not swapped automatically. The tip bar names this.ringData,
		// the ring still shown, and tapping it switches to pendingRingData.
		if (viewCreated && hostVisible && visibleToUser && this.ringData != null) {
			currentRingText.setText("评论铃声：" + this.ringData.name);
			commentTipContainer.setVisibility(View.VISIBLE);
		} else {
			commentTipContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		super.onVisibilityChanged(isVisible);
		// Loading needs both the host and this fragment visible; dataLoadEnabled further gates it.
		if (!hostVisible || !visibleToUser) return;
		if (dataLoadEnabled) {
			// Compares references: a reload happens only when onRingChanged has stored a different
			// object from the one already loaded.
			if (pendingRingData != null && pendingRingData != this.ringData) {
				this.ringData = pendingRingData;
				loadComments(ringData);
			}
		}
	}

	@Override
	protected void onFragmentStart() {
		super.onFragmentStart();
		if (dataLoadEnabled && visibleToUser && hostVisible) {
			if (pendingRingData != null && pendingRingData != ringData) {
				ringData = pendingRingData;
				loadComments(ringData);
			}
		}
	}

	@Override
	protected void onFragmentResume() {
		super.onFragmentResume();
		// Unlike onVisibilityChanged and onFragmentStart, this path checks only visibleToUser, not
		// hostVisible or dataLoadEnabled.
		if (pendingRingData != null && pendingRingData != ringData) {
			if (visibleToUser) {
				ringData = pendingRingData;
				loadComments(ringData);
			}
		}
	}

	private void showLoadingState() {
		// onRingChanged can call this before initViews has run, when loadingView, errorTipView and
		// adapter are still null.
		if (viewCreated) {
			loadingView.setVisibility(View.VISIBLE);
			errorTipView.setVisibility(View.GONE);
			adapter.setList(null);
		}
	}

	//------------------------------------comment process-------------------------------------

	private String getRingRid() {
		// An empty rid goes into the delete, blacklist and admin-delete query strings when no ring
		// is loaded.
		if (ringData != null) {
			return ringData.rid;
		}
		return "";
	}

	/**
	 * True only for a logged-in user whose non-empty uid equals the ring's uid; showCommentActions
	 * uses it to offer delete to the ring's owner.
	 */
	private boolean isOwnRing() {
		if (ringData == null) return false;
		String uid = ModuleManager.getUserInfoManager().getUid();
		return !StringUtils.isEmpty(uid) && uid.equals(ringData.uid);
	}

	/**
	 * Reported ids live in one pipe-separated preference. Padding both ends makes the match exact:
	 * stored "12|345" becomes "|12|345|", which contains "|345|" but not "|34|".
	 */
	private boolean isComplained(String cid) {
		String complainedIds = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "complain_comment_list", "");
		return ("|" + complainedIds + "|").contains("|" + cid + "|");
	}

	/**
	 * Adds the first id bare and later ids after a pipe, matching the format isComplained reads.
	 */
	private void saveComplainedId(String id) {
		String complainedIds = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "complain_comment_list", "");
		if (!complainedIds.equals("")) {
			complainedIds = complainedIds + "|" + id;
		} else {
			complainedIds = id;
		}
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), "complain_comment_list", complainedIds);
	}

	/**
	 * Each call replaces the list object; setList clears the expansion states, and results arrive
	 * via listDataObserver matched by list id. The tip bar is hidden since the list now matches
	 * ringData.
	 */
	private void loadComments(RingData ringData) {
		if (ringData == null) return;
		commentTipContainer.setVisibility(View.GONE);
		commentList = new CommentList(ringData.rid, false, false, fragmentType);
		adapter.setList(commentList);
		commentList.retrieveData();
	}

	/**
	 * For a top-level comment tcomment, tcid and tuid are empty; for a reply they carry the
	 * target's text, id and author. ruid is the ring's uid. A logged-out user is sent to login
	 * with the input left intact.
	 */
	private void postComment(String content, String tcomment, String tcid, String tuid, String ruid) {
		if (ringData == null) {
			ToastUtils.showShort("发表失败");
			return;
		}
		UserInfo loginUser = ModuleManager.getUserInfoManager().getUserInfo();
		if (!loginUser.isLogin()) {
			context.startActivity(new Intent(context, UserLoginActivity.class));
			return;
		}
		lastComment = content;
		JSONObject json = new JSONObject();
		try {
			json.put("rid", ringData.rid);
			json.put("ruid", ruid);
			json.put("uid", loginUser.getUid());
			json.put("tuid", tuid);
			json.put("ddid", ringData.ddid);
			json.put("tcid", tcid);
			json.put("comment", content);
			json.put("tcomment", tcomment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "post comment json:" + json.toString());
		// The input is cleared and unfocused before the request, so a failed post does not restore
		// the text.
		CommonUtils.hideKeyboard(editText);
		editText.clearFocus();
		editText.setText("");
		// The ring id travels both in the query string and in the JSON body.
		HttpClient2.postAsync("comment", "&rid=" + ringData.rid +
						"&isvideo=1",
				json, new HttpClient2.StringResultCallback() {
					@Override
					public void onSuccess(String res) {
						Logger.d(TAG, "commitcomment success, res:" + res);
						CommentResult result = parseResult(res);
						// Success notifies every OBSERVER_COMMENT observer via onCommentsCleared.
						// For a reply (non-empty tcid) it also posts MSG_REPLY_COUNT_INCREMENT, so
						// the handler bumps replyTarget's reply count.
						if (result.isSuccess()) {
							ToastUtils.showShort("发表成功");
							ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_COMMENT, new ObserverCenter.ObserverCallback<CommentListener>() {
								@Override
								public void call() {
									this.observer.onCommentsCleared();
								}
							});
							if (!StringUtils.isEmpty(tcid) && handler != null) {
								handler.sendEmptyMessage(MSG_REPLY_COUNT_INCREMENT);
							}
						} else {
							// A "needphone" message opens BindPhoneDialog; binding does not repost
							// the comment. Any other failure message is shown as is.
							if (result.msg.equals("needphone")) {
								Logger.d(TAG, "需要验证手机号");
								new BindPhoneDialog(context, "", phoneNum -> bindPhone(phoneNum)).show();
							} else {
								ToastUtils.showShort(result.msg + "");
							}
						}
					}

					// On success the phone number is stored in the current UserInfo and saved back
					// through setUserInfo.
					private void bindPhone(final String phone) {
						HttpClient2.requestWithUserCallback("phonecert",
								"&phone=" + phone +
										"&isvideo=1", new HttpClient2.StringResultCallback() {
									@Override
									public void onFailure(String errorCode, String errorMsg) {
										Logger.i(TAG, "绑定失败");
										ToastUtils.showShort("绑定失败, " + errorMsg);
									}

									@Override
									public void onSuccess(String res) {
										UserInfo loginUser = ModuleManager.getUserInfoManager().getUserInfo();
										loginUser.setBindedPhoneNum(phone);
										ModuleManager.getUserInfoManager().setUserInfo(loginUser);
										Logger.d(TAG, "绑定成功");
										ToastUtils.showShort("绑定成功，现在可以发布评论啦");
									}
								});
					}

					@Override
					public void onFailure(String statusCode, String msg) {
						Logger.d(TAG, "commitcomment error");
						ToastUtils.showShort("发表失败");
					}
				});
	}

	/**
	 * Reads "msg" and "result" with optString, which yields empty strings for missing keys.
	 * Unparseable JSON falls back to a failed result with a generic message.
	 */
	private CommentResult parseResult(String res) {
		JSONTokener jsonParser = new JSONTokener(res);
		JSONObject jsonObj;
		try {
			jsonObj = (JSONObject) jsonParser.nextValue();

			if (jsonObj != null) {
				CommentResult result = new CommentResult();
				result.msg = jsonObj.optString("msg");
				result.result = jsonObj.optString("result");
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new CommentResult("failed", "发表失败!");
	}

	/**
	 * isSuccess holds only when result is exactly "success". Both constructors set non-null
	 * fields, so msg.equals in postComment has a string to work on.
	 */
	private class CommentResult {
		String result;
		String msg;

		public CommentResult() {
			result = "";
			msg = "";
		}

		public CommentResult(String result, String msg) {
			this.msg = msg;
			this.result = result;
		}

		public boolean isSuccess() {
			return "success".equals(result);
		}
	}

	/**
	 * 自定义Handler，处理回复输入框的聚焦与回复数的更新
	 */
	private static class CommentHandler extends Handler {
		/**
		 * The weak reference keeps queued messages from holding the fragment; once it is
		 * collected, messages are ignored.
		 */
		private final WeakReference<CommentFragment> fragmentRef;

		private CommentHandler(CommentFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			CommentFragment fragment = fragmentRef.get();
			if (fragment != null) {
				switch (msg.what) {
					// Posted by onAnswerClick with a 20 ms delay. Sets the reply hint that
					// sendComment reads as reply mode, then focuses the input and opens the
					// keyboard.
					case MSG_FOCUS_REPLY: {
						if (fragment.replyTarget != null) {
							fragment.editText.setHint("回复给:" + fragment.replyTarget.name);
						}
						if (fragment.context != null) {
							fragment.editText.requestFocus();
							fragment.editText.performClick();
							CommonUtils.showKeyboard(fragment.editText);
						}
						break;
					}
					// After a successful reply, replyTarget's reply count goes up by one locally.
					// Clearing focus then restores DEFAULT_HINT through focusListener.
					case MSG_REPLY_COUNT_INCREMENT: {
						if (fragment.replyTarget != null && fragment.adapter != null) {
							fragment.replyTarget.reply++;
							fragment.adapter.notifyDataSetChanged();
							fragment.editText.clearFocus();
						}
						break;
					}
				}
			}
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the send button state and hasText in step with the input on every edit.
			if (s == null || s.length() <= 0) {
				sendButton.setEnabled(false);
				hasText = false;
			} else {
				sendButton.setEnabled(true);
				hasText = true;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Adopts the parked ring, tells DuoPlayerActivity about it when that is the host, then loads
	 * its comments.
	 */
	private void onCommentTipClick(View v) {
		ringData = pendingRingData;
		FragmentActivity activity = getActivity();
		if (activity instanceof DuoPlayerActivity) {
			((DuoPlayerActivity) activity).setCurrentRing(ringData, false);
		}
		loadComments(ringData);
	}

	private void onSendClick(View v) {
		sendComment();
	}

	private void onRetryClick(View v) {
		// Retries only when no fetch is running; reloadData restarts the list, and the outcome
		// comes back through listDataObserver.
		if (commentList != null && !commentList.isRetrieving()) {
			errorTipView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			commentList.reloadData();
		}
	}

	/**
	 * Called from the footer's load-more listener; skipped while a fetch is running, so the same
	 * page is not requested twice.
	 */
	private void onLoadMore() {
		if (commentList != null && !commentList.isRetrieving()) {
			commentList.retrieveData();
		}
	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Logger.d(TAG, "EditText has focus:" + hasFocus);
			// Losing focus ends reply mode by restoring the default hint.
			if (!hasFocus) {
				// 失去焦点时恢复默认提示
				editText.setHint(DEFAULT_HINT);
			}
		}
	};

	/**
	 * Checks run in order: empty input, same text as lastComment, CommonUtils.isRepeatedComment,
	 * then the minimum interval. The first failure shows a toast and stops.
	 */
	private void sendComment() {
		if (!hasText) {
			return;
		}
		String comment = editText.getText().toString();
		if (StringUtils.isEmpty(comment)) {
			ToastUtils.showShort("请留下您的评论再发表吧！");
			return;
		}
		if (comment.equals(lastComment)) {
			Logger.d(TAG, "相同的评论不能多次提交");
			ToastUtils.showShort("相同的评论不能多次提交哈！");
			return;
		}
		if (CommonUtils.isRepeatedComment(comment)) {
			Logger.d(TAG, "相同的评论，计算字符偏移返回true");
			ToastUtils.showShort("相同的评论不能多次提交哈！");
			return;
		}
		if (!CommonUtils.checkCommentInterval(System.currentTimeMillis())) {
			Logger.d(TAG, "两次评论间隔时间太短");
			ToastUtils.showShort("您提交评论太频繁了，请过一会儿再试试");
			return;
		}
		if (ringData != null) {
			CharSequence comment_hint = editText.getHint();
			// The hint picks the mode. If it is not the default and replyTarget is null, nothing
			// is sent and no toast shows.
			if (comment_hint.equals(DEFAULT_HINT)) {
				Logger.d(TAG, "发表新评论, msg:" + comment);
				postComment(comment, "", "", "", ringData.uid);
			} else if (replyTarget != null) {
				Logger.d(TAG, "回复评论, 回复：" + replyTarget.name + ", msg:" + comment);
				postComment(comment, replyTarget.comment, replyTarget.cid, replyTarget.uid, ringData.uid);
			}
		} else {
			ToastUtils.showShort("评论失败");
		}
	}

	// 清除输入框焦点并隐藏软键盘
	public void hideKeyboard() {
		if (editText != null) {
			editText.clearFocus();
			CommonUtils.hideKeyboard(editText);
		}
	}

	/**
	 * Focus is requested through the handler 20 ms later, after the dismiss call, rather than
	 * inside this click.
	 */
	private void onAnswerClick(View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		handler.sendEmptyMessageDelayed(MSG_FOCUS_REPLY, 20);
	}

	/**
	 * Sets replyTarget before any choice, even if the user then picks a non-reply action. Reply is
	 * hidden for lyric entries (islyric 1). Delete shows for the author, the ring owner or a super
	 * user; blacklist and delete-all show only for super users.
	 */
	private void showCommentActions(CommentData comment) {
		if (!visibleToUser || !hostVisible || ringData == null) return;
		replyTarget = comment;
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		View dlgView = LayoutInflater.from(context).inflate(R.layout.comment_click_choice, null, false);
		dlgView.findViewById(R.id.answer_comment).setOnClickListener(v -> onAnswerClick(v));
		if (comment.islyric == 1) {
			dlgView.findViewById(R.id.answer_comment).setVisibility(View.GONE);
		}

		dlgView.findViewById(R.id.share_comment).setOnClickListener(v -> shareComment(comment, v));

		View copyView = dlgView.findViewById(R.id.copy_comment);
		copyView.setVisibility(View.VISIBLE);
		copyView.setOnClickListener(v -> copyComment(comment, v));

		dlgView.findViewById(R.id.complain).setOnClickListener(v -> complainComment(userInfo, comment, v));

		View delCommentView = dlgView.findViewById(R.id.del_comment);
		if (comment.islyric == 1) {
			((TextView) delCommentView).setText("删除歌词");
		}
		if (userInfo.getUid().equals(comment.uid) || isOwnRing() || userInfo.isSuperUser()) {
			delCommentView.setVisibility(View.VISIBLE);
			delCommentView.setOnClickListener(v -> deleteComment(userInfo, comment, v));
		} else {
			delCommentView.setVisibility(View.GONE);
		}

		if (userInfo.isSuperUser()) {
			dlgView.findViewById(R.id.blacklist).setOnClickListener(v -> showBlacklistDialog(userInfo, comment, v));
			if (comment.islyric == 1) {
				((TextView) dlgView.findViewById(R.id.del_all_comment)).setText("删除该用户所有歌词");
			}
			dlgView.findViewById(R.id.del_all_comment).setOnClickListener(v -> showDeleteUserDialog(userInfo, comment, v));
		} else {
			dlgView.findViewById(R.id.blacklist).setVisibility(View.GONE);
			dlgView.findViewById(R.id.del_all_comment).setVisibility(View.GONE);
		}
		actionDialog = new MessageDialog.DialogBuilder(context).setContentView(dlgView).create();
		actionDialog.show();
	}

	private void shareComment(CommentData comment, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
			// Shares only when the action sheet exists; it passes the ring's video URL and name
			// alongside the comment.
			ShareHelper.getInstance().showCommentShareBoard(getActivity(), comment, ringData.getVideoUrl(), ringData.name);
		}
	}

	private void copyComment(CommentData comment, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		// The platform clipboard is picked by API level; the text is also passed to the input's
		// setTextInClipborad.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(comment.comment);
		} else {
			android.text.ClipboardManager clip =
					(android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(comment.comment);
		}
		editText.setTextInClipborad(comment.comment);
		ToastUtils.showShort("已复制到剪贴板");
	}

	private void complainComment(UserInfo userInfo, CommentData comment, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		if (!userInfo.isLogin()) {
			context.startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
		} else {
			// Repeat reports are blocked using locally saved ids; an id is saved only after the
			// server reports success.
			if (isComplained(comment.cid)) {
				ToastUtils.showShort("已经举报过啦");
				return;
			}
			HttpClient2.requestWithUserCallback("complain",
					"&cid=" + comment.cid +
							(comment.islyric == 1 ? "&from=lyric" : "&isvideo=1"), new HttpClient2.JsonResultCallback() {
						@Override
						public void onSuccess(String res) {
							Logger.d(TAG, "complaint success, res:" + res);
							ToastUtils.showShort("举报成功");
							saveComplainedId(comment.cid);
						}

						@Override
						public void onFailure(String errorCode, String errorMsg) {
							Logger.d(TAG, "complaint errror");
							ToastUtils.showShort("举报失败");
						}
					});
		}
	}

	private void deleteComment(UserInfo userInfo, CommentData comment, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		if (!userInfo.isLogin()) {
			context.startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
			return;
		}
		// Super users add superuser=1. Neither callback changes the shown list; only a toast
		// reports the result.
		String superParam = "";
		if (userInfo.isSuperUser()) {
			superParam = "&superuser=1";
		}
		HttpClient2.requestWithUserCallback("delcomment",
				"&rid=" + getRingRid() + "&cid=" + comment.cid + superParam +
						(comment.islyric == 1 ? "&from=lyric" : "&isvideo=1"), new HttpClient2.JsonResultCallback() {
					@Override
					public void onSuccess(String res) {
						Logger.d(TAG, "del comment:" + res);
						ToastUtils.showShort("删除成功");
					}

					@Override
					public void onFailure(String errorCode, String errorMsg) {
						Logger.d(TAG, "del comment error");
						ToastUtils.showShort("删除失败");
					}
				});
	}

	/**
	 * 屏蔽该用户发言
	 */
	private void showBlacklistDialog(UserInfo userInfo, CommentData comment, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		if (!userInfo.isLogin()) {
			context.startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage("确定屏蔽该用户发言？")
				.setNegativeButton("再想想", (dialog, which) -> dialog.dismiss())
				.setPositiveButton("确定", (dialog, which) -> blacklistUser(comment, dialog, which));
		builder.show();
	}

	/**
	 * Sends the ring id and the comment author's uid; lyric entries use from=lyric instead of
	 * isvideo=1.
	 */
	private void blacklistUser(CommentData comment, DialogInterface dialog, int which) {
		HttpClient2.requestWithUserCallback("blacklist",
				"&rid=" + getRingRid() + "&tuid=" + comment.uid + (comment.islyric == 1 ? "&from=lyric" : "&isvideo=1"),
				new HttpClient2.JsonResultCallback() {
					@Override
					public void onSuccess(String res) {
						Logger.d(TAG, "blacklist user:" + res);
						ToastUtils.showShort("操作成功");
					}

					@Override
					public void onFailure(String errorCode, String errorMsg) {
						Logger.d(TAG, "blacklist user error");
						ToastUtils.showShort("操作失败");
					}
				});
	}

	/**
	 * 删除该用户所有评论
	 */
	private void showDeleteUserDialog(UserInfo userInfo, CommentData comment, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		if (!userInfo.isLogin()) {
			context.startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage("确定删除该用户所有" + (comment.islyric == 1 ? "歌词？" : "评论？"))
				.setNegativeButton("再想想", (dialog, which) -> dialog.dismiss()
				)
				.setPositiveButton("确定", (dialog, which) -> deleteUserComments(comment, dialog, which));
		builder.show();
	}

	/**
	 * Removes all of the author's comments (or lyrics) on this ring after confirmation; as with
	 * single deletes, the shown list is left unchanged.
	 */
	private void deleteUserComments(CommentData comment, DialogInterface dialog, int which) {
		HttpClient2.requestWithUserCallback("admindelcomment",
				"&rid=" + getRingRid() + "&tuid=" + comment.uid +
						(comment.islyric == 1 ? "&from=lyric" : "&isvideo=1"), new HttpClient2.JsonResultCallback() {
					@Override
					public void onSuccess(String res) {
						Logger.d(TAG, "del user all comment:" + res);
						ToastUtils.showShort("删除成功");
					}

					@Override
					public void onFailure(String errorCode, String errorMsg) {
						Logger.d(TAG, "del user all comment error");
						ToastUtils.showShort("删除失败");
					}
				});
	}

	//----------------------------comment adapter-----------------------------
	private static class CommentAdapter extends RecyclerView.Adapter<BaseViewHolder> {
		/**
		 * Null until loadComments supplies a list; getItemCount and onBindViewHolder treat null as
		 * empty.
		 */
		CommentList list;
		/**
		 * View type of the footer row; comment rows keep the default type from
		 * super.getItemViewType.
		 */
		private final int footerType = 2;
		private LoadMoreView loadMoreView;
		/**
		 * Expanded or collapsed state per row position, one array for the comment text and one for
		 * the quoted target. setList clears both so states from an old list don't carry over.
		 */
		private SparseBooleanArray expandedStates = new SparseBooleanArray();
		private SparseBooleanArray tExpandedStates = new SparseBooleanArray();

		private CommentActionListener listener;

		public interface CommentActionListener {
			void onCommentLongClick(CommentData comment);

			void onCommentClick(CommentData comment);

			void onCommentReply(CommentData comment);
		}

		@Override
		public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
			// When scrolling stops with the last row fully visible, loadMore fires if the list has
			// more. With 20 comments plus footer, getItemCount is 21, so it fires at index 20.
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
					if (RecyclerView.SCROLL_STATE_IDLE == newState) {
						RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
						if (!(layoutManager instanceof LinearLayoutManager)
								|| ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition()
								!= getItemCount() - 1) {
							return;
						}
						if (loadMoreView != null && CommentAdapter.this.list != null) {
							if (CommentAdapter.this.list.hasMoreData()) {
								loadMoreView.loadMore();
							}
						}
					}
				}
			});
		}

		private CommentAdapter(@NonNull LoadMoreView loadMoreView) {
			this.loadMoreView = loadMoreView;
		}

		private void setList(CommentList list) {
			this.list = list;
			expandedStates.clear();
			tExpandedStates.clear();
			notifyDataSetChanged();
		}

		public void setActionListener(CommentActionListener listener) {
			this.listener = listener;
		}

		@Override
		@NonNull
		public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view;
			if (viewType == footerType) {
				// The one shared footer view is moved into a fresh FrameLayout. It is first
				// detached from any old parent, because addView throws if a child already has one.
				FrameLayout container = new FrameLayout(parent.getContext());
				container.setLayoutParams(new RecyclerView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				if (loadMoreView != null) {
					View child = loadMoreView.getView();
					ViewGroup parentView = (ViewGroup) child.getParent();
					if (parentView != null) {
						parentView.removeView(child);
					}
					container.addView(child);
				}
				view = container;
			} else {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_duo_player_comment, parent, false);
			}
			return new BaseViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
			// The footer sits at position list.size(), so this guard also leaves its holder
			// unbound.
			if (list == null || position < 0 || position >= list.size()) {
				return;
			}
			CommentData comment = (CommentData) list.get(position);
			String formatTime = formatTime(comment);
			final boolean upvoted = isUpvoted(comment);
			// The reply label reads "回复" at zero, otherwise the count plus "条回复". At zero votes
			// the count text is blank and tvZan shows instead.
			holder
					.setText(R.id.userName, comment.name)
					.setText(R.id.createTime, formatTime)
					.setText(R.id.replay, comment.reply == 0 ? "回复" : comment.reply + "条回复")
					.setImageResource(R.id.tvUpVote, upvoted ? R.drawable.icon_upvote_pressed:R.drawable.ic_duo_player_vote_normal)
					.setTextColor(R.id.voteNum, upvoted ? ContextCompat.getColor(holder.getContext(), R.color.text_green) : Color.parseColor("#CCFFFFFF"))
					.setVisibility(R.id.tvZan, comment.upvote > 0 ? View.GONE : View.VISIBLE)
					.setText(R.id.voteNum, comment.upvote > 0 ? String.valueOf(comment.upvote) : "")
					.setOnClickListener(R.id.userHead, v -> UserMainPageV2Activity.launchRing(holder.getContext(), comment.uid))
					.setOnClickListener(R.id.voteLayout, v -> onVoteClick(comment, position, v))
					.setOnItemClickListener(v -> onContentClick(comment, v))
					.setOnItemLongClickListener(v -> onContentLongClick(comment, v))
					.setOnClickListener(R.id.replay, v -> onReplyClick(comment, v));

			ImageView headImg = (ImageView) holder.getView(R.id.userHead);
			if (StringUtils.isEmpty(comment.head_url)) {
				headImg.setImageResource(R.drawable.icon_fans_def_head);
			} else {
				ImageLoader.loadAvatar(holder.getContext(), comment.head_url, headImg);
			}

			bindExpandText(holder, comment, position);

			if (!StringUtils.isEmpty(comment.catetoryHint)) {
				holder.setText(R.id.commentCategory, comment.catetoryHint)
						.setVisibility(R.id.commentCategory, View.VISIBLE);
			} else {
				holder.setVisibility(R.id.commentCategory, View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			// One extra row holds the footer; a null or empty list shows no rows at all, footer
			// included.
			if (list != null && list.size() != 0) {
				return loadMoreView == null ? this.list.size() : list.size() + 1;
			}
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			if (list != null && list.size() > 0) {
				if (list.size() == position && loadMoreView != null) {
					return footerType;
				}
			}
			return super.getItemViewType(position);
		}

		private void bindExpandText(@NonNull final BaseViewHolder holder, final CommentData comment, final int position) {
			ExpandableTextView expandableTextView = (ExpandableTextView) holder.getView(R.id.commentExpandTextView);
			TextView commentTextView = expandableTextView.getTextView();
			ExpandableTextView tExpandableTextView = (ExpandableTextView) holder.getView(R.id.tCommentExpandTextView);
			TextView tCommentTextView = tExpandableTextView.getTextView();
			if (StringUtils.isEmpty(comment.tcid)) {
				expandableTextView.setText(comment.comment, expandedStates, position);
				tExpandableTextView.setVisibility(View.GONE);
			} else {
				commentTextView.setMovementMethod(TextViewFixTouchConsume.LinkMovementProvider.getInstance());
				commentTextView.setFocusable(false);
				tCommentTextView.setMovementMethod(TextViewFixTouchConsume.LinkMovementProvider.getInstance());
				tCommentTextView.setFocusable(false);
				SpannableString tSpannbleString = new SpannableString("@" + comment.tname + ":" + comment.tcomment);
				final int color = holder.getContext().getResources().getColor(R.color.text_blue);
				tSpannbleString.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(color);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						UserMainPageV2Activity.launchRing(holder.getContext(), comment.tuid);
					}
				}, 0, ("@" + comment.tname).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				tExpandableTextView.setText(tSpannbleString, tExpandedStates, position);
				tExpandableTextView.setVisibility(View.VISIBLE);
				expandableTextView.setText(comment.comment);
			}
		}

		private void onContentClick(CommentData comment, View v) {
			if (listener != null) {
				listener.onCommentClick(comment);
			}
		}

		/**
		 * Returns true to consume the long press, so the row's click does not also fire.
		 */
		private boolean onContentLongClick(CommentData comment, View v) {
			if (listener != null) {
				listener.onCommentLongClick(comment);
			}
			return true;
		}

		private void onReplyClick(CommentData comment, View v) {
			if (listener != null) {
				listener.onCommentReply(comment);
			}
		}

		/**
		 * Only a newly accepted vote redraws the row, using the position captured at bind time.
		 */
		private void onVoteClick(CommentData comment, int position, View v) {
			if (upvote(comment)) {
				notifyItemChanged(position);
			}
		}

		/**
		 * Same pipe-padded exact match as isComplained, over the voted-comment preference.
		 */
		private boolean isUpvoted(CommentData comment) {
			return ("|" + PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "upvote_comment_list", "") + "|")
					.contains("|" + comment.cid + "|");
		}

		/**
		 * Refuses a second vote on a comment. The count and saved id change before the request;
		 * both callbacks are empty, so local state stays as set whatever the server answers.
		 */
		private boolean upvote(CommentData comment) {
			if (isUpvoted(comment)) {
				return false;
			}
			comment.upvote++;
			saveUpvote(comment);
			HttpClient2.requestWithUserCallback("upvote",
					"&rid=" + comment.rid + "&cid=" + comment.cid +
					(comment.islyric == 1 ? "&from=lyric" : ""),
					new HttpClient2.JsonResultCallback() {
				@Override
				public void onSuccess(String response) {
				}

				@Override
				public void onFailure(String errorCode, String errorMsg) {
				}
			});
			return true;
		}

		/**
		 * Writes the id in the pipe format isUpvoted reads.
		 */
		private void saveUpvote(CommentData comment) {
			String upvotedIds = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "upvote_comment_list", "");
			if (!upvotedIds.equals("")) {
				upvotedIds = upvotedIds + "|" + comment.cid;
			} else {
				upvotedIds = comment.cid;
			}
			PrefsUtils.putStringPref(RingDDApp.getAppContext(), "upvote_comment_list", upvotedIds);
		}

		/**
		 * Parses createtime as "yyyy-MM-dd HH:mm:ss" and hands the Date to formatCommentTime; text
		 * that does not parse is shown raw.
		 */
		private String formatTime(CommentData comment) {
			String commentTime = "";
			try {
				commentTime = CommonUtils.formatCommentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(comment.createtime));
			} catch (ParseException e) {
				e.printStackTrace();
				commentTime = comment.createtime;
			}
			return commentTime;
		}
	}

	private void bindListeners() {
		errorTipView.setOnClickListener(v -> onRetryClick(v));
		sendButton.setOnClickListener(v -> onSendClick(v));
		loadMoreView.setOnLoadMoreListener(() -> {
			onLoadMore();
		});
		commentTipContainer.setOnClickListener(v -> onCommentTipClick(v));
		adapter.setActionListener(new CommentAdapter.CommentActionListener() {
			@Override
			public void onCommentLongClick(CommentData comment) {
				showCommentActions(comment);
			}

			@Override
			public void onCommentClick(CommentData comment) {
				// A tap while typing only closes the keyboard. Otherwise it opens the reply screen
				// with request code 1 and remembers the comment for onActivityResult.
				if (editText.hasFocus()) {
					hideKeyboard();
				} else {
					pendingReplyComment = comment;
					ReplyCommentV2Activity.start(CommentFragment.this, comment, 1);
				}
			}

			@Override
			public void onCommentReply(CommentData comment) {
				if (comment != null) {
					// A comment with replies opens its thread screen; one without replies enters
					// inline reply mode; a tap while the input has focus just closes the keyboard.
					if(comment.reply > 0) {
						pendingReplyComment = comment;
						ReplyCommentV2Activity.start(CommentFragment.this, comment, 1);
					} else if (!editText.hasFocus()) {
						replyTarget = comment;
						editText.setHint("回复给:" + replyTarget.name);
						editText.requestFocus();
						editText.performClick();
						CommonUtils.showKeyboard(editText);
					} else {
						hideKeyboard();
					}
				}
			}
		});

		editText.addTextChangedListener(textWatcher);
		// Any scroll state change hides the keyboard and clears focus, which through focusListener
		// also drops reply mode.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				hideKeyboard();
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

}
