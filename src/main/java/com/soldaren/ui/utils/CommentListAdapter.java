/*
 * Turns a comment list into ListView rows and, when ad rows are switched on, mixes feed-ad rows in
 * at fixed intervals. getCount and getItemViewType decide which rows are ads. getView inflates or
 * reuses a layout for each row type, and bindCommentView or bindFeedAdView fills it in.
 * getDataPosition maps a comment row back to its index in mCommentList. Ads are fetched lazily
 * inside getItemViewType and stored in mFeedAds by row position, which bindFeedAdView then reads.
 * register and unregister attach and detach the comment and ad observers, and the upvote state is
 * kept in one preference string shared by isUpvoted and saveUpvote.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.LyricActivity;
import com.soldaren.ui.user.LyricUploadActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.MarketInstallUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.core.base.log.Logger;
import app.listener.CommentListener;
import app.listener.SizeListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import ad.feed.FeedAdManager;
import ad.feed.RewardAdCache;
import app.concern.CommentList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 用户评论列表adapter。
 */

public class CommentListAdapter extends RingListAdapter {

	private static final String TAG = "CommentListAdapter";
	private Context mContext;
	private Handler mHandler;
	private CommentList mCommentList;
	private boolean mUseCache;

	// 列表型乱序广告相关字段
	private boolean mFeedAdEnabled = false;
	private int mFeedAdInterval = 8; // 两条广告之间的距离
	private int mFeedAdStartPosition = 3; // 第一条广告出现的位置
	private final int TYPE_COMMENT = 0; // 普通的评论类型
	private final int TYPE_BAIDU_AD = 1;  // 百度广告
	private final int TYPE_GDT_AD = 2; // 优量汇广告
	private final int TYPE_TOUTIAO_AD = 3; // 穿山甲广告
	private final int TYPE_IN_HOUSE_AD = 4; // 自有广告
	/**
	 * Keys are list row positions counted with the ad rows included, not comment indices.
	 * getItemViewType replaces an entry by first destroying the old ad, and bindFeedAdView reads
	 * the entry for the row it binds.
	 */
	private SparseArray<FeedAdManager.FeedAdItem> mFeedAds; // 保存item位置到广告的映射表
	/**
	 * Expansion state for the main comment text, keyed by row position and passed to
	 * ExpandableTextView.setText. mReplyExpandStates does the same for the quoted reply text, so
	 * the two texts in one row keep separate states.
	 */
	private SparseBooleanArray mCommentExpandStates;
	private SparseBooleanArray mReplyExpandStates;

	/**
	 * When true, bindCommentView writes a collapsed state for row 0 each time it binds a lyric row
	 * that has lyrics, whichever row that is.
	 */
	private boolean mLyricMode;

	/**
	 * Both constructors create the ad map and the two state arrays up front, so the binders can
	 * write to them without null checks. This one leaves mUseCache false.
	 */
	public CommentListAdapter(Context context){
		mContext = context;
		mHandler = new Handler();
		mUseCache = false;
		mFeedAds = new SparseArray<>();
		mCommentExpandStates = new SparseBooleanArray();
		mReplyExpandStates = new SparseBooleanArray();
	}

	public CommentListAdapter(Context context, boolean useCache){
		mContext = context;
		mHandler = new Handler();
		mUseCache = useCache;
		mFeedAds = new SparseArray<>();
		mCommentExpandStates = new SparseBooleanArray();
		mReplyExpandStates = new SparseBooleanArray();
	}

	/**
	 * The observers are fields, so unregister removes the same instances that register added;
	 * calls should come in pairs.
	 */
	@Override
	public void register() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_COMMENT, commentObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_FEED_AD, feedAdObserver);
	}

	@Override
	public void unregister() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_COMMENT, commentObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_FEED_AD, feedAdObserver);
	}

	/**
	 * The cast requires a CommentList; any other DDList subtype throws ClassCastException here.
	 */
	@Override
	public void setData(DDList list) {
		mCommentList = (CommentList)list;
	}

	/**
	 * This flag is what turns ad rows on. While it is false, getCount, getItemViewType and
	 * getDataPosition map each row one to one onto a comment.
	 */
	@Override
	public void setLoading(boolean isLoading) {
		mFeedAdEnabled = isLoading;
	}

	public void setLyricMode(boolean mode) {
		mLyricMode = mode;
	}

	/**
	 * Of the comment events, only a clear acts: it asks the list to reload. Add, delete, like and
	 * update are ignored here.
	 */
	private CommentListener commentObserver = new CommentListener() {
		@Override
		public void onCommentAdded(CommentData data) {

		}

		@Override
		public void onCommentDeleted(CommentData data) {

		}

		@Override
		public void onCommentsCleared() {
			if (null != mCommentList) {
				mCommentList.reloadData();
			}
		}

		@Override
		public void onCommentLiked(CommentData data) {

		}

		@Override
		public void onCommentUpdated(CommentData data) {

		}
	};

	private SizeListener feedAdObserver = new SizeListener() {
		@Override
		public void onSizeChanged(int adType, int size) {
			// Only ad type 3 refreshes the list. That is the same type this adapter requests from
			// fetchAd, so newly arrived ads can fill slots that currently show the in-house
			// fallback.
			if (adType == 3 && null != mCommentList) {
				Logger.d(TAG, "onFeedAdSuccess, refresh ui");
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * With ads on and the defaults start 3 and interval 8: 10 comments give 10 + (10 - 3) / 7 + 1
	 * = 12 rows, and 3 comments give 3 + 0 + 1 = 4 rows. Below 3 comments, no ad row is added.
	 */
	@Override
	public int getCount() {
		if (mCommentList != null) {
			if (mFeedAdEnabled) {
				if (mCommentList.size() >= mFeedAdStartPosition) {
					return mCommentList.size() + (mCommentList.size() - mFeedAdStartPosition) / (mFeedAdInterval - 1) + 1;
				} else {
					return mCommentList.size();
				}
			} else {
				return mCommentList.size();
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mCommentList != null) {
			return mCommentList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The five row types 0 to 4 give ListView separate recycling pools. getItemViewType must
	 * always return a value in that range.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * A row is an ad slot when position + 1 reaches the start and the distance from it is a
	 * multiple of the interval. With the defaults that is rows 2, 10, 18 and so on. Deciding the
	 * type has side effects: it may fetch an ad and store it in mFeedAds, and getView calls this
	 * method again for the row it binds.
	 */
	@Override
	public int getItemViewType(int position) {
		if (mFeedAdEnabled && position + 1 >= mFeedAdStartPosition && (position + 1 - mFeedAdStartPosition) % mFeedAdInterval == 0) {
			// 在广告的位置
			FeedAdManager.FeedAdItem feedAdItem = mFeedAds.get(position);
			if (feedAdItem != null && !feedAdItem.isShowLimitReached()) {
				return getAdViewType(feedAdItem);
			} else  {
				// A cached ad is reused until its show limit is reached. A new ad then replaces
				// it, a spent ad is kept if no new one arrives, and an empty slot with nothing
				// fetched falls back to the in-house ad.
				FeedAdManager.FeedAdItem newAdItem = ModuleManager.getAdManager().fetchAd(3);
				if (newAdItem != null) {
					// 有新的广告，替换掉原有广告
					if (feedAdItem != null) {
						feedAdItem.destroy();
					}
					mFeedAds.put(position, newAdItem);
					return getAdViewType(newAdItem);
				} else if (feedAdItem != null) {
					return getAdViewType(feedAdItem);
				} else {
					return TYPE_IN_HOUSE_AD;
				}
			}
		} else {
			return TYPE_COMMENT;
		}
	}

	/**
	 * Each ad layout is tagged with a string under list_item_tag_key. Toutiao, Baidu and in-house
	 * rows share one layout file but get different tags.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		switch (viewType) {
			case TYPE_GDT_AD:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_feed_ad_comment_gdt, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "gdt");
				} else {
					// The tag is compared so a view recycled from another ad row is inflated again
					// rather than bound with the wrong provider's setup.
					if (!"gdt".equals(convertView.getTag(R.id.list_item_tag_key))) {
						// 复用的view不是该广告类型的布局，重新inflate
						convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_feed_ad_comment_gdt, parent, false);
						convertView.setTag(R.id.list_item_tag_key, "gdt");
					}
				}
				bindFeedAdView(position, convertView, viewType);
				break;
			case TYPE_TOUTIAO_AD:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_feed_ad_comment, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "toutiao");
				} else {
					if (!"toutiao".equals(convertView.getTag(R.id.list_item_tag_key))) {
						// 复用的view不是该广告类型的布局，重新inflate
						convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_feed_ad_comment, parent, false);
						convertView.setTag(R.id.list_item_tag_key, "toutiao");
					}
				}
				bindFeedAdView(position, convertView, viewType);
				break;
			case TYPE_BAIDU_AD:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_feed_ad_comment, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "baidu");
				} else {
					if (!"baidu".equals(convertView.getTag(R.id.list_item_tag_key))) {
						// 复用的view不是该广告类型的布局，重新inflate
						convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_feed_ad_comment, parent, false);
						convertView.setTag(R.id.list_item_tag_key, "baidu");
					}
				}
				bindFeedAdView(position, convertView, viewType);
				break;
			case TYPE_COMMENT:
				// Comment rows carry no tag; a recycled view here comes only from ListView's pool
				// for TYPE_COMMENT.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment, parent, false);
				}
				bindCommentView(position, convertView);
				break;
			case TYPE_IN_HOUSE_AD:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_feed_ad_comment, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "melnodex");
				} else {
					if (!"melnodex".equals(convertView.getTag(R.id.list_item_tag_key))) {
						// 复用的view不是该广告类型的布局，重新inflate
						convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_feed_ad_comment, parent, false);
						convertView.setTag(R.id.list_item_tag_key, "melnodex");
					}
				}
				bindFeedAdView(position, convertView, viewType);
				break;
		}


		return convertView;
	}

	/**
	 * Fills one comment row from the CommentData at the mapped index. It sets the visibility of
	 * every optional block on each pass, because a recycled row may still show the state of
	 * another comment.
	 */
	private void bindCommentView(int position, View view) {
		ImageView headView = (ImageView)ViewUtils.findViewCached(view, R.id.user_head);
		TextView name = (TextView)ViewUtils.findViewCached(view, R.id.user_name);
		TextView sign = (TextView)ViewUtils.findViewCached(view, R.id.signLouzhu);
		TextView time = (TextView)ViewUtils.findViewCached(view, R.id.create_time);
		TextView commentTime = (TextView)ViewUtils.findViewCached(view, R.id.createTime);
		TextView num = (TextView)ViewUtils.findViewCached(view, R.id.vote_num);
		TextView zan = (TextView)ViewUtils.findViewCached(view, R.id.tv_zan);
		TextView artist = ((TextView) ViewUtils.findViewCached(view, R.id.artist));
		TextView ringname = ((TextView) ViewUtils.findViewCached(view, R.id.ring_name));
		Button btnUploadLyric = (Button) ViewUtils.findViewCached(view, R.id.btn_upload_lyric);
		Button btnUploadLyric2 = (Button) ViewUtils.findViewCached(view, R.id.btn_upload_lyric2);
		TextView tvMoreLyric = (TextView) ViewUtils.findViewCached(view, R.id.tv_more_lyric);
		RelativeLayout userInfoLayout = (RelativeLayout) ViewUtils.findViewCached(view, R.id.user_info_layout);
		LinearLayout commentLayout = (LinearLayout) ViewUtils.findViewCached(view, R.id.comment_layout);
		RelativeLayout titleLayout = (RelativeLayout) ViewUtils.findViewCached(view, R.id.title_layout);
		View bottomDivider = ViewUtils.findViewCached(view, R.id.bottom_divider);
		View replyContainer = ViewUtils.findViewCached(view, R.id.replyContainer);
		ExpandableTextView   tcommentTextViewExpand;     //被回复的评论内容
		ExpandableTextView   commentTextViewExpand;      //评论内容
		TextView   tcommentTextView;     //被回复的评论内容
		TextView   commentTextView;      //评论内容
		TextView   catetoryText;         //音乐分类
		ImageView  upvoteIcon;           //顶赞按钮

		tcommentTextViewExpand = (ExpandableTextView) ViewUtils.findViewCached(view, R.id.tcomment_expand_text_view);
		commentTextViewExpand = (ExpandableTextView) ViewUtils.findViewCached(view, R.id.comment_expand_text_view);
		tcommentTextView = (TextViewFixTouchConsume) tcommentTextViewExpand.findViewById(R.id.expandable_text);
		commentTextView = (TextViewFixTouchConsume) commentTextViewExpand.findViewById(R.id.expandable_text);
		catetoryText = (TextView) ViewUtils.findViewCached(view, R.id.comment_catetory);
		upvoteIcon = (ImageView) ViewUtils.findViewCached(view, R.id.tv_upvote);

		// Row positions count ad rows, so the comment index comes from getDataPosition.
		final CommentData commentData = (CommentData) mCommentList.get(getDataPosition(position));

		if (!StringUtils.isEmpty(commentData.head_url)) {
			ImageLoader.getInstance().displayImage(commentData.head_url, headView, ImageOptions.getInstance().getFansHeadOptions());
		}
		// 如果是楼主，显示楼主标签
		if ((mCommentList.getExtra() != null) && (mCommentList.getExtra().equals(commentData.uid))) {
			sign.setVisibility(View.VISIBLE);
		} else {
			sign.setVisibility(View.GONE);
		}

		if (commentData.islyric == 1) {
			// 歌词相关处理
			if (commentData.lyricok == -1) {
				// 用户未上传过歌词
				headView.setVisibility(View.GONE);
				userInfoLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
				bottomDivider.setVisibility(View.GONE);
				btnUploadLyric2.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.GONE);
				btnUploadLyric2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.d(TAG, "upload lyric ");
						// The list id is copied into rid before the comment is handed to
						// LyricUploadActivity through the app-level extra under
						// "upload_lyric_commentdata".
						commentData.rid = mCommentList.getId();
						RingDDApp.getInstance().putExtra("upload_lyric_commentdata", commentData);
						Intent intent = new Intent(RingDDApp.getAppContext(), LyricUploadActivity.class);
						mContext.startActivity(intent);
					}
				});
			} else {
				if (mLyricMode) {
					// 歌词模式下，第一条评论默认不展开
					mCommentExpandStates.put(0, false);
				}
				headView.setVisibility(View.VISIBLE);
				userInfoLayout.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.VISIBLE);
				bottomDivider.setVisibility(View.VISIBLE);
				btnUploadLyric2.setVisibility(View.GONE);
				titleLayout.setVisibility(View.VISIBLE);
				artist.setText("歌手：" + commentData.artist);
				artist.setVisibility(View.VISIBLE);
				ringname.setText("歌名：" + commentData.songname);
				ringname.setVisibility(View.VISIBLE);
			}
		} else {
			headView.setVisibility(View.VISIBLE);
			userInfoLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.VISIBLE);
			btnUploadLyric2.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			artist.setVisibility(View.GONE);
			ringname.setVisibility(View.GONE);
		}

		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserMainPageV2Activity.launchRing(mContext, commentData.uid);
			}
		});

		name.setText(commentData.name);

		// With no target id, the time is shown in the header. With a target id, the reply
		// container is shown and the time goes to createTime instead.
		if (StringUtils.isEmpty(mCommentList.getTargetId())) {
			replyContainer.setVisibility(View.GONE);
			time.setVisibility(View.VISIBLE);

			try {
				// The server time is parsed with this pattern and reformatted. If parsing throws
				// ParseException, the raw string is shown as is.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = simpleDateFormat.parse(commentData.createtime);
				time.setText(CommonUtils.formatChineseDate(date));
			} catch (ParseException e) {
				e.printStackTrace();
				time.setText(commentData.createtime);
			}
		} else {
			replyContainer.setVisibility(View.VISIBLE);
			time.setVisibility(View.GONE);

			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = simpleDateFormat.parse(commentData.createtime);
				commentTime.setText(CommonUtils.formatChineseDate(date));
			} catch (ParseException e) {
				e.printStackTrace();
				commentTime.setText(commentData.createtime);
			}
		}

		// With zero votes, the count text is cleared and the tv_zan label is shown instead.
		if (commentData.upvote > 0) {
			num.setText("" + commentData.upvote);
			zan.setVisibility(View.GONE);
		} else {
			num.setText("");
			zan.setVisibility(View.VISIBLE);
		}

		if (isUpvoted(commentData)) {
			upvoteIcon.setImageResource(R.drawable.icon_upvote_pressed);
			num.setTextColor(RingDDApp.getAppContext().getResources().getColor(R.color.text_green));
		} else {
			upvoteIcon.setImageResource(R.drawable.icon_upvote_normal);
			num.setTextColor(RingDDApp.getAppContext().getResources().getColor(R.color.text_gray));
		}

		// Only the first tap per comment id counts, because isUpvoted reads the saved id list.
		ViewUtils.findViewCached(view, R.id.vote_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUpvoted(commentData)) {
					return;
				}

				Logger.d(TAG, "顶评论， comment：" + commentData.comment + ", cid:" + commentData.cid);
				// The count is raised and saved locally before the request is sent, and
				// notifyDataSetChanged redraws the row at once. On failure the request is only
				// logged, and the count is not rolled back.
				commentData.upvote++;
				saveUpvote(commentData);
				notifyDataSetChanged();

				StringBuffer extraData = new StringBuffer();
				extraData.append("&rid=").append(commentData.rid).append("&cid=").append(commentData.cid);
				if (commentData.islyric == 1) {
					extraData.append("&from=lyric");
				}
				// The extra query string carries rid and cid, plus from=lyric for lyric entries.
				HttpClient2.requestWithUserCallback("upvote", extraData.toString(), new HttpClient2.StringResultCallback() {
					@Override
					public void onFailure(String errorStatus, String errorMsg) {
						Logger.d(TAG, "vote comment error");
					}

					@Override
					public void onSuccess(String responseAsString) {
						Logger.d(TAG, "vote comment success:" + responseAsString);
					}
				});
			}
		});

		// A comment counts as a reply when it has a tcid that differs from the list's target id.
		// Replies to the list's own target are therefore shown as plain comments.
		if (!StringUtils.isEmpty(commentData.tcid) && (mCommentList.getTargetId() == null || !mCommentList.getTargetId().equals(commentData.tcid))) {
			// 这是一个回复评论
			commentTextView.setMovementMethod(TextViewFixTouchConsume.LinkMovementProvider.getInstance());
			commentTextView.setFocusable(false);
			tcommentTextView.setMovementMethod(TextViewFixTouchConsume.LinkMovementProvider.getInstance());
			tcommentTextView.setFocusable(false);

			// 显示被回复的内容，如 @目标用户名:评论内容
			SpannableString spannableString = new SpannableString("@" + commentData.tname + ":" + commentData.tcomment);
			final int color = mContext.getResources().getColor(R.color.text_blue);
			// The clickable part covers only "@" plus the target name. For a name of 3 characters,
			// that is characters 0 to 4, and the text after the colon is not clickable.
			spannableString.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {  // override updateDrawState
					super.updateDrawState(ds);
					ds.setColor(color);
					ds.setUnderlineText(false);      // 去掉下划线
				}

				@Override
				public void onClick(View widget) {
					// 跳转到target的个人主页
					UserMainPageV2Activity.launchRing(mContext, commentData.tuid);
				}
			}, 0, ("@" + commentData.tname).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The quoted text keeps its expansion in mReplyExpandStates. The reply body is then
			// set without a state array, so only plain comments use mCommentExpandStates.
			tcommentTextViewExpand.setText(spannableString, mReplyExpandStates, position);
			tcommentTextViewExpand.setVisibility(View.VISIBLE);
			commentTextViewExpand.setText(commentData.comment);
		} else {
			commentTextViewExpand.setText(commentData.comment, mCommentExpandStates, position);
			tcommentTextViewExpand.setVisibility(View.GONE);
		}

		// The lyric upload and more-lyric controls are only reachable when a category hint is
		// present. Without a hint, all three views are hidden.
		if (!StringUtils.isEmpty(commentData.catetoryHint)) {
			// 显示音乐分类提示
			catetoryText.setText(commentData.catetoryHint);
			catetoryText.setVisibility(View.VISIBLE);

			if (commentData.islyric == 1) {
				// lyricok 0 shows the inline upload button. Unlike the -1 path, this one does not
				// set rid before the handoff.
				if (commentData.lyricok == 0) {
					btnUploadLyric.setVisibility(View.VISIBLE);
					btnUploadLyric.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Logger.d(TAG, "upload lyric ");
							RingDDApp.getInstance().putExtra("upload_lyric_commentdata", commentData);
							Intent intent = new Intent(RingDDApp.getAppContext(), LyricUploadActivity.class);
							mContext.startActivity(intent);
						}
					});
				} else {
					btnUploadLyric.setVisibility(View.GONE);
				}

				if (commentData.hasmoreLyric == 1) {
					tvMoreLyric.setVisibility(View.VISIBLE);
					tvMoreLyric.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Logger.d(TAG, "more lyric");
							RingDDApp.getInstance().putExtra("upload_lyric_commentdata", commentData);
							Intent intent = new Intent(RingDDApp.getAppContext(), LyricActivity.class);
							mContext.startActivity(intent);
						}
					});
				} else {
					tvMoreLyric.setVisibility(View.GONE);
				}
			} else {
				btnUploadLyric.setVisibility(View.GONE);
				tvMoreLyric.setVisibility(View.GONE);
			}
		} else {
			catetoryText.setVisibility(View.GONE);
			btnUploadLyric.setVisibility(View.GONE);
			tvMoreLyric.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills an ad row for the type chosen by getItemViewType. For provider ads it reads the ad
	 * stored in mFeedAds for the same row position.
	 */
	private void bindFeedAdView(final int position, View view, int adType) {
		TextView adTitleText = (TextView)ViewUtils.findViewCached(view, R.id.user_name);
		ImageView adIconImg = (ImageView) ViewUtils.findViewCached(view, R.id.user_head);
		TextView adDescriptionText = (TextView)ViewUtils.findViewCached(view, R.id.ad_des);
		View seeDetail = ViewUtils.findViewCached(view, R.id.see_detail);
		View notAd = ViewUtils.findViewCached(view, R.id.ad_hint);
		FrameLayout adBigImgLayout = (FrameLayout) ViewUtils.findViewCached(view, R.id.comment_layout);
		RelativeLayout contentLayout = (RelativeLayout) ViewUtils.findViewCached(view, R.id.content_layout);
		ViewGroup adContainer = (ViewGroup) ViewUtils.findViewCached(view, R.id.ad_container);

		// Provider branches need this stored ad. If it is absent, they return without touching the
		// row.
		final FeedAdManager.FeedAdItem feedAd = mFeedAds.get(position);
		switch (adType) {
			case TYPE_IN_HOUSE_AD:
				// 没有可用的feed广告，展示自有广告
				Logger.w(TAG, "can not get valid feed ad, pos:" + (position + 1));
				notAd.setVisibility(View.VISIBLE);
				seeDetail.setVisibility(View.GONE);
				adBigImgLayout.setVisibility(View.GONE);
				// The in-house row prefers the cached reward-ad app info. Clicking it clears the
				// market ad cache for that package, opens the market and reports a click event
				// with the package and title.
				if (ModuleManager.getAdManager().hasRewardAd()) {
					final RewardAdCache.RewardAdInfo adInfo = ModuleManager.getAdManager().getRewardAdInfo();
					if (adInfo != null) {
						adTitleText.setText(adInfo.title);
						adDescriptionText.setText(adInfo.description);
						ImageLoader.getInstance().displayImage(adInfo.iconUrl, adIconImg,
								ImageOptions.getInstance().getWhiteOptions());

						contentLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("package", adInfo.packageName);
								map.put("app", adInfo.title);
								MarketInstallUtil.resetAdCache(adInfo.packageName, MarketInstallUtil.AdLocation.feedad);
								MarketInstallUtil.openMarketWithSource(adInfo.packageName, adInfo.downloadUrl, adInfo.title);
								MobclickAgent.onEvent(RingDDApp.getAppContext(),"melnodex_app_ad_click", map);
							}
						});
					}
				} else {
					// 备选方案，自有儿歌应用广告
					Logger.d(TAG, "检索广告数据尚未获取");
					adTitleText.setText("童谣乐园");
					adDescriptionText.setText("乐园团队出品，最好的儿歌故事类应用");
					adIconImg.setImageResource(R.drawable.child_story_logo);
					// The fallback click opens the market only when the online config has a
					// download URL and the app package is not yet installed.
					contentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "erge_down_url");

							if (!StringUtils.isEmpty(url) && !CommonUtils.isPackageInstalled("com.melnodex.child.story")) {
								MarketInstallUtil.resetAdCache("com.melnodex.child.story", MarketInstallUtil.AdLocation.feedad);
								MarketInstallUtil.openMarketWithSource("com.melnodex.child.story", "", "童谣乐园");
							}
						}
					});
				}
				break;
			case TYPE_TOUTIAO_AD:
				if (feedAd == null) {
					return;
				}
				adTitleText.setText(feedAd.getTitle());
				adDescriptionText.setText(feedAd.getDescription());
				notAd.setVisibility(View.GONE);
				seeDetail.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(feedAd.getIconUrl(), adIconImg,
						ImageOptions.getInstance().getFansHeadOptions());
				Logger.d(TAG, "big pic:" + feedAd.getImageUrl());
				adBigImgLayout.setVisibility(View.VISIBLE);
				// Image modes 2 and 3 use a single image, 4 uses an image group and 5 uses a video
				// view. Any other mode falls back to a single image.
				switch (feedAd.getImageMode()) {
					case 2:
					case 3:
						bindSingleImageAd(feedAd, adBigImgLayout);
						break;
					case 4:
						bindImageGroupAd(feedAd, adBigImgLayout);
						break;
					case 5:
						bindVideoAdView(feedAd, adBigImgLayout);
						break;
					default:
						bindSingleImageAd(feedAd, adBigImgLayout);
						break;
				}

				// 广告数据绑定到view上
				feedAd.bindView(adContainer, contentLayout);
				// 增加广告的展示计数
				feedAd.incrementShowCount();
				// The show count raised after bindView is what isShowLimitReached checks, so
				// enough redraws make getItemViewType try to replace this ad.
				break;
			case TYPE_GDT_AD:
				if (feedAd == null) {
					return;
				}
				adTitleText.setText(feedAd.getTitle());
				adDescriptionText.setText(feedAd.getDescription());
				notAd.setVisibility(View.GONE);
				seeDetail.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(feedAd.getIconUrl(), adIconImg,
						ImageOptions.getInstance().getFansHeadOptions());
				Logger.d(TAG, "big pic:" + feedAd.getImageUrl());
				adBigImgLayout.setVisibility(View.VISIBLE);
				bindSingleImageAd(feedAd, adBigImgLayout);

				// 广告数据绑定到view上
				feedAd.bindView(adContainer, contentLayout);
				// 增加广告的展示计数
				feedAd.incrementShowCount();
				break;
			case TYPE_BAIDU_AD:
				if (feedAd == null) {
					return;
				}
				adTitleText.setText(feedAd.getTitle());
				adDescriptionText.setText(feedAd.getDescription());
				notAd.setVisibility(View.GONE);
				seeDetail.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(feedAd.getIconUrl(), adIconImg,
						ImageOptions.getInstance().getFansHeadOptions());
				Logger.d(TAG, "big pic:" + feedAd.getImageUrl());
				adBigImgLayout.setVisibility(View.VISIBLE);
				bindSingleImageAd(feedAd, adBigImgLayout);
				// For this provider, taps on the content area go to the ad's own handleClick. The
				// other providers get no click listener here and rely on bindView.
				contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击事件交给广告自身处理
						feedAd.handleClick(v);
					}
				});

				// 广告数据绑定到view上
				feedAd.bindView(adContainer, contentLayout);
				// 增加广告的展示计数
				feedAd.incrementShowCount();

				break;
		}
	}


	/**
	 * The tag on adBigImgLayout records which sub-layout it holds. It lets the single-image and
	 * group binders see that the frame must be inflated again after a video was shown.
	 */
	private void bindVideoAdView(FeedAdManager.FeedAdItem adItem, final FrameLayout adBigImgLayout) {
		if (adBigImgLayout.getTag() == null || (int) adBigImgLayout.getTag() != 5) {
			adBigImgLayout.setTag(adItem.getImageMode());
		}

		// The frame is always emptied here, so a stale image or group layout never sits beside the
		// video.
		adBigImgLayout.removeAllViews();
		final View adVideoView = adItem.getAdView();
		if (adVideoView != null) {
			// The work is posted so it runs after layout, when the frame's width is known.
			adBigImgLayout.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams params = adVideoView.getLayoutParams();
					// A 16:9 height follows from the frame's width; for example, a width of 1080
					// gives 1080 * 9 / 16 = 607.
					int height = adBigImgLayout.getWidth() * 9 / 16;
					if (params == null) {
						adVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
					} else {
						params.height = height;
						adVideoView.setLayoutParams(params);
					}

					// A view can have only one parent, so the ad view is detached from any earlier
					// row before it is added here.
					if (adVideoView.getParent() instanceof ViewGroup) {
						((ViewGroup) adVideoView.getParent()).removeView(adVideoView);
					}
					adBigImgLayout.addView(adVideoView);
				}
			});
		}
	}

	/**
	 * The single-image layout is inflated again only when the tag shows that another layout is in
	 * the frame, so rows recycled between modes 2 and 3 reuse it.
	 */
	private void bindSingleImageAd(@NonNull FeedAdManager.FeedAdItem feedAd, @NonNull FrameLayout adBigImgLayout) {
		if (adBigImgLayout.getTag() == null ||
				((int)adBigImgLayout.getTag() != 2 &&
						(int)adBigImgLayout.getTag() != 3)) {
			// 如果不是指定类型的layout，需要重新inflate
			adBigImgLayout.removeAllViews();
			LayoutInflater.from(mContext).inflate(R.layout.layout_ad_single_img, adBigImgLayout, true);
			// Ads of type 2 always record tag 3, whatever image mode they report.
			if (feedAd.getAdType() == 2) {
				// gdt广告统一使用图片模式3
				adBigImgLayout.setTag(3);
			} else {
				adBigImgLayout.setTag(feedAd.getImageMode());
			}
		}

		ImageView adImg = (ImageView) adBigImgLayout.findViewById(R.id.ad_img);
		adImg.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(feedAd.getImageUrl(), adImg, ImageOptions.getInstance().getWhiteOptions());
	}

	/**
	 * The group layout is reused when the tag is already 4. Otherwise the frame is cleared and
	 * inflated again.
	 */
	private void bindImageGroupAd(FeedAdManager.FeedAdItem feedAd, FrameLayout adBigImgLayout) {
		if (adBigImgLayout.getTag() == null || (int) adBigImgLayout.getTag() != 4) {
			// 如果不是指定类型的layout，需要重新inflate
			adBigImgLayout.removeAllViews();
			LayoutInflater.from(mContext).inflate(R.layout.layout_ad_img_group, adBigImgLayout, true);
			adBigImgLayout.setTag(feedAd.getImageMode());
		}

		ImageView[] imageViews = new ImageView[3];
		imageViews[0] = (ImageView) adBigImgLayout.findViewById(R.id.group_img1);
		imageViews[1] = (ImageView) adBigImgLayout.findViewById(R.id.group_img2);
		imageViews[2] = (ImageView) adBigImgLayout.findViewById(R.id.group_img3);

		List<String> urls = feedAd.getImageUrls();
		// At most three URLs are shown, matching the three image views; 5 URLs load only the first
		// 3. Empty URLs are skipped.
		for (int i = 0, size = urls.size() > 3 ? 3 : urls.size(); i < size; i++) {
			if (!StringUtils.isEmpty(urls.get(i))) {
				ImageLoader.getInstance().displayImage(urls.get(i), imageViews[i], ImageOptions.getInstance().getWhiteOptions());
			}
		}
	}

	/**
	 * This subtracts the ad rows before the given row. With start 3 and interval 8, row 1 maps to
	 * 1, row 3 to 3 - 1 = 2 and row 11 to 11 - 2 = 9. It is called only for comment rows, never
	 * for the ad rows themselves.
	 */
	private int getDataPosition(int position) {
		if (mFeedAdEnabled && position + 1 >= mFeedAdStartPosition) {
			// 减去本item之前的广告条数，得到对应数据的真实位置
			return position - ((position + 1 - mFeedAdStartPosition) / mFeedAdInterval + 1);
		} else {
			return position;
		}
	}

	/**
	 * Maps provider codes to row types: 1 to the Toutiao type, 2 to GDT and 3 to Baidu. Any other
	 * code, or no ad at all, gives the in-house type.
	 */
	private int getAdViewType(FeedAdManager.FeedAdItem adItem) {
		if (adItem != null) {
			switch (adItem.getAdType()) {
				case 2:
					return TYPE_GDT_AD;
				case 3:
					return TYPE_BAIDU_AD;
				case 1:
					return TYPE_TOUTIAO_AD;
				default:
					return TYPE_IN_HOUSE_AD;
			}
		} else {
			return TYPE_IN_HOUSE_AD;
		}
	}

	private boolean isUpvoted(CommentData commentData) {
		// split takes a regex, so the pipe is escaped. Matching on whole list entries means id 12
		// is not found in "123|5".
		String ids = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "upvote_comment_list", "");

		// 已顶过的评论id以"|"分隔保存，按完整id比较
		if (Arrays.asList(ids.split("\\|")).contains(commentData.cid)) {
			return true;
		}

		return false;
	}


	/**
	 * The comment id is appended to the stored list, for example "" becomes "77" and "77" becomes
	 * "77|81". Duplicates are avoided only because the click handler checks isUpvoted first.
	 */
	private void saveUpvote(CommentData commentData) {
		String ids = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "upvote_comment_list", "");
		if (ids.equals("")) {
			ids = commentData.cid;
		} else {
			ids = ids + "|" + commentData.cid;
		}
		PrefsUtils.putStringPref(RingDDApp.getAppContext(), "upvote_comment_list", ids);
	}
}
