/*
 * Renders a ring list in a RecyclerView, places feed ad rows among the ring rows, and expands the
 * row of the ring that is playing into a panel of action buttons and playback controls.
 * Play-status events from ObserverCenter give a player index. resolvePlayingPosition turns it into
 * a data index for this list, and toAdapterPosition turns that into a row, so only the affected
 * rows are redrawn. bindRing reads the player service again at bind time to decide each row's
 * state. The cailing buttons start carrier-specific check and order flows, and their asynchronous
 * callbacks share selectedRing, progressDialog and checkDialog. registerObservers must be paired
 * with unregisterObservers, and canPlay and isSettling only give real answers after
 * onAttachedToRecyclerView has run.
 */
package com.soldaren.ui.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.cailing.BindPhoneDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.OpenMemberDialog;
import com.soldaren.ui.cailing.StringCallback;
import com.soldaren.ui.cailing.VipCallbackHolder;
import com.soldaren.ui.fun.c.StatisticsRecorder;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.sheet.MideRexSelectDialog;
import com.soldaren.ui.sheet.SheetTagsManager;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.ProgressUpdateTask;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;
import com.soldaren.ui.video.callshow.CallShowVideoPresenter;
import com.soldaren.ui.video.callshow.CallshowController;
import com.soldaren.ui.wallpaper.WallpaperPreviewActivity;
import com.soldaren.util.ChannelUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.CommonUtils.Carrier;
import com.soldaren.util.HotIconSpan;
import com.soldaren.util.MarketInstallUtil;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.ShareHelper;
import com.soldaren.util.StringUtils;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.TagRingLauncher;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.cmcc.CmccManager;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans;
import com.soldaren.util.unicom.ChinaUnicomUtils;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.MessageDialog.DialogBuilder;
import com.soldaren.util.widget.listvideo.ListVideoListener;
import com.soldaren.util.widget.listvideo.ListVideoManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.listener.IndexListener;
import app.listener.PlayerListener;
import app.listener.ResultListener;
import app.listener.RingChangeListener;
import app.listener.RingItemListener;
import app.listener.SizeListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import ad.feed.AdConfig;
import ad.feed.FeedAdManager;
import ad.feed.RewardAdCache;
import app.concern.RingList;
import app.core.base.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also acts as a ListVideoListener for ListVideoManager: canPlay reports whether a ring's row is
 * on screen, and setPlaying stores a flag that isActive returns.
 */
public class RingListAdapter2 extends BaseListAdapter implements ListVideoListener {
	private static final String TAG = "RingListRvAdapter";
	private Fragment fragment;
	private ControlProvider controlProvider;
	/**
	 * Called only from the favorite button while deleteMode is on, with the ring of the clicked
	 * row.
	 */
	private OnRingSelectedListener ringSelectedListener;
	/**
	 * Keyed by the list index passed to FeedAdViewHolder.bindPosition. Each slot keeps its ad item
	 * across rebinds until the item reaches its show limit and a fresh ad replaces it.
	 */
	private SparseArray<FeedAdManager.FeedAdItem> adCache = new SparseArray<>();
	/**
	 * Data index of the playing ring in this list, or -1 before anything is known. It is written
	 * by the play-status callbacks, by every bindRing call (from service.getCurrentIndex) and by
	 * refreshPlayingPosition. onItemClick compares it with the clicked row's data index.
	 */
	private int playingPosition = -1;
	/**
	 * Used by the carrier order flows. showProgress creates it at most once, and dismissProgress
	 * nulls it so the next call builds a new dialog.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Separate from progressDialog, so the user-check dialog and the order progress dialog can be
	 * dismissed independently.
	 */
	private ProgressDialog checkDialog = null;
	/**
	 * Pixel sizes are converted from dp once, at construction. The trend sizes apply to the up and
	 * down arrows, and smallIconSize applies to the "new" trend icon.
	 */
	private int trendIconSize = CommonUtils.dip2px(5.0f);
	private int smallIconSize = CommonUtils.dip2px(12.0f);
	private int trendPadding = CommonUtils.dip2px(2.0f);
	private final int padding = CommonUtils.dip2px(10.0f);
	private RecyclerView recyclerView;
	/**
	 * Set by the cailing button before any carrier flow starts. Later dialog and network callbacks
	 * read it, so a second cailing click replaces the ring those callbacks act on.
	 */
	RingData selectedRing;
	/**
	 * Registered under OBSERVER_PLAY_STATUS. Every callback except the highlight cleanup ignores
	 * events whose list id differs from this list's id.
	 */
	private PlayerListener playStatusObserver = new PlayerListener() {
		@Override
		public void onRangeChanged(String eventListId, int pos, int state) {
			String listid = getDataList().getListId();
			if (listid != null && listid.equals(eventListId)) {
				int dataPos = resolvePlayingPosition(pos);
				int index = toAdapterPosition(dataPos);
				Logger.d(TAG, "onStatusChange, listid:" + eventListId + ", status:" + state + " , index - " + index);
				if (index >= 0 && index < getItemCount()) {
					notifyItemChanged(index);
				}
			}
		}

		@Override
		public void onNoticeShown(String eventListId, int position) {
			// The highlight cleanup runs for any list id. The first notice after setHighlightRid
			// clears the highlight and redraws that ring's row, so its title returns from green to
			// black.
			if (!TextUtils.isEmpty(highlightRid)) {
				RingList highlightList = getDataList();
				int highlightIndex = -1;

				for (int i = 0; i < highlightList.size(); ++i) {
					RingData ring = highlightList.get(i);
					if (highlightRid.equals(ring.rid)) {
						highlightIndex = i;
						break;
					}
				}

				// Cleared before the row is notified, so the rebind sees no highlight.
				highlightRid = null;
				if (highlightIndex >= 0) {
					int index = toAdapterPosition(highlightIndex);
					if (index >= 0 && index < getItemCount()) {
						notifyItemChanged(index);
					}
				}
			}

			String listid = getDataList().getListId();
			if (listid != null && listid.equals(eventListId)) {
				Logger.d(TAG, "onSetPlay, listid:" + eventListId);
				// isPlaying is set before the rows are notified, because bindRing expands a row
				// only while isPlaying is true.
				isPlaying = true;
				int pos = resolvePlayingPosition(position);
				ProgressUpdateTask controller = getPlayerControl();
				if (controller != null) {
					controller.setActive(true);
				}

				// Both the old and the new playing rows are redrawn: the old one collapses and the
				// new one expands. When they are the same row, it is notified twice.
				int oldPlayingPosition = playingPosition;
				playingPosition = pos;
				Logger.d(TAG, "onSetPlay : data old position - " + oldPlayingPosition);
				int oldIndex = toAdapterPosition(oldPlayingPosition);
				Logger.d(TAG, "onSetPlay : adapter old position - " + oldIndex);
				if (oldIndex >= 0 && oldIndex < getItemCount()) {
					notifyItemChanged(oldIndex);
				}

				Logger.d(TAG, "onSetPlay : data new position - " + pos);
				int newIndex = toAdapterPosition(pos);
				Logger.d(TAG, "onSetPlay : adapter new position - " + newIndex);
				if (newIndex >= 0 && newIndex < getItemCount()) {
					notifyItemChanged(newIndex);
				}
			}
		}

		@Override
		public void onNoticeHidden(String eventListId, int position) {
			String listid = getDataList().getListId();
			if (listid != null && listid.equals(eventListId)) {
				Logger.d(TAG, "onCanclePlay, listId:" + eventListId);
				// The mirror of onNoticeShown. With isPlaying false, isCurrent in bindRing is
				// false for every row, so both redrawn rows collapse and the progress task stops
				// being active.
				isPlaying = false;
				ProgressUpdateTask controller = getPlayerControl();
				if (controller != null) {
					controller.setActive(false);
				}

				int oldPlayingPosition = playingPosition;
				int pos = resolvePlayingPosition(position);
				playingPosition = pos;
				int oldIndex = toAdapterPosition(oldPlayingPosition);
				if (oldIndex >= 0 && oldIndex < getItemCount()) {
					notifyItemChanged(oldIndex);
				}

				int newIndex = toAdapterPosition(pos);
				if (newIndex >= 0 && newIndex < getItemCount()) {
					notifyItemChanged(newIndex);
				}
			}
		}

		@Override
		public void onPlayModeChanged(PlayerService.PlayMode mode) {
		}
	};
	/**
	 * Only event 1 is handled. adLoading is set before a full refresh and cleared in a callback
	 * posted through ObserverCenter. While it is true, getAdDataForPosition restores the show
	 * count of type-4 items instead of letting them count toward their limit.
	 */
	private SizeListener feedAdObserver = new SizeListener() {
		@Override
		public void onSizeChanged(int event, int adType) {
			if (event == 1) {
				Logger.i(TAG, "onAdSuccess, listid:" + getDataList().getListId() + ",adtype:" + adType);
				adLoading = true;
				notifyDataSetChanged();
				ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
					@Override
					public void run() {
						adLoading = false;
					}
				});
			}
		}
	};
	/**
	 * Mirrors the latest notice shown or hidden event for this list. bindRing needs it to be true
	 * to expand a row.
	 */
	private boolean isPlaying;
	/**
	 * Stored by setPlaying and returned by isActive for ListVideoManager. Nothing in this adapter
	 * reads it otherwise.
	 */
	private boolean videoActive;
	/**
	 * When a ring's uid equals this value, its expanded row makes the user name, follow button and
	 * head INVISIBLE.
	 */
	private String targetUid;
	/**
	 * Switches the favorite button of the expanded row to a delete button, and routes its clicks
	 * to ringSelectedListener.
	 */
	private boolean deleteMode;
	/**
	 * When false, bindRingInfo hides the trend tag whatever the ring's trend value is.
	 */
	private boolean showTrend;
	private String highlightRid;
	/**
	 * Adapter positions of ad rows the user closed. bindPosition collapses those rows to zero
	 * height.
	 */
	private Set<Integer> closedAdPositions = new HashSet<>();
	/**
	 * When true, ad impressions are not counted while the list is settling after a fling.
	 */
	private boolean flingControl;
	/**
	 * Final because it is read once from the channel and server config in the constructor.
	 */
	private final boolean closeAdEnabled;
	private boolean adLoading;
	/**
	 * Created lazily by showCallShow and reused. unregisterObservers releases it, and
	 * handleActivityResult forwards results to it.
	 */
	private CallshowController<RingData> callShowHelper;
	/**
	 * Created on the first favorite click, reused after that, and released by unregisterObservers.
	 */
	private MideRexSelectDialog sheetDialog;

	/**
	 * The fling-control key depends on whether the feed ad list is enabled. Ads can be closed if
	 * either the channel allows it or the server flag common_feed_close is set.
	 */
	public RingListAdapter2(@NonNull Context context, @NonNull DDList list) {
		super(context, list);
		if (AdConfig.isFeedAdListEnabled()) {
			this.flingControl = ServerConfig.getInstance().getBoolean("feed_ad_list_fling_control");
		} else {
			this.flingControl = ServerConfig.getInstance().getBoolean("feed_ad_show_control_fling");
		}

		this.closeAdEnabled = ChannelUtils.isAdClosable() || ServerConfig.getInstance().getBoolean("common_feed_close");
	}

	/**
	 * Returns null when no ControlProvider has been set, so every caller checks the result before
	 * using it.
	 */
	private ProgressUpdateTask getPlayerControl() {
		return this.controlProvider != null ? this.controlProvider.getProgressUpdateTask() : null;
	}

	/**
	 * Used by FeedAdViewHolder.bindPosition to skip counting impressions while a fling settles,
	 * but only when flingControl is on. It returns false before the adapter is attached.
	 */
	private boolean isSettling() {
		// This is true only while a fling settles, not while the user drags.
		return this.recyclerView != null && this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING;
	}

	/**
	 * Opens the system app-details settings screen for this package, then dismisses the dialog
	 * that triggered it.
	 */
	private void openAppSettings(DialogInterface dialog, int which) {
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.fromParts("package", CommonUtils.getPackageName(), null));
		getContext().startActivity(intent);
		dialog.dismiss();
	}

	/**
	 * Logs action 30 only when data is present, but starts the presenter either way. A fragment
	 * set with setFragment takes precedence; without one, the context is cast to Activity, so it
	 * must be an Activity in that case.
	 */
	private void showCallShow(RingData data) {
		if (data != null) {
			String extra = "&from=" + getDataList().getListId() + "&listType=" + getDataList().getListType() + "&tuid=" + data.uid;
			UserActionLog.logSetRing(data.rid, 30, extra);
		}

		if (this.callShowHelper == null) {
			this.callShowHelper = new CallShowVideoPresenter();
		}

		if (this.fragment != null) {
			this.callShowHelper.bindFragment(this.fragment, data);
		} else {
			this.callShowHelper.start((Activity) this.getContext(), data);
		}
	}

	/**
	 * Makes the ring's ctcid the current cailing for phoneNum. Both outcomes dismiss the progress
	 * dialog and show a result dialog. On success the ctcid is stored as DEFAULT_CAILING_ID and
	 * RING_CHANGE observers get event 16 with the ring. orderCtccMonthly calls it for certain
	 * failure codes.
	 */
	private void setDefaultCtccCailing(final RingData data, String phoneNum) {
		Logger.d(TAG, "setDefaultCtccCailing, id:" + data.ctcid);
		ChinaTelecomUtils.getInstance().setRing(phoneNum, data.ctcid, new OnResultListener() {
			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				RingListAdapter2.this.dismissProgress();
				new DialogBuilder(RingListAdapter2.this.getContext()).setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
						.setPositiveButton("确定", null).create().show();
				PrefsUtils.putStringPref(RingListAdapter2.this.getContext(), "DEFAULT_CAILING_ID", data.ctcid);
				ObserverCenter.getInstance().post(ObserverType.OBSERVER_RING_CHANGE, new ObserverCenter.ObserverCallback<RingChangeListener>() {
					@Override
					public void call() {
						observer.onRingChanged(16, data);
					}
				});
				super.onSuccess(result);
			}

			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				RingListAdapter2.this.dismissProgress();
				Logger.d(TAG, "setDefaultCtccCailing, onFailure, " + result.toString());
				new DialogBuilder(RingListAdapter2.this.getContext()).setTitle("设置彩铃").setMessage("设置未成功, 原因:" + result.getResMsg()).setPositiveButton("确定", null).create().show();
				super.onFailure(result);
			}
		});
	}

	/**
	 * Every tag is reset first, because recycled holders still carry the previous ring's state.
	 * Then each tag, the title, artist, duration and play count are set from data.
	 */
	private void bindRingInfo(RingData data, RingViewHolder viewHolder) {
		viewHolder.cailingTag.setVisibility(View.GONE);
		viewHolder.newTag.setVisibility(View.GONE);
		viewHolder.videoTag.setText("视频");
		viewHolder.videoTag.setVisibility(View.GONE);
		String ringName = data.name;
		// isCailingAvailable depends on the device carrier and on the user's stored VIP state, so
		// the tag can change without the ring changing.
		if (isCailingAvailable(data)) {
			viewHolder.cailingTag.setVisibility(View.VISIBLE);
		}

		viewHolder.hqTag.setVisibility(isCidRingAvailable(data) ? View.VISIBLE : View.GONE);
		ImageView commentIcon = viewHolder.commentSmallIcon;
		TextView commentNumView = viewHolder.commentNum;
		TextView commentNumSmallView = viewHolder.commentNumSmall;
		TextView lyricView = viewHolder.lyric;
		String trend = data.trend;
		// Trend formats, for example: "new" shows a green icon with no text; "-5" shows a blue "5"
		// with a down arrow; "+12" and "7" both show a red value ("12" or "7") with an up arrow.
		// An empty trend, or showTrend false, hides the tag.
		if (this.showTrend && !TextUtils.isEmpty(trend)) {
			viewHolder.trendTag.setVisibility(View.VISIBLE);
			Drawable dw;
			if ("new".equals(trend)) {
				viewHolder.trendTag.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_green));
				// If the drawable cannot be loaded, the tag falls back to showing the raw "new"
				// text with no icon.
				dw = ContextCompat.getDrawable(this.getContext(), com.melnodex.duonewslib.R.drawable.search_new);
				if (dw != null) {
					viewHolder.trendTag.setText("");
					dw.setBounds(0, 0, this.smallIconSize, this.smallIconSize);
					viewHolder.trendTag.setCompoundDrawables(dw, null, null, null);
					viewHolder.trendTag.setCompoundDrawablePadding(0);
				} else {
					viewHolder.trendTag.setCompoundDrawables(null, null, null, null);
					viewHolder.trendTag.setText(trend);
				}
			} else {
				// The sign is removed before the text is set, so the arrow alone shows the
				// direction. The text itself is set at the shared line after both branches.
				if (trend.startsWith("-")) {
					trend = trend.substring(1);
					viewHolder.trendTag.setTextColor(Color.parseColor("#48ACE4"));
					dw = ContextCompat.getDrawable(this.getContext(), R.drawable.search_down);
					if (dw != null) {
						dw.setBounds(0, 0, this.trendIconSize, this.trendIconSize);
						viewHolder.trendTag.setCompoundDrawables(dw, null, null, null);
						viewHolder.trendTag.setCompoundDrawablePadding(this.trendPadding);
					}
				} else {
					if (trend.startsWith("+")) {
						trend = trend.substring(1);
					}

					viewHolder.trendTag.setTextColor(Color.parseColor("#F86C54"));
					dw = ContextCompat.getDrawable(this.getContext(), R.drawable.search_up);
					if (dw != null) {
						dw.setBounds(0, 0, this.trendIconSize, this.trendIconSize);
						viewHolder.trendTag.setCompoundDrawables(dw, null, null, null);
						viewHolder.trendTag.setCompoundDrawablePadding(this.trendPadding);
					}
				}

				viewHolder.trendTag.setText(trend);
			}
		} else {
			viewHolder.trendTag.setVisibility(View.GONE);
		}

		// Only the value 1 shows the lyric view. Any other value hides it.
		if (data.lyric == 1) {
			lyricView.setVisibility(View.VISIBLE);
		} else {
			lyricView.setVisibility(View.GONE);
		}

		// With comments, the large view shows the exact count and the small view shows
		// CommonUtils.formatCount. With none, the small icon and count are hidden and the large
		// view shows a label instead of 0.
		if (data.commentNum > 0) {
			commentNumView.setText("" + data.commentNum);
			commentIcon.setVisibility(View.VISIBLE);
			commentNumSmallView.setVisibility(View.VISIBLE);
			commentNumSmallView.setText(CommonUtils.formatCount(data.commentNum));
		} else {
			commentIcon.setVisibility(View.GONE);
			commentNumSmallView.setVisibility(View.GONE);
			commentNumView.setText("评论");
		}

		if (data.isNew != 0) {
			viewHolder.newTag.setVisibility(View.VISIBLE);
		}

		if (!StringUtils.isEmpty(data.vurl)) {
			viewHolder.videoTag.setVisibility(View.VISIBLE);
		}

		SpannableString ss;
		// Two spaces are appended and the span covers only the last one, so the icon replaces it
		// and the other keeps a gap. For example, "Song" becomes "Song  ", length 6, with the span
		// on [5, 6).
		if (data.isHot != 0) {
			Drawable hotIcon = this.getContext().getResources().getDrawable(R.drawable.icon_hot);
			hotIcon.setBounds(0, 0, (int) this.getContext().getResources().getDimension(R.dimen.hot_icon_width), (int) this.getContext().getResources().getDimension(R.dimen.hot_icon_height));
			HotIconSpan icon = new HotIconSpan(hotIcon);
			ss = new SpannableString(ringName + "  ");
			ss.setSpan(icon, ss.length() - 1, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.songName.setText(ss);
		} else {
			viewHolder.songName.setText(ringName);
		}

		viewHolder.artist.setText(data.artist);
		viewHolder.duration.setText(CommonUtils.formatDuration(data.duration));
		// INVISIBLE rather than GONE, so a zero-duration row keeps the same layout width as its
		// neighbours.
		viewHolder.duration.setVisibility(data.duration == 0 ? View.INVISIBLE : View.VISIBLE);
		viewHolder.playTimes.setText(CommonUtils.formatPlayCount(data.playcnt));
	}

	/**
	 * Shows at most three tags, and only after SheetTagsManager has loaded. The tag row and the
	 * second layer swap visibility. A tag id that cannot be resolved leaves its slot hidden: tags
	 * [a, unknown, c] show slots 1 and 3.
	 */
	private void bindTags(@NonNull RingViewHolder holder, @NonNull RingData data) {
		List<Long> tags = data.getTags();
		if (SheetTagsManager.getInstance().isLoaded() && tags != null && !tags.isEmpty()) {

			holder.tagGroup.setVisibility(View.VISIBLE);
			holder.secondLayer.setVisibility(View.GONE);

			TextView[] tagTvs = holder.tagViews;
			for (TextView tagTv : tagTvs) {
				tagTv.setVisibility(View.GONE);
			}

			for (int index = 0; index < tags.size() && index < 3; ++index) {
				SheetTag tag = SheetTagsManager.getInstance().findTagById(tags.get(index).longValue());
				if (tag != null) {
					tagTvs[index].setVisibility(View.VISIBLE);
					tagTvs[index].setText(tag.getName());
				}
			}
		} else {
			holder.tagGroup.setVisibility(View.GONE);
			holder.secondLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Decides between the collapsed row and the expanded playing row from the live player service
	 * state. Without a service, playingListId is "" and playingData is null, so every row
	 * collapses.
	 */
	private void bindRing(RingData data, RingViewHolder holder) {
		this.bindRingInfo(data, holder);
		this.bindVerifyIcon(data, holder);
		PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
		String playingListId;
		RingData playingData;
		if (service != null) {
			playingListId = service.getListId();
			// Every bind overwrites playingPosition with the service's raw index, even when the
			// service is playing a different list.
			this.playingPosition = service.getCurrentIndex();
			playingData = service.getCurrentRingData();
		} else {
			playingListId = "";
			playingData = null;
		}

		// Green only when highlightRid matches both this row's ring and the ring the service is
		// playing. Any other case resets the title to black, which recycled rows need.
		if (!TextUtils.isEmpty(this.highlightRid) && this.highlightRid.equals(data.rid) && playingData != null && this.highlightRid.equals(playingData.rid)) {
			holder.songName.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_green));
		} else {
			holder.songName.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_black));
		}

		// Baseline visibilities for both branches. The video container is hidden here and shown
		// again only in video mode.
		holder.secondLayer.setVisibility(View.VISIBLE);
		holder.snPlayPause.setVisibility(View.VISIBLE);
		holder.emptyView.setVisibility(View.VISIBLE);
		holder.videoContainer.setVisibility(View.GONE);

		// The row expands only when the service plays this list, isPlaying is true and the rids
		// match. playingData is non-null only when the service exists, so service can be used
		// without a null check inside this branch.
		boolean isCurrent = playingListId.equals(this.getDataList().getListId()) && this.isPlaying
				&& playingData != null && !TextUtils.isEmpty(data.rid) && data.rid.equals(playingData.rid);
		if (isCurrent) {
			// Share controls need both an AAC URL and share == 1.
			holder.shareIcon.setVisibility(data.hasAACUrl() && data.share == 1 ? View.VISIBLE : View.GONE);
			holder.shareNum.setVisibility(data.hasAACUrl() && data.share == 1 ? View.VISIBLE : View.GONE);
			bindTags(holder, data);
			boolean hasVideo = !StringUtils.isEmpty(data.vurl);
			holder.videoButton.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
			holder.callShowButton.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
			holder.favoriteButton.setVisibility(View.VISIBLE);
			holder.applyButton.setVisibility(View.VISIBLE);
			holder.cailingButton.setVisibility(this.isCailingAvailable(data) ? View.VISIBLE : View.GONE);
			holder.buttonContainer.setVisibility(View.VISIBLE);
			// The expanded row hides the trend tag even when bindRingInfo has just shown it.
			holder.trendTag.setVisibility(View.GONE);
			holder.artist.setVisibility(View.VISIBLE);
			holder.rightContainer.setBackgroundResource(R.color.ring_list_ring_container_selected);
			// In video mode the inline video is attached to this row. The extra tags, artist and
			// cailing button are hidden, and a left padding of 10 dp is applied. The video and
			// call-show buttons are shown even when the ring has no vurl.
			if (service.isVideoMode()) {
				holder.videoContainer.setVisibility(View.VISIBLE);
				ListVideoManager.getInstance().attachTo(holder.videoContainer, data, this);
				holder.videoButton.setVisibility(View.VISIBLE);
				holder.callShowButton.setVisibility(View.VISIBLE);
				holder.snPlayPause.setVisibility(View.GONE);
				holder.emptyView.setVisibility(View.GONE);
				holder.cailingTag.setVisibility(View.GONE);
				holder.hqTag.setVisibility(View.GONE);
				holder.newTag.setVisibility(View.GONE);
				holder.videoTag.setVisibility(View.GONE);
				holder.commentSmallIcon.setVisibility(View.GONE);
				holder.commentNumSmall.setVisibility(View.GONE);
				holder.artist.setVisibility(View.GONE);
				holder.cailingButton.setVisibility(View.GONE);
				holder.rightContainer.setPadding(this.padding, holder.rightContainer.getPaddingTop(), holder.rightContainer.getPaddingRight(), holder.rightContainer.getPaddingBottom());
			} else {
				// Outside video mode the padding is reset and any attached video view is removed,
				// so a recycled holder does not keep showing a previous ring's video.
				holder.rightContainer.setPadding(0, holder.rightContainer.getPaddingTop(), holder.rightContainer.getPaddingRight(), holder.rightContainer.getPaddingBottom());
				holder.videoContainer.setVisibility(View.GONE);
				holder.videoContainer.removeAllViews();
			}

			// hasUid decides only whether the user header block is shown below. userButton ends up
			// GONE either way.
			boolean hasUid;
			if (StringUtils.isEmpty(data.uid)) {
				holder.userButton.setVisibility(View.GONE);
				hasUid = false;
			} else {
				holder.userButton.setVisibility(View.GONE);
				hasUid = true;
			}

			if (hasUid) {
				// If hideFollow is true, the name, follow button and head become INVISIBLE, so
				// they keep their space and the layout does not shift.
				boolean hideFollow = this.targetUid != null && this.targetUid.equals(data.uid);
				holder.userHeadLayout.setVisibility(View.VISIBLE);
				TextView followStatusView = holder.userName;
				if (hideFollow) {
					followStatusView.setVisibility(View.INVISIBLE);
				} else {
					followStatusView.setVisibility(View.VISIBLE);
					followStatusView.setText(data.artist);
				}

				Button followButton = holder.followButton;
				// A new listener is created on each bind, so its loading flag starts fresh for
				// each bound ring.
				followButton.setOnClickListener(new FollowClickListener(data, followStatusView));
				if (hideFollow) {
					followButton.setVisibility(View.INVISIBLE);
				} else {
					String followings = ModuleManager.getUserInfoManager().getUserInfo().getFollowings();
					// followings is a single "|"-separated string, and the uid must match a whole
					// entry.
					if (followings != null && ("|" + followings + "|").contains("|" + data.uid + "|")) {
						// For example, with followings "12|34" and uid "3", "|12|34|" does not
						// contain "|3|", so the follow button is shown. With uid "34" it matches,
						// and the name is shown instead.
						followButton.setVisibility(View.GONE);
						followStatusView.setVisibility(View.VISIBLE);
					} else {
						followButton.setVisibility(View.VISIBLE);
						followStatusView.setVisibility(View.GONE);
					}
				}

				ImageView userHead = holder.userHead;
				if (hideFollow) {
					userHead.setVisibility(View.INVISIBLE);
				} else {
					userHead.setVisibility(View.VISIBLE);
					if (!StringUtils.isEmpty(data.userHead)) {
						ImageLoader.getInstance().displayImage(data.userHead, userHead, ImageOptions.getInstance().getFansHeadOptions());
					} else {
						userHead.setImageResource(R.drawable.icon_fans_def_head);
					}
				}
			} else {
				holder.userHeadLayout.setVisibility(View.GONE);
			}

			// deleteMode swaps both the icon and the label of the favorite button. onFavoriteClick
			// checks the same flag to decide what the click does.
			holder.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(this.deleteMode ? R.drawable.icon_ringitem_delete : R.drawable.icon_ringitem_fav, 0, 0, 0);
			holder.favoriteButton.setText(this.deleteMode ? R.string.delete : R.string.like);
			// Every status widget is hidden first, and the switch below then shows the single one
			// that fits the play state.
			holder.serialNumber.setVisibility(View.INVISIBLE);
			holder.downloadProgress.setVisibility(View.INVISIBLE);
			holder.playButton.setVisibility(View.INVISIBLE);
			holder.pauseButton.setVisibility(View.INVISIBLE);
			holder.failedButton.setVisibility(View.INVISIBLE);
			holder.playProgressBar.setVisibility(View.INVISIBLE);
			// The progress task is pointed at this row's bar on every expanded bind, so it updates
			// the row currently on screen.
			ProgressUpdateTask progressTask = this.getPlayerControl();
			if (progressTask != null) {
				progressTask.setProgressBar(holder.playProgressBar);
			}

			// With no service, the status is treated as STATUS_STOPPED. That shares the branch of
			// STATUS_PAUSED and STATUS_COMPLETE and shows the play button. STATUS_PREPARING shows the
			// download spinner, STATUS_PLAYING shows pause, and STATUS_ERROR shows the retry button.
			int playStatus = service != null ? service.getPlayState() : PlayerService.STATUS_STOPPED;
			switch (playStatus) {
				case PlayerService.STATUS_PREPARING:
					holder.downloadProgress.setVisibility(View.VISIBLE);
					holder.playProgressBar.setVisibility(View.INVISIBLE);
					break;
				case PlayerService.STATUS_PLAYING:
					holder.pauseButton.setVisibility(View.VISIBLE);
					holder.playProgressBar.setVisibility(View.VISIBLE);
					holder.downloadProgress.setVisibility(View.INVISIBLE);
					break;
				case PlayerService.STATUS_PAUSED:
				case PlayerService.STATUS_COMPLETE:
				case PlayerService.STATUS_STOPPED:
					holder.playButton.setVisibility(View.VISIBLE);
					holder.playProgressBar.setVisibility(View.VISIBLE);
					holder.downloadProgress.setVisibility(View.INVISIBLE);
					break;
				case PlayerService.STATUS_ERROR:
					holder.failedButton.setVisibility(View.VISIBLE);
					holder.playProgressBar.setVisibility(View.INVISIBLE);
					holder.downloadProgress.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		} else {
			// The collapsed branch undoes everything the expanded branch may have set on a
			// recycled holder: background, padding, buttons, header, video container and tag
			// group.
			holder.rightContainer.setBackgroundResource(com.melnodex.duonewslib.R.color.transparent);
			holder.rightContainer.setPadding(0, holder.rightContainer.getPaddingTop(), holder.rightContainer.getPaddingRight(), holder.rightContainer.getPaddingBottom());
			holder.artist.setVisibility(View.VISIBLE);
			holder.userHeadLayout.setVisibility(View.GONE);
			holder.buttonContainer.setVisibility(View.GONE);
			holder.shareIcon.setVisibility(View.GONE);
			holder.shareNum.setVisibility(View.GONE);
			holder.favoriteButton.setVisibility(View.GONE);
			holder.applyButton.setVisibility(View.GONE);
			holder.cailingButton.setVisibility(View.GONE);
			holder.videoButton.setVisibility(View.GONE);
			holder.callShowButton.setVisibility(View.GONE);
			holder.followButton.setVisibility(View.GONE);
			// The serial number is the adapter position + 1, so ad rows are counted as well. A
			// ring in row 4 shows "5".
			holder.serialNumber.setText(Integer.toString(holder.getAdapterPosition() + 1));
			holder.serialNumber.setVisibility(View.VISIBLE);
			holder.downloadProgress.setVisibility(View.INVISIBLE);
			holder.playProgressBar.setVisibility(View.INVISIBLE);
			holder.playButton.setVisibility(View.INVISIBLE);
			holder.pauseButton.setVisibility(View.INVISIBLE);
			holder.failedButton.setVisibility(View.INVISIBLE);
			holder.videoContainer.setVisibility(View.GONE);
			holder.videoContainer.removeAllViews();
			holder.secondLayer.setVisibility(View.VISIBLE);
			holder.tagGroup.setVisibility(View.GONE);
		}

	}

	/**
	 * verify values 1, 2 and 4 each pick their own badge. Any other value, such as 0 or 3, hides
	 * both badge views.
	 */
	private void bindVerifyIcon(RingData data, RingViewHolder holder) {
		ImageView userVerifyIcon = holder.userVerifyIcon;
		ImageView verifyIcon = holder.verifyIcon;
		userVerifyIcon.setVisibility(View.VISIBLE);
		verifyIcon.setVisibility(View.VISIBLE);
		int verify = data.verify;
		if (verify == 1) {
			verifyIcon.setImageResource(R.drawable.ic_verify_original);
		} else if (verify == 2) {
			verifyIcon.setImageResource(R.drawable.ic_verify_cover);
		} else if (verify == 4) {
			verifyIcon.setImageResource(R.drawable.ic_verify_remix);
		} else {
			userVerifyIcon.setVisibility(View.GONE);
			verifyIcon.setVisibility(View.GONE);
		}

	}

	/**
	 * Maps the carrier to a vipType: cu gives 3, ct gives 2, cm gives 1, anything else gives 0.
	 * The user's stored VIP type becomes that value only if isVip is true, otherwise 0. VIP
	 * observers still get vipType, so setVipState(false, Carrier.ct) stores 0 but notifies with 2.
	 */
	final void setVipState(boolean isVip, final Carrier type) {
		Logger.d(TAG, "setVipState, isVip:" + isVip + ", type:" + type.toString());
		UserInfo bean = ModuleManager.getUserInfoManager().getUserInfo();
		final int vipType = type.equals(Carrier.cu) ? 3 : (type.equals(Carrier.ct) ? 2 : (type.equals(Carrier.cm) ? 1 : 0));
		bean.setVipType(isVip ? vipType : 0);
		// A user who is not logged in gets a name and a "phone_"-prefixed uid from the stored
		// phone number, with a fixed name for cm when that number is empty. The user is then saved
		// with login status 1, and USER_CENTER observers are told.
		if (!bean.isLogin()) {
			Logger.d(TAG, "user is not login, phoneNum:" + bean.getPhoneNum());
			if (type == Carrier.cm && StringUtils.isEmpty(bean.getPhoneNum())) {
				bean.setUserName("乐乐VIP");
				bean.setUid("phone_" + bean.getPhoneNum());
			} else {
				bean.setUserName(bean.getPhoneNum());
				bean.setUid("phone_" + bean.getPhoneNum());
			}

			bean.setLoginStatus(1);
			ModuleManager.getUserInfoManager().setUserInfo(bean);
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
				@Override
				public void call() {
					observer.onResultReceived(1, true, "", "");
				}
			});
		} else {
			Logger.d(TAG, "user is login, update userinfo");
			ModuleManager.getUserInfoManager().setUserInfo(bean);
		}

		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<IndexListener>() {
			@Override
			public void call() {
				observer.onIndexChanged(vipType);
			}
		});
	}

	/**
	 * Asks for a phone number before ordering. If the CMCC SDK is not ready, BindPhoneDialog hands
	 * any carrier to orderCailingByType. Otherwise InputPhoneNumDialog orders cm directly through
	 * CmccManager and hands other carriers to orderCailingByType.
	 */
	final void openPhoneInputCailing(final String phoneNum) {
		if (!CmccManager.getInstance().isSdkReady()) {
			(new BindPhoneDialog(this.getContext(), phoneNum, new BindPhoneDialog.OnPhoneInputListener() {
				@Override
				public void onPhoneInput(String inputPhone) {
					Carrier carrier = CommonUtils.getCarrier(inputPhone);
					UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
					// The name and uid are overwritten only for users who are not logged in. The
					// phone number and login status 1 are always written before USER_CENTER
					// observers are notified.
					if (!info.isLogin()) {
						info.setUserName(inputPhone);
						info.setUid("phone_" + inputPhone);
					}

					info.setPhoneNum(inputPhone);
					info.setLoginStatus(1);
					ModuleManager.getUserInfoManager().setUserInfo(info);
					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
						@Override
						public void call() {
							observer.onResultReceived(1, true, "", "");
						}
					});
					Logger.d(TAG, "phoneNumInputted: " + carrier);
					RingListAdapter2.this.orderCailingByType(inputPhone, carrier);
				}
			})).show();
		} else {
			// The ring is captured when the dialog opens, so a later change to selectedRing does
			// not change what this dialog orders. With no selected ring, nothing is shown.
			final RingData ring = this.selectedRing;
			if (ring == null) {
				return;
			}

			(new InputPhoneNumDialog(this.getContext(), ring, phoneNum, CommonUtils.getCarrier(phoneNum), new StringCallback() {
				@Override
				public void accept(String inputPhone) {
					Carrier carrier = CommonUtils.getCarrier(inputPhone);
					UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
					if (!info.isLogin()) {
						info.setUserName(inputPhone);
						info.setUid("phone_" + inputPhone);
					}

					info.setPhoneNum(inputPhone);
					info.setLoginStatus(1);
					ModuleManager.getUserInfoManager().setUserInfo(info);
					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
						@Override
						public void call() {
							this.observer.onResultReceived(1, true, "", "");
						}
					});
					Logger.d(TAG, "phoneNumInputted: " + carrier);
					if (carrier.equals(Carrier.cm)) {
						CmccManager.getInstance().orderRing(RingListAdapter2.this.getContext(), inputPhone, ring, RingListAdapter2.this.getDataList().getListId());
					} else {
						RingListAdapter2.this.orderCailingByType(inputPhone, carrier);
					}

				}
			})).show();
		}
	}

	/**
	 * CailingCheckCallback receives this adapter, the VIP-opened flag, the ring, the carrier and
	 * the phone number, and handles what the user chooses in OpenMemberDialog.
	 */
	private void showCailingDialog(RingData data, Carrier carrier, String phoneNum, boolean isOpenedVip) {
		(new OpenMemberDialog(this.getContext(), R.style.MelnoDexDialog, carrier, new CailingCheckCallback(this, isOpenedVip, data, carrier, phoneNum))).show();
	}

	/**
	 * VipCallbackHolder is shown with source "ringlist", and its result goes to VipResultCallback
	 * with this adapter, the carrier, the ring and the phone number.
	 */
	final void showOneKeyOpenDialog(RingData data, String phoneNum, Carrier carrier, boolean isOpenedBaseService) {
		(new VipCallbackHolder(this.getContext(), carrier, data, "ringlist", false, isOpenedBaseService, new VipResultCallback(this, carrier, data, phoneNum))).show();
	}

	/**
	 * Shows the dialog only when the context is an Activity. It cannot be dismissed by back or an
	 * outside touch, only by one of its two buttons, and the positive one opens the app's
	 * settings.
	 */
	private void showPermissionDialog(String permissionName) {
		if (this.getContext() instanceof Activity) {
			Dialog permissionDialog = (new DialogBuilder(this.getContext())).setTitle("权限申请")
					.setMessage("在设置-应用-" + this.getContext().getResources().getString(R.string.app_name) + "-权限中开启" + permissionName + "权限，以正常使用" + this.getContext().getResources().getString(R.string.app_name) + "功能")
					.setPositiveButton("去开启", (dialog, which) -> openAppSettings(dialog, which))
					.setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
					.create();
			permissionDialog.setCancelable(false);
			permissionDialog.setCanceledOnTouchOutside(false);
			permissionDialog.show();
		}

	}

	/**
	 * Acts on selectedRing. When it is null, only a log line is written and no cailing is set.
	 */
	private void setCailingForRing() {
		RingData ring = this.selectedRing;
		if (ring != null) {
			Logger.i(TAG, "toSetCailing: " + ModuleManager.getUserInfoManager().getUserInfo().isVip());
			CmccManager.getInstance().setCailing(this.getContext(), ring, this.getDataList().getListId());
		} else {
			Logger.i(TAG, "toSetCailing: data is null");
		}

	}

	/**
	 * Checks run in order, and the first carrier that matches decides. A cm device with a
	 * non-empty cid gives true. A ct device gives true for a non-empty ctcid, otherwise only if
	 * ctVip == 2 and the stored phone has no open ct VIP. A cu device needs ChinaUnicomUtils
	 * enabled and cuvip == 2.
	 */
	private boolean isCailingAvailable(RingData data) {
		if (!data.cid.equals("") && CommonUtils.isCmcc()) {
			return true;
		} else if (CommonUtils.isCtcc()) {
			UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
			ChinaTelecomUtils.VipState ctState = ChinaTelecomUtils.getInstance().getVipState(info.getPhoneNum());
			// A null VipState counts as VIP not open. For example, ctVip 2 with no cached state
			// makes the button available.
			boolean ctVipUnavailable = !(ctState != null && ctState.vipOpen);
			if (!data.ctcid.equals("")) {
				return true;
			}
			return data.ctVip == 2 && ctVipUnavailable;
		} else if (CommonUtils.isCucc() && ChinaUnicomUtils.getInstance().isEnabled()) {
			return data.cuvip == 2;
		} else {
			return false;
		}
	}

	/**
	 * Drives the hq tag: the ring needs a cid and the device must be on cm.
	 */
	private boolean isCidRingAvailable(RingData data) {
		return !TextUtils.isEmpty(data.cid) && CommonUtils.isCmcc();
	}

	/**
	 * Called after a 0703 order failure. A failed check shows a waiting toast if opening is
	 * already pending, otherwise the cailing dialog with isOpenedVip false. A successful check
	 * only dismisses the progress dialog.
	 */
	private void openBaseCailingService(final RingData ringData, final String phoneNum) {
		ChinaTelecomUtils.getInstance().checkOpen(phoneNum, new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				super.onFailure(result);
				Logger.d(TAG, "彩铃基础业务尚未开通");
				RingListAdapter2.this.dismissProgress();
				if (ChinaTelecomUtils.getInstance().getOpenStatus(phoneNum).equals(ChinaTelecomUtils.CailingStatus.wait_open)) {
					ToastUtils.show("正在为您开通业务，请耐心等待一会儿.");
				} else {
					RingListAdapter2.this.showCailingDialog(ringData, Carrier.ct, phoneNum, false);
				}

			}

			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				super.onSuccess(result);
				RingListAdapter2.this.dismissProgress();
				Logger.d(TAG, "基础业务开通状态");
			}
		});
	}

	/**
	 * Dispatches on carrier. Any other carrier value does nothing, including leaving any open
	 * dialog in place.
	 */
	private void orderCailingByType(String phoneNum, Carrier carrier) {
		if (carrier.equals(Carrier.cu)) {
			this.checkCuccCailing(phoneNum);
		} else if (carrier.equals(Carrier.ct)) {
			this.checkCtccCailing(phoneNum);
		} else if (carrier.equals(Carrier.cm)) {
			this.checkCmccCailing(phoneNum);
		}

	}

	/**
	 * The stored phone number is what gets checked. On success, any result type still goes on to
	 * setCailingForRing, but only a BooleanPairResult updates VIP and cailing state. On failure, the
	 * VIP type resets to 0 and no cailing is set.
	 */
	private void checkCmccCailing(String phoneNum) {
		// The check dialog opened here is dismissed in both callbacks.
		this.showCheckDialog();
		final UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
		CmccManager.getInstance().checkUserState(new OnResultListener() {
			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				RingListAdapter2.this.dismissCheckDialog();
				// isFirstSuccess maps to the VIP state and isSecondSuccess maps to cailing type 1
				// or 0. The login type is then set to 1 and the user is saved before USER_CENTER
				// observers are told.
				if (result instanceof ResultBeans.BooleanPairResult) {
					ResultBeans.BooleanPairResult rst = (ResultBeans.BooleanPairResult) result;
					if (rst.isFirstSuccess()) {
						RingListAdapter2.this.setVipState(true, Carrier.cm);
					} else {
						RingListAdapter2.this.setVipState(false, Carrier.cm);
					}

					if (rst.isSecondSuccess()) {
						info.setCailingType(1);
					} else {
						info.setCailingType(0);
					}

					info.setLoginType(1);
					ModuleManager.getUserInfoManager().setUserInfo(info);
					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
						@Override
						public void call() {
							observer.onResultReceived(1, true, "", "");
						}
					});
				}

				// Runs after any successful check, even one whose result is not a
				// BooleanPairResult and so changed no state.
				RingListAdapter2.this.setCailingForRing();
			}

			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				ToastUtils.show("检查用户信息失败");
				RingListAdapter2.this.dismissCheckDialog();
				// A failed check only clears the VIP type and tells VIP observers 0. The cailing
				// type is left as it was.
				info.setVipType(0);
				ModuleManager.getUserInfoManager().setUserInfo(info);
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<IndexListener>() {
					@Override
					public void call() {
						observer.onIndexChanged(0);
					}
				});
			}
		}, info.getPhoneNum(), true);
	}

	/**
	 * This is a four-way decision on cailing open and VIP or DIY VIP open, and the branches cover
	 * every combination. A result that is not a CheckResult shows its message, or a fallback
	 * text if null.
	 */
	private void checkCtccCailing(final String phoneNumber) {
		this.showProgress("请稍候...");
		ChinaTelecomUtils.getInstance().queryAllStatus(phoneNumber, new OnResultListener() {
			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				super.onSuccess(result);
				if (!(result instanceof ResultBeans.CheckResult)) {
					RingListAdapter2.this.dismissProgress();
					new DialogBuilder(RingListAdapter2.this.getContext()).setTitle("设置彩铃").setMessage(result != null ? result.getResMsg() : "设置失败").setPositiveButton("确定", null).create().show();
					Logger.e(TAG, "checkCailingAndVip failed");
				} else {
					ResultBeans.CheckResult checkResult = (ResultBeans.CheckResult) result;
					// Case 1: code ok and either flag set. VIP is marked, then a free-order
					// confirmation dialog is shown, and confirming starts orderCtccMonthly with
					// showCailingDialog false.
					if (checkResult.isCodeOk() && (checkResult.isFirstFlagSet() || checkResult.isSecondFlagSet())) {
						RingListAdapter2.this.dismissProgress();
						Logger.d(TAG, "均开通，直接订购");
						RingListAdapter2.this.setVipState(true, Carrier.ct);
						(new DialogBuilder(RingListAdapter2.this.getContext())).setTitle("设置彩铃(免费)").setContentView(RingListAdapter2.this.getCailingInfoView(RingListAdapter2.this.selectedRing, Carrier.ct, false)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								RingListAdapter2.this.showProgress("请稍候...");
								RingListAdapter2.this.orderCtccMonthly(RingListAdapter2.this.selectedRing, phoneNumber, false);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).create().show();
					} else if (checkResult.isCodeOk() && !checkResult.isFirstFlagSet() && !checkResult.isSecondFlagSet()) {
						Logger.d(TAG, "彩铃开，vip关，提示开通vip");
						RingListAdapter2.this.dismissProgress();
						RingListAdapter2.this.showOneKeyOpenDialog(RingListAdapter2.this.selectedRing, phoneNumber, Carrier.ct, false);
					} else if (!checkResult.isCodeOk() && (checkResult.isFirstFlagSet() || checkResult.isSecondFlagSet())) {
						RingListAdapter2.this.setVipState(true, Carrier.ct);
						Logger.d(TAG, "彩铃关，vip开，提示开通彩铃");
						RingListAdapter2.this.dismissProgress();
						if (ChinaTelecomUtils.getInstance().getOpenStatus(phoneNumber).equals(ChinaTelecomUtils.CailingStatus.wait_open)) {
							ToastUtils.show("正在为您开通彩铃业务，请耐心等待一会儿...");
						} else {
							RingListAdapter2.this.showCailingDialog(RingListAdapter2.this.selectedRing, Carrier.ct, phoneNumber, true);
						}
					} else if (!checkResult.isCodeOk() && !checkResult.isFirstFlagSet() && !checkResult.isSecondFlagSet()) {
						RingListAdapter2.this.dismissProgress();
						if (ChinaTelecomUtils.getInstance().getOpenStatus(phoneNumber).equals(ChinaTelecomUtils.CailingStatus.wait_open)) {
							ToastUtils.show("正在为您开通彩铃业务，请耐心等待一会儿...");
						} else {
							String isOpenOneKeyOpen = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "ctcc_one_key_open");
							if (!"false".equals(isOpenOneKeyOpen)) {
								Logger.d(TAG, "均关闭，调用一键开通");
								RingListAdapter2.this.showOneKeyOpenDialog(RingListAdapter2.this.selectedRing, phoneNumber, Carrier.ct, true);
							} else {
								Logger.d(TAG, "均关闭，先开通彩铃基础功能");
								RingListAdapter2.this.showCailingDialog(RingListAdapter2.this.selectedRing, Carrier.ct, phoneNumber, false);
							}
						}
					}
				}

			}

			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				// The failure dialog shows the result's own message.
				super.onFailure(result);
				RingListAdapter2.this.dismissProgress();
				(new DialogBuilder(RingListAdapter2.this.getContext())).setTitle("设置彩铃").setMessage(result.getResMsg()).setPositiveButton("确定", null).create().show();
			}
		});
	}

	/**
	 * Orders the ring's ctcid for phoneNumber. An empty ctcid stops early, only dismissing the
	 * progress dialog. The order string carries rid, ctcid, list id, phone and a URL-encoded ring
	 * name.
	 */
	final void orderCtccMonthly(final RingData ringData, final String phoneNumber, final boolean showCailingDialog) {
		if (StringUtils.isEmpty(ringData.ctcid)) {
			Logger.d(TAG, "ctcc 包月订购, but ctcid is null, quit order");
			this.dismissProgress();
		} else {
			String order = "&rid=" + ringData.rid + "&ctcid=" + ringData.ctcid + "&from=" + this.getDataList().getListId() + "&phone=" + phoneNumber + "&info=" + StringUtils.encode("ringname:" + ringData.name);
			ChinaTelecomUtils.getInstance().orderRingNoFee(phoneNumber, ringData.ctcid, order, new OnResultListener() {
				@Override
				public void onSuccess(ResultBeans.BaseResult result) {
					super.onSuccess(result);
					Logger.d(TAG, "ctcc vipOrder onSuccess:" + result.toString());
					RingListAdapter2.this.dismissProgress();
					// On success the ctcid becomes DEFAULT_CAILING_ID, NeedUpdateCaiLingLib is set
					// to 1, and RING_CHANGE observers (event 16) and CAILING observers (with
					// Carrier.ct) are notified before the success dialog.
					PrefsUtils.putStringPref(RingListAdapter2.this.getContext(), "DEFAULT_CAILING_ID", ringData.ctcid);
					PrefsUtils.putIntPref(RingListAdapter2.this.getContext(), "NeedUpdateCaiLingLib", 1);
					ObserverCenter.getInstance().post(ObserverType.OBSERVER_RING_CHANGE, new ObserverCenter.ObserverCallback<RingChangeListener>() {
						@Override
						public void call() {
							observer.onRingChanged(16, ringData);
						}
					});
					ObserverCenter.getInstance().post(ObserverType.OBSERVER_CAILING, new ObserverCenter.ObserverCallback<RingItemListener>() {
						@Override
						public void call() {
							observer.onItemClick(Carrier.ct);
						}
					});
					(new DialogBuilder(RingListAdapter2.this.getContext())).setTitle("设置彩铃").setMessage("已成功设置为您的当前彩铃.赶快试试吧！").setPositiveButton("确定", null).create().show();
				}

				@Override
				public void onFailure(ResultBeans.BaseResult result) {
					RingListAdapter2.this.dismissProgress();
					Logger.d(TAG, "vipOrder onFailure:" + result.toString());
					// Codes 0536, 0538 and 0531 fall back to setDefaultCtccCailing for the same
					// ring and phone, which opens its own result dialog. That is why this branch
					// returns early.
					if (result.getResCode().equals("0536") || result.getResCode().equals("0538") || result.getResCode().equals("0531")) {
						RingListAdapter2.this.setDefaultCtccCailing(ringData, phoneNumber);
						super.onFailure(result);
						return;
					}

					// Code 0703 hands over to openBaseCailingService, which runs its own check for
					// the phone number.
					if (result.getResCode().equals("0703")) {
						RingListAdapter2.this.openBaseCailingService(ringData, phoneNumber);
					} else if (!result.getResCode().equals("0574") && !result.getResCode().equals("0015") && !result.getResCode().equals("9001") || !showCailingDialog) {
						if (result.getResCode().equals("0556")) {
							(new DialogBuilder(RingListAdapter2.this.getContext())).setTitle("设置彩铃").setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买").setPositiveButton("确定", null).create().show();
						} else {
							(new DialogBuilder(RingListAdapter2.this.getContext())).setTitle("设置彩铃").setMessage(result.getResMsg()).setPositiveButton("确定", null).create().show();
						}
					} else {
						ToastUtils.show("正在为您开通会员业务，请稍等一会儿... ", 1);
					}

					super.onFailure(result);
				}
			});
		}

	}

	/**
	 * First looks up the number's province. Only a ProvinceResult continues, passing whether that
	 * province is a cailing province on to locateAndOrder. A failed lookup shows an error dialog.
	 */
	private void checkCuccCailing(final String phoneNum) {
		this.showProgress("请稍候...");
		ChinaUnicomUtils.getInstance().queryUserLocation(phoneNum, new OnResultListener() {
			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				super.onSuccess(result);
				if (result instanceof ResultBeans.ProvinceResult) {
					ResultBeans.ProvinceResult rst = (ResultBeans.ProvinceResult) result;
					Logger.d(TAG, "user location, provinceid:" + rst.provinceId + ", province name:" + rst.provinceName);
					boolean isArea = ChinaUnicomUtils.getInstance().isCailingProvince(rst.provinceId);
					RingListAdapter2.this.locateAndOrder(phoneNum, isArea);
				}

			}

			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				super.onFailure(result);
				RingListAdapter2.this.dismissProgress();
				(new DialogBuilder(RingListAdapter2.this.getContext())).setTitle("设置彩铃").setMessage("获取当前手机号信息失败，请稍候再试试。").setPositiveButton("确定", null).create().show();
			}
		});
	}

	private void locateAndOrder(String phoneNum, boolean isAreaOn) {
		// CailingCheckHandler receives this adapter, the phone number and the area flag, and
		// continues the cu flow from the combined cailing and VIP check.
		ChinaUnicomUtils.getInstance().checkCailingAndVip(new CailingCheckHandler(this, phoneNum, isAreaOn));
	}

	/**
	 * Orders the ring's cucid as a one-point monthly ring. On success it logs action 6, stores the
	 * cucid as DEFAULT_CAILING_ID, posts RING_CHANGE event 16, sets NeedUpdateCaiLingLib to 1 and
	 * posts a CAILING event with Carrier.cu.
	 */
	private void orderCuccRing(final RingData data, String extra) {
		ChinaUnicomUtils.getInstance().orderOnePointMonthRing(data.cucid, extra, new OnResultListener() {
			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				super.onSuccess(result);
				RingListAdapter2.this.dismissProgress();
				Logger.d(TAG, "订购成功");
				(new DialogBuilder(RingListAdapter2.this.getContext())).setTitle("设置彩铃").setMessage("已成功设置为您的当前彩铃.赶快试试吧！").setPositiveButton("确定", null).create().show();
				String logExtra = "&from=" + RingListAdapter2.this.getDataList().getListId() + "&listType=" + RingListAdapter2.this.getDataList().getListType().toString() + "&cucid=" + data.cucid;
				UserActionLog.logSetRing(data.rid, 6, logExtra);
				PrefsUtils.putStringPref(RingListAdapter2.this.getContext(), "DEFAULT_CAILING_ID", data.cucid);
				ObserverCenter.getInstance().post(ObserverType.OBSERVER_RING_CHANGE, new ObserverCenter.ObserverCallback<RingChangeListener>() {
					@Override
					public void call() {
						observer.onRingChanged(16, data);
					}
				});
				PrefsUtils.putIntPref(RingListAdapter2.this.getContext(), "NeedUpdateCaiLingLib", 1);
				ObserverCenter.getInstance().post(ObserverType.OBSERVER_CAILING, new ObserverCenter.ObserverCallback<RingItemListener>() {
					@Override
					public void call() {
						observer.onItemClick(Carrier.cu);
					}
				});
			}

			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				super.onFailure(result);
				RingListAdapter2.this.dismissProgress();
				Logger.d(TAG, "订购失败，" + result.toString());
				(new DialogBuilder(RingListAdapter2.this.getContext())).setTitle("设置彩铃").setMessage(result.getResMsg()).setPositiveButton("确定", null).create().show();
			}
		});
	}

	final boolean isSecondConfirm() {
		// Reads the server flag cucc_second_confirm each time, so a config change takes effect on
		// the next call.
		return ServerConfig.getInstance().getBoolean("cucc_second_confirm");
	}

	final void orderCuccByPhone(RingData ringData, String phoneNum, boolean isOpenedVip) {
		// The info field is URL-encoded and carries the ring name and cusid. The whole string is
		// passed to orderCuccRing as the order extra.
		String extra = "&rid=" + ringData.rid + "&from=" + this.getDataList().getListId() + "&cucid=" + ringData.cucid + "&phone=" + phoneNum + "&info=" + StringUtils.encode("ringname:" + ringData.name + ", cusid:" + ringData.cusid);
		this.orderCuccRing(ringData, extra);
	}

	final View getCailingInfoView(RingData data, Carrier carrier, boolean showCostRemind) {
		// Inflated with no parent, so the returned view is not attached and the caller places it,
		// for example as a dialog's content view.
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_cailing_info, null, false);
		ListView listView = (ListView) view.findViewById(R.id.cailing_info_list);
		if (showCostRemind) {
			view.findViewById(R.id.tv_cost_remind).setVisibility(View.VISIBLE);
		}

		// Each map in buildCailingInfo supplies the three keys listed here, which fill the
		// description, divider and content views of one list row.
		SimpleAdapter adapter = new SimpleAdapter(this.getContext(), this.buildCailingInfo(data, carrier), R.layout.listitem_cailing_info, new String[]{"cailing_info_des", "divider", "cailing_info_content"}, new int[]{R.id.cailing_info_des, R.id.devider, R.id.cailing_info_content});
		listView.setAdapter(adapter);
		return view;
	}

	@SuppressLint({"SimpleDateFormat"})
	private String getValidDate() {
		// Date's deprecated fields count years from 1900 both when read and when passed back to
		// the constructor, so the result is the same month and day one year from now, formatted as
		// yyyyMMdd.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date now = new Date();
		Date nextYear = new Date(now.getYear() + 1, now.getMonth(), now.getDate());
		return format.format(nextYear);
	}

	/**
	 * Builds three rows: name, artist and validity. Validity is the date one year ahead for cu
	 * with cuvip 1 or ct with ctVip 2, otherwise the ring's cuvalid, ctvalid or valid field. Any
	 * other carrier gets an empty string.
	 */
	private ArrayList<Map<String, Object>> buildCailingInfo(RingData data, Carrier carrier) {
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("cailing_info_des", "歌名");
		map.put("divider", ":");
		map.put("cailing_info_content", data.name);
		list.add(map);
		map = new HashMap<>();
		map.put("cailing_info_des", "歌手");
		map.put("divider", ":");
		map.put("cailing_info_content", data.artist);
		list.add(map);
		map = new HashMap<>();
		map.put("cailing_info_des", "有效期");
		map.put("divider", ":");
		String valid = "";
		switch (carrier) {
			case cu:
				if (data.cuvip == 1) {
					valid = this.getValidDate();
				} else {
					valid = data.cuvalid;
				}
				break;
			case ct:
				if (data.ctVip == 2) {
					valid = this.getValidDate();
				} else {
					valid = data.ctvalid;
				}
				break;
			case cm:
				valid = data.valid;
				break;
			default:
				break;
		}

		map.put("cailing_info_content", valid);
		list.add(map);
		return list;
	}

	private String[] getPermissions() {
		String[] permissions;
		// Above API 28 the list has 9 entries and leaves out READ_PHONE_STATE. API 26 to 28 has 10
		// entries, including both READ_PHONE_STATE and ANSWER_PHONE_CALLS. Below API 26 there are
		// 9 entries without ANSWER_PHONE_CALLS.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			permissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
					Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			permissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
					Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};
		} else {
			permissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};
		}

		return permissions;
	}

	// In random play mode the service index doesn't match this list, so the ring is looked up by rid.
	private int resolvePlayingPosition(int position) {
		// A current list that is a non-random RingList keeps the index as given. Any other list is
		// searched by the playing rid. For example, a random list at service index 7 whose ring
		// sits at index 2 here gives 2. With no service, or no match, the input index comes back
		// unchanged.
		PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
		if (service != null) {
			DDList playingList = service.getCurrentList();
			if (playingList instanceof RingList && !((RingList) playingList).isRandomModeList()) {
				return position;
			}

			RingData playingRing = service.getCurrentRingData();
			if (playingRing != null && !TextUtils.isEmpty(playingRing.rid)) {
				RingList list = getDataList();

				for (int i = 0; i < list.size(); ++i) {
					RingData ring = list.get(i);
					if (ring != null && playingRing.rid.equals(ring.rid)) {
						return i;
					}
				}
			}
		}

		return position;
	}

	/**
	 * Nulls the field after dismissing, so the next showCheckDialog builds a new dialog.
	 */
	void dismissCheckDialog() {
		if (this.checkDialog != null) {
			this.checkDialog.dismiss();
			this.checkDialog = null;
		}

	}

	void dismissProgress() {
		// Nulls the field after dismissing, so showProgress can create a new dialog with a new
		// message next time.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}

	}

	public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		Logger.d(TAG, "onActivityResult: " + requestCode + " , result code: " + resultCode);
		// Results arrive only after showCallShow has created the helper. Before that they are
		// dropped.
		if (this.callShowHelper != null) {
			this.callShowHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setDeleteMode(boolean deleteMode) {
		// A full refresh, because every expanded row's favorite button changes.
		this.deleteMode = deleteMode;
		this.notifyDataSetChanged();
	}

	public void setRingSelectedListener(OnRingSelectedListener ringSelectedListener) {
		this.ringSelectedListener = ringSelectedListener;
	}

	public void setHighlightRid(String highlightRid) {
		// Does not refresh anything. The highlight applies at the next bind and is cleared by the
		// next notice shown event.
		this.highlightRid = highlightRid;
	}

	public void setControlProvider(ControlProvider controlProvider) {
		this.controlProvider = controlProvider;
	}

	/**
	 * Returns this so it can be chained with setTargetUid. Rows already bound change only when
	 * they are rebound.
	 */
	public RingListAdapter2 setShowTrend(boolean showTrend) {
		this.showTrend = showTrend;
		return this;
	}

	public RingListAdapter2 setTargetUid(String targetUid) {
		this.targetUid = targetUid;
		return this;
	}

	void showCheckDialog() {
		// An existing dialog is reused and shown again.
		if (this.checkDialog == null) {
			// The dialog is cancelable with back but not by touching outside it. Its positive
			// button just dismisses it, and the field keeps the instance until dismissCheckDialog.
			this.checkDialog = new ProgressDialog(this.getContext());
			this.checkDialog.setMessage("正在检查用户信息，请稍后...");
			this.checkDialog.setIndeterminate(false);
			this.checkDialog.setCancelable(true);
			this.checkDialog.setCanceledOnTouchOutside(false);
			this.checkDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		this.checkDialog.show();
	}

	@Override
	public boolean canPlay(@NonNull RingData ring) {
		if (recyclerView == null) return false;
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (!(layoutManager instanceof LinearLayoutManager)) return false;
		RingList list = getDataList();
		int dataPos = -1;
		for (int i = 0; i < list.size(); ++i) {
			RingData item = list.get(i);
			if (item != null && !StringUtils.isEmpty(ring.rid) && ring.rid.equals(item.rid)) {
				dataPos = i;
				break;
			}
		}
		if (dataPos == -1) return false;
		int pos = toAdapterPosition(dataPos);
		LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
		int firstPos = manager.findFirstVisibleItemPosition();
		int lastPos = manager.findLastVisibleItemPosition();
		Logger.d(TAG, "isCurrentRingInScreen: pos = " + pos + " , first pos = " + firstPos + " , last pos = " + lastPos);
		return pos >= firstPos && pos <= lastPos;
	}

	void showLoading() {
		this.showProgress("请稍候...");
	}

	void showProgress(String message) {
		// The message is set only when the dialog is created. A call while one is already open
		// keeps the old message and does not show it again.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this.getContext());
			this.progressDialog.setMessage(message);
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setCancelable(true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
		}

	}

	@Override
	public void setPlaying(boolean active) {
		this.videoActive = active;
	}

	@Override
	public boolean isActive() {
		return this.videoActive;
	}

	/**
	 * Must be paired with unregisterObservers. The feed ad observer is registered only when the
	 * base adapter's isAdEnabled() is true, and unregistering checks the same condition.
	 */
	public void registerObservers() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, this.playStatusObserver);
		if (this.isAdEnabled()) {
			ObserverCenter.getInstance().register(ObserverType.OBSERVER_FEED_AD, this.feedAdObserver);
		}

	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		// Must run before canPlay and isSettling can give true, since both read this field.
		super.onAttachedToRecyclerView(recyclerView);
		// canPlay and isSettling depend on this field and return false before attachment.
		this.recyclerView = recyclerView;
	}

	@Override
	protected void bindItem(@NonNull RecyclerView.ViewHolder holder, RingData data) {
		// Null data and holders of any other type are skipped, so such a row keeps whatever it
		// showed before.
		if (data != null && holder instanceof RingViewHolder) {
			this.bindRing(data, (RingViewHolder) holder);
		}

	}

	@Override
	protected BindableViewHolder createAdViewHolder(@NonNull ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(this.getAdLayoutId(), parent, false);
		return new FeedAdViewHolder(view);
	}

	@Override
	protected RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_ring_list, parent, false);
		return new RingViewHolder(view);
	}

	/**
	 * Besides unregistering, releases the call-show helper and the sheet dialog's observers. Both
	 * objects stay referenced, so a later use reuses them.
	 */
	public void unregisterObservers() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, this.playStatusObserver);
		if (this.isAdEnabled()) {
			ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_FEED_AD, this.feedAdObserver);
		}

		if (this.callShowHelper != null) {
			this.callShowHelper.release();
		}

		if (this.sheetDialog != null) {
			this.sheetDialog.releaseObservers();
		}

	}

	public void refreshPlayingPosition() {
		// Looks up the playing ring by rid when the service plays this list, and stores its index.
		// It then refreshes every row in any case, including when nothing matched.
		RingList list = this.getDataList();
		PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
		if (service != null) {
			String playingListId = service.getListId();
			RingData playingRing = service.getCurrentRingData();
			if (!TextUtils.isEmpty(playingListId) && playingListId.equals(list.getListId()) && playingRing != null) {
				for (int i = 0; i < list.size(); ++i) {
					RingData ring = list.get(i);
					if (!TextUtils.isEmpty(ring.rid) && ring.rid.equals(playingRing.rid)) {
						this.playingPosition = i;
						break;
					}
				}
			}
		}

		this.notifyDataSetChanged();
	}

	private int getAdLayoutId() {
		return R.layout.listitem_feed_ad_rv;
	}

	public interface OnRingSelectedListener {
		void onRingSelected(@NonNull RingData ring);
	}

	public interface ControlProvider {
		ProgressUpdateTask getProgressUpdateTask();
	}

	/**
	 * Holds two alternative ad layouts: type-2 ads use the gdt views and every other case uses the
	 * normal views. Both are found by the same ids inside their own sublayout.
	 */
	private class FeedAdViewHolder extends BindableViewHolder {
		/**
		 * The five gdt views that are passed to bindViews for type-2 ads.
		 */
		private List<View> adViews = new ArrayList<>();
		private final View.OnClickListener closeClickListener = view -> this.onAdCloseClick(view);
		private View gdtLayout;
		private View normalLayout;
		private TextView normalSerial;
		private final TextView normalTitle;
		private final TextView normalContent;
		private final ImageView normalPic;
		private final ImageView normalAdIcon;
		private final RelativeLayout normalAdContainer;
		private final RelativeLayout normalClickLayout;
		private final ImageView normalCloseAd;
		private final ImageView gdtCloseAd;
		private TextView gdtSerial;
		private final TextView gdtTitle;
		private final TextView gdtContent;
		private final ImageView gdtPic;
		private final ImageView gdtAdIcon;
		private final FrameLayout gdtAdContainer;
		private final RelativeLayout gdtClickLayout;

		private FeedAdManager.FeedAdItem getAdDataForPosition(int position) {
			// Fetches a fresh ad when the slot is empty or has reached its show limit, and caches
			// it for this slot. If no fresh ad is available, an existing item has its count reset
			// and is reused, and an empty slot gets buildDefaultAd() cached.
			FeedAdManager.FeedAdItem item = RingListAdapter2.this.adCache.get(position);
			if (item != null && RingListAdapter2.this.adLoading && item.getAdType() == 4) {
				item.restoreShowCount();
			}

			if (item == null || item.isShowLimitReached()) {
				FeedAdManager.FeedAdItem newItem = ModuleManager.getAdManager().fetchAd(1);
				if (newItem != null) {
					RingListAdapter2.this.adCache.put(position, newItem);
					item = newItem;
				} else if (item != null) {
					if (item.isShowLimitReached()) {
						item.resetShowCount();
					}
				} else {
					item = ModuleManager.getAdManager().buildDefaultAd();
					RingListAdapter2.this.adCache.put(position, item);
				}
			}

			return item;
		}

		private void onAdCloseClick(View view) {
			// The tag holds the adapter position set in bindPosition. The position is recorded as
			// closed, and its row is rebound to collapse.
			Object tag = view.getTag();
			if (tag instanceof Integer) {
				Integer position = (Integer) tag;
				RingListAdapter2.this.closedAdPositions.add(position);
				RingListAdapter2.this.notifyItemChanged(position.intValue());
			}

		}

		@Override
		protected void bindPosition(int listIndex) {
			// The adapter position drives the serial number and the close state, while listIndex
			// picks the ad from adCache.
			int position = this.getAdapterPosition();
			if (RingListAdapter2.this.closeAdEnabled) {
				this.gdtCloseAd.setVisibility(View.VISIBLE);
				this.normalCloseAd.setVisibility(View.VISIBLE);
				// The close buttons are shown only when closeAdEnabled is true. The height is
				// changed on the existing layout params without calling setLayoutParams again.
				ViewGroup.LayoutParams layoutParams = this.itemView.getLayoutParams();
				// A closed ad collapses to height 0 and returns early, so no content binding or
				// exposure happens for it. The height is restored to WRAP_CONTENT otherwise,
				// because holders are recycled across positions.
				if (RingListAdapter2.this.closedAdPositions.contains(position)) {
					layoutParams.height = 0;
					return;
				}

				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				this.gdtCloseAd.setTag(Integer.valueOf(position));
				this.normalCloseAd.setTag(Integer.valueOf(position));
			} else {
				this.gdtCloseAd.setVisibility(View.GONE);
				this.normalCloseAd.setVisibility(View.GONE);
			}


			// When this config value is "3", both picture views are hidden. They are not shown
			// again here for other values.
			if (OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "feed_ad_layout_type").equals("3")) {
				this.normalPic.setVisibility(View.GONE);
				this.gdtPic.setVisibility(View.GONE);
			}

			// Uses the same adapter position + 1 numbering as the collapsed ring rows, so ads take
			// part in the numbering.
			int serial = position + 1;
			this.normalSerial.setText("" + serial);
			this.gdtSerial.setText("" + serial);
			this.normalSerial.setVisibility(View.VISIBLE);
			this.gdtSerial.setVisibility(View.VISIBLE);
			final FeedAdManager.FeedAdItem adItem = this.getAdDataForPosition(listIndex);
			ImageView adIcon;
			TextView adTitle;
			TextView adContent;
			ImageView adPic;
			ViewGroup clickLayout;
			ViewGroup adContainer;
			if (adItem != null) {
				// An impression is counted unless fling control is on and the list is settling. If
				// the count has now reached the limit, onFeedClicked(adItem, 1) is reported for
				// the item.
				if (!RingListAdapter2.this.flingControl || !RingListAdapter2.this.isSettling()) {
					adItem.incrementShowCount();
				}

				if (adItem.isShowLimitReached()) {
					ModuleManager.getAdManager().onFeedClicked(adItem, 1);
				}
			}

			// A null item also takes the normal layout, which the fallback branch below fills in.
			if (adItem != null && adItem.getAdType() == 2) {
				this.gdtLayout.setVisibility(View.VISIBLE);
				this.normalLayout.setVisibility(View.GONE);
				adIcon = this.gdtAdIcon;
				adTitle = this.gdtTitle;
				adContent = this.gdtContent;
				adPic = this.gdtPic;
				clickLayout = this.gdtClickLayout;
				adContainer = this.gdtAdContainer;
			} else {
				this.gdtLayout.setVisibility(View.GONE);
				this.normalLayout.setVisibility(View.VISIBLE);
				adIcon = this.normalAdIcon;
				adTitle = this.normalTitle;
				adContent = this.normalContent;
				adPic = this.normalPic;
				clickLayout = this.normalClickLayout;
				adContainer = this.normalAdContainer;
			}

			// Types 1, 2 and 3 each show their own badge. Any other type, and a missing item,
			// leave the badge INVISIBLE so the layout does not shift.
			if (adItem != null) {
				if (adItem.getAdType() == 2) {
					adIcon.setVisibility(View.VISIBLE);
					adIcon.setImageResource(R.drawable.icon_gdt_ad);
				} else if (adItem.getAdType() == 3) {
					adIcon.setVisibility(View.VISIBLE);
					adIcon.setImageResource(R.drawable.icon_baidu_ad);
				} else if (adItem.getAdType() == 1) {
					adIcon.setVisibility(View.VISIBLE);
					adIcon.setImageResource(R.drawable.icon_toutiao_ad);
				} else {
					adIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				adIcon.setVisibility(View.INVISIBLE);
			}

			if (adItem != null) {
				// A type-4 item carries a RewardAdInfo. The whole row opens the market for that
				// package. The early return skips the generic title, picture and click binding
				// below.
				if (adItem.getAdType() == 4) {
					final RewardAdCache.RewardAdInfo appInfo = (RewardAdCache.RewardAdInfo) adItem.getAdObject();
					this.normalTitle.setText(appInfo.title);
					this.normalContent.setText(appInfo.description);
					this.normalAdIcon.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage(appInfo.iconUrl, this.normalPic, ImageOptions.getInstance().getWhiteOptions());
					this.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							HashMap<String, String> params = new HashMap<>();
							params.put("package", appInfo.packageName);
							params.put("app", appInfo.title);
							MarketInstallUtil.resetAdCache(appInfo.packageName, MarketInstallUtil.AdLocation.feedad);
							MarketInstallUtil.openMarketWithSource(appInfo.packageName, appInfo.downloadUrl, appInfo.title);
							MobclickAgent.onEvent(RingDDApp.getAppContext(), "melnodex_app_ad_click", params);
						}
					});
					// The analytics event fires on every bind of a type-4 row, but only when the
					// feed ad list is enabled.
					if (AdConfig.isFeedAdListEnabled()) {
						HashMap<String, String> params = new HashMap<>();
						params.put("all", "AdShow_melnodex");
						MobclickAgent.onEvent(RingDDApp.getAppContext(), "feed_ad_v3", params);
					}
					return;
				}

				String title = adItem.getTitle();
				String desc = adItem.getDescription();
				// Prefers the icon URL and uses the image URL only when the icon URL is empty.
				String picUrl = StringUtils.isEmpty(adItem.getIconUrl()) ? adItem.getImageUrl() : adItem.getIconUrl();
				ImageLoader.getInstance().displayImage(picUrl, adPic, ImageOptions.getInstance().getWhiteOptions());
				// Types 1 and 2 put the description in the title view and the title in the content
				// view. Other types keep the natural order.
				if (adItem.getAdType() == 2) {
					adTitle.setText(desc);
					adContent.setText(title);
					adItem.bindViews(adContainer, this.adViews);
				} else if (adItem.getAdType() == 1) {
					adTitle.setText(desc);
					adContent.setText(title);
					adItem.bindView(adContainer, clickLayout);
				} else {
					adTitle.setText(title);
					adContent.setText(desc);
					adItem.bindView(adContainer, clickLayout);
				}

				// Every type except 1 routes clicks on the click layout to the item's handleClick.
				if (adItem.getAdType() != 1) {
					clickLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							adItem.handleClick(view);
						}
					});
				}
			} else {
				// With no ad item at all, the normal layout shows a fixed title, text and logo.
				// Clicking opens the market for a fixed package only if erge_down_url is
				// configured and that package is not installed.
				Logger.w(TAG, "can not get valid feed ad, pos:" + serial);
				Logger.d(TAG, "检索广告数据尚未获取");
				adTitle.setText("儿歌乐乐");
				adContent.setText("乐乐团队出品，最好的儿歌故事类应用");
				adPic.setImageResource(R.drawable.child_story_logo);
				clickLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!StringUtils.isEmpty(OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "erge_down_url")) && !CommonUtils.isAppInstalled("com.melnodex.child.story")) {
							MarketInstallUtil.resetAdCache("com.melnodex.child.story", MarketInstallUtil.AdLocation.feedad);
							MarketInstallUtil.openMarketWithSource("com.melnodex.child.story", "", "儿歌乐乐");
						}

					}
				});
			}

		}

		private FeedAdViewHolder(@NonNull View view) {
			// Lookups are scoped to each sublayout because both use the same child ids. The two
			// close buttons share one listener, which reads the position from the view's tag.
			super(view);
			this.gdtLayout = view.findViewById(R.id.gdtAd);
			this.normalLayout = view.findViewById(R.id.normalAd);
			this.normalSerial = (TextView) this.normalLayout.findViewById(R.id.sn);
			this.normalTitle = (TextView) this.normalLayout.findViewById(R.id.title);
			this.normalContent = (TextView) this.normalLayout.findViewById(R.id.content);
			this.normalPic = (ImageView) this.normalLayout.findViewById(R.id.pic);
			this.normalAdIcon = (ImageView) this.normalLayout.findViewById(R.id.ad_icon);
			this.normalAdContainer = (RelativeLayout) this.normalLayout.findViewById(R.id.ad_container);
			this.normalClickLayout = (RelativeLayout) this.normalLayout.findViewById(R.id.click_layout);
			this.normalCloseAd = (ImageView) this.normalLayout.findViewById(R.id.closeAd);
			this.gdtCloseAd = (ImageView) this.gdtLayout.findViewById(R.id.closeAd);
			this.gdtSerial = (TextView) this.gdtLayout.findViewById(R.id.sn);
			this.gdtTitle = (TextView) this.gdtLayout.findViewById(R.id.title);
			this.gdtContent = (TextView) this.gdtLayout.findViewById(R.id.content);
			this.gdtPic = (ImageView) this.gdtLayout.findViewById(R.id.pic);
			this.gdtAdIcon = (ImageView) this.gdtLayout.findViewById(R.id.ad_icon);
			this.gdtAdContainer = (FrameLayout) this.gdtLayout.findViewById(R.id.ad_container);
			this.gdtClickLayout = (RelativeLayout) this.gdtLayout.findViewById(R.id.click_layout);
			this.adViews.add(this.gdtClickLayout);
			this.adViews.add(this.gdtPic);
			this.adViews.add(this.gdtSerial);
			this.adViews.add(this.gdtContent);
			this.adViews.add(this.gdtTitle);
			this.gdtCloseAd.setOnClickListener(this.closeClickListener);
			this.normalCloseAd.setOnClickListener(this.closeClickListener);
		}
	}

	/**
	 * Follows the ring's uploader. The loading flag ignores extra clicks while a request is in
	 * flight and is cleared on failure or after the response is handled. A user who is not logged
	 * in is sent to the login screen instead.
	 */
	class FollowClickListener implements View.OnClickListener {
		private boolean loading;
		private RingData ring;
		private TextView followStatusView;

		FollowClickListener(RingData ring, TextView followStatusView) {
			this.ring = ring;
			this.followStatusView = followStatusView;
		}

		@Override
		public void onClick(final View view) {
			if (!this.loading) {
				if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
					RingListAdapter2.this.getContext().startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
					ToastUtils.show("请先登录");
				} else {
					this.loading = true;
					HttpClient2.requestWithUserCallback("follow", "&tuid=" + this.ring.uid, new HttpClient2.StringResultCallback() {
						@Override
						public void onFailure(String code, String errorMessage) {
							loading = false;
							ToastUtils.show("关注失败");
						}

						@Override
						public void onSuccess(String response) {
							try {
								HttpJsonRes res = new Gson().fromJson(response, HttpJsonRes.class);
								// Only a result of "success" hides the clicked button, shows the
								// name and adds the uid to the followings, so later binds also
								// hide the button. Other results show the server message.
								if (res != null && "success".equals(res.getResult())) {
									ToastUtils.show("关注成功");
									view.setVisibility(View.GONE);
									followStatusView.setVisibility(View.VISIBLE);
									ModuleManager.getUserInfoManager().addFollowing(ring.uid);
								} else if (res != null) {
									ToastUtils.show(res.getMsg());
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}

							loading = false;
						}
					});
					// Action 19 is logged when the request starts, whatever its outcome turns out
					// to be.
					String extra = "&from=" + RingListAdapter2.this.getDataList().getListId() + "&listType=" + RingListAdapter2.this.getDataList().getListType() + "&tuid=" + this.ring.uid;
					UserActionLog.logSetRing(this.ring.rid, 19, extra);
				}
			}
		}
	}

	/**
	 * Caches the row's views and wires their listeners once, in the constructor. Each click
	 * handler finds its ring through the holder's current adapter position at click time, so it
	 * stays correct after recycling.
	 */
	private class RingViewHolder extends RecyclerView.ViewHolder {
		private ImageView verifyIcon;
		private ImageView userVerifyIcon;
		private View rightContainer;
		private TextView shareNum;
		private ImageView shareIcon;
		private View snPlayPause;
		private View tagGroup;
		private View secondLayer;
		private FrameLayout videoContainer;
		private View emptyView;
		private TextView serialNumber;
		private CircleProgressBar playProgressBar;
		private ProgressBar downloadProgress;
		private ImageButton playButton;
		private ImageButton pauseButton;
		private ImageButton failedButton;
		private TextView songName;
		private TextView cailingTag;
		private TextView videoTag;
		private TextView newTag;
		private TextView hqTag;
		private ImageView downFinishIcon;
		private TextView artist;
		private TextView duration;
		private TextView playTimes;
		private TextView commentNumSmall;
		private MyButton applyButton;
		private MyButton favoriteButton;
		private MyButton videoButton;
		private MyButton callShowButton;
		private MyButton userButton;
		private TextView trendTag;
		private MyButton cailingButton;
		private RelativeLayout userHeadLayout;
		private MyButton followButton;
		private TextView userName;
		private TextView commentNum;
		private ImageView commentIcon;
		private TextView lyric;
		private ImageView userHead;
		private ImageView commentSmallIcon;
		private LinearLayout buttonContainer;
		private TextView[] tagViews;

		private void addFavorite(final RingData ring) {
			// Adds the ring only after the storage permission is granted. It then shows a toast,
			// sends ad statistic "7" and logs action 0. A denial does nothing here.
			PermissionHelper.request(RingListAdapter2.this.getContext(), new PermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					ModuleManager.getUserListManager().addRingToList(ring, "favorite_ring_list");
					ToastUtils.show(R.string.add_favorite_suc, Toast.LENGTH_SHORT);
					AdStatistics.onEvent("7");
					String extra = "&from=" + RingListAdapter2.this.getDataList().getListId() + "&listType=" + RingListAdapter2.this.getDataList().getListType() + "&cucid=" + ring.cucid + "&tuid=" + ring.uid;
					UserActionLog.logSetRing(ring.rid, 0, extra);
				}

				@Override
				public void onDenied() {
				}

				@Override
				public String getRationale() {
					return "收藏铃声需要[存储]权限";
				}

				@Override
				public String getDeniedMessage() {
					return "收藏失败，收藏铃声需要 [存储] 权限";
				}
			});
		}

		private void onSheetSelected(List list) {
			// Only the first selected element is used, and it is cast to RingData.
			if (list != null && !list.isEmpty()) {
				this.addFavorite((RingData) list.get(0));
			}
		}

		private void onCallShowClick(View view) {
			RingData data = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			Context context = RingListAdapter2.this.getContext();
			if (context instanceof Activity && data != null) {
				// Opens the preview only for an Activity context and non-null data. Devices below
				// KitKat get a toast instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					CallShowPreviewActivity.start(context, data, RingListAdapter2.this.getDataList().getListId());
				} else {
					ToastUtils.show("您的设备不支持该功能");
				}
			}
		}

		private void onCommentClick(View view) {
			RingData data = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			if (data == null) {
				return;
			}
			// Opens the player screen with argument 2 and logs action 15. onLyricClick does the
			// same with argument 1 and action 22.
			DuoPlayerActivity.start(RingListAdapter2.this.getContext(), 2);
			String extra = "&from=" + RingListAdapter2.this.getDataList().getListId() + "&listType=" + RingListAdapter2.this.getDataList().getListType() + "&tuid=" + data.uid;
			UserActionLog.logSetRing(data.rid, 15, extra);
		}

		private void onLyricClick(View view) {
			RingData data = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			if (data == null) {
				return;
			}
			DuoPlayerActivity.start(RingListAdapter2.this.getContext(), 1);
			String extra = "&from=" + RingListAdapter2.this.getDataList().getListId() + "&listType=" + RingListAdapter2.this.getDataList().getListType() + "&tuid=" + data.uid;
			UserActionLog.logSetRing(data.rid, 22, extra);
		}

		private void onItemClick(View view) {
			RingData data = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			if (data != null) {
				PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
				if (service != null) {
					String playingListId = service.getListId();
					String listId = RingListAdapter2.this.getDataList().getListId();
					if (!StringUtils.isEmpty(listId)) {
						// Clicking the ring that is already playing in this list opens the player
						// screen and logs action 29. Any other row detaches the inline video and
						// starts playing this list at the row's data index. An empty list id does
						// nothing.
						if (listId.equalsIgnoreCase(playingListId) && RingListAdapter2.this.playingPosition == RingListAdapter2.this.toDataPosition(this.getAdapterPosition())) {
							if (listId.equalsIgnoreCase(playingListId) && RingListAdapter2.this.playingPosition == RingListAdapter2.this.toDataPosition(this.getAdapterPosition())) {
								String extra = "&from=" + service.getListId() + "&tuid=" + data.uid;
								UserActionLog.logSetRing(data.rid, 29, extra);
								DuoPlayerActivity.start(RingListAdapter2.this.getContext());
							}
						} else {
							int pos = RingListAdapter2.this.toDataPosition(this.getAdapterPosition());
							ListVideoManager.getInstance().detach(RingListAdapter2.this);
							service.playFromList(RingListAdapter2.this.getDataList(), pos);
							StatisticsRecorder.getInstance().setPlayingRid(data.rid);
						}
					}
				} else {
					Logger.d(TAG, "playerService is null");
				}
			} else {
				Logger.e(TAG, "play ring data is null");
			}

		}

		private void onCailingClick(View view) {
			Logger.d(TAG, "RingtoneLele: click Cailing button!");
			// The ring is recorded before any flow starts, because every later dialog and callback
			// reads selectedRing.
			RingListAdapter2.this.selectedRing = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
			String phoneNum = info.getPhoneNum();
			if (!TextUtils.isEmpty(phoneNum) && info.isLogin()) {
				// For cm with the SDK not ready: a token plus a user who is both a cailing user
				// and VIP sets the ring directly, anything else is checked first. With the SDK
				// ready, a token alone is enough to set it. Users who are not logged in, or have
				// no phone number, go to the phone input.
				switch (CommonUtils.getCurrentCarrier()) {
					case cm:
						if (!CmccManager.getInstance().isSdkReady()) {
							if (CmccManager.getInstance().hasToken()) {
								if (ModuleManager.getUserInfoManager().getUserInfo().isCailingUser() && ModuleManager.getUserInfoManager().getUserInfo().isVip()) {
									RingListAdapter2.this.setCailingForRing();
									break;
								}
								RingListAdapter2.this.checkCmccCailing("");
								break;
							}
							RingListAdapter2.this.checkCmccCailing("");
							break;
						}
						if (CmccManager.getInstance().hasToken()) {
							RingListAdapter2.this.setCailingForRing();
							break;
						}
						RingListAdapter2.this.checkCmccCailing("");
						break;
					case ct:
						RingListAdapter2.this.orderCailingByType(phoneNum, Carrier.ct);
						break;
					case cu:
						RingListAdapter2.this.orderCailingByType(phoneNum, Carrier.cu);
						break;
					default:
						break;
				}
			} else {
				RingListAdapter2.this.openPhoneInputCailing("");
			}

		}

		private void onTagClick(View view) {
			RingData data = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			if (data != null) {
				List<Long> tags = data.getTags();
				if (tags != null && !tags.isEmpty()) {
					// tag1, tag2 and tag3 map to indexes 0, 1 and 2, each only if the list is long
					// enough. Otherwise the click is ignored. The clicked view's text becomes the
					// title of the tag list.
					int id = ((TextView) view).getId();
					long tagId;
					if (id == R.id.tag1) {
						tagId = tags.get(0).longValue();
					} else if (id == R.id.tag2 && tags.size() > 1) {
						tagId = tags.get(1).longValue();
					} else {
						if (id != R.id.tag3 || tags.size() <= 2) {
							return;
						}
						tagId = tags.get(2).longValue();
					}

					Context context = RingListAdapter2.this.getContext();
					if (context != null) {
						TagRingLauncher.openTagRingList(context, tagId, ((TextView) view).getText().toString());
					}
				}
			}
		}

		private void onRetryClick(View view) {
			PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
			if (service != null) {
				// Restarts playback of this list at the row's current data index.
				service.playFromList(RingListAdapter2.this.getDataList(), RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			}
		}

		private void onUserClick(View view) {
			// Opens the uploader's page and logs action 14, but only when the ring has a uid.
			int pos = RingListAdapter2.this.toDataPosition(this.getAdapterPosition());
			RingData data = RingListAdapter2.this.getItemData(pos);
			if (data != null && !StringUtils.isEmpty(data.uid)) {
				Context context = RingListAdapter2.this.getContext();
				if (context != null) {
					UserMainPageV2Activity.launchRing(context, data.uid);
				}

				String extra = "&from=" + RingListAdapter2.this.getDataList().getListId() + "&listType=" + RingListAdapter2.this.getDataList().getListType() + "&tuid=" + data.uid;
				UserActionLog.logSetRing(data.rid, 14, extra);
			}
		}

		private void onShareClick(View view) {
			Logger.d(TAG, "RingtoneLele: click share button!");
			RingData data = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			Context context = RingListAdapter2.this.getContext();
			// The share board needs an Activity context. With any other context the click does
			// nothing.
			if (context instanceof Activity) {
				ShareHelper.getInstance().showRingShareBoardFrom((Activity) context, data, RingListAdapter2.this.getDataList().getListId());
			}

		}

		private void onFavoriteClick(View view) {
			Logger.d(TAG, "RingtoneLele: click collect button!");
			RingData data = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			if (data == null) {
				return;
			}
			// In delete mode, the ring is handed to ringSelectedListener, if one is set. Otherwise
			// the sheet dialog opens for the ring, and the favorite is stored only after a sheet
			// is chosen, through onSheetSelected.
			if (RingListAdapter2.this.deleteMode) {
				if (RingListAdapter2.this.ringSelectedListener != null) {
					RingListAdapter2.this.ringSelectedListener.onRingSelected(data);
				}
			} else {
				// The dialog is built once, with the list id current at that moment, and then
				// reused with new ring data on each click.
				if (RingListAdapter2.this.sheetDialog == null) {
					RingListAdapter2.this.sheetDialog = new MideRexSelectDialog(RingListAdapter2.this.getContext(), true, RingListAdapter2.this.getDataList().getListId())
							.setOnSelectListener(list -> this.onSheetSelected(list));
				}

				RingListAdapter2.this.sheetDialog.setRingData(data).show();
				StatisticsRecorder.getInstance().addFavorite(data.rid);
			}

		}

		private void onApplyClick(View view) {
			Logger.d(TAG, "RingtoneLele: CategoryScene: click apply button!");
			RingData data = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			if (data == null) {
				return;
			}
			// SystemRingtoneUtils receives the ring, this list's id and true.
			SystemRingtoneUtils.setRingtoneMaybeFavorite(RingListAdapter2.this.getContext(), data, RingListAdapter2.this.getDataList().getListId(), true);
		}

		private void onVideoContainerClick(View view) {
			this.openRelatedVideo();
		}

		private void onVideoButtonClick(View view) {
			PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
			// In video mode this button opens the wallpaper preview. Otherwise it opens the
			// related video, just like a tap on the video container.
			if (service != null && service.isVideoMode()) {
				this.openWallpaperPreview();
			} else {
				this.openRelatedVideo();
			}

		}

		private void openRelatedVideo() {
			Logger.d(TAG, "RingtoneLele: click video button!");
			RingData data = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			if (data != null) {
				// With a video URL, the related list is handed over through the app extra key
				// "video_list", not through the intent. Without one, a related-video ring list is
				// opened by rid.
				if (!StringUtils.isEmpty(data.vurl)) {
					Intent intent = new Intent(RingDDApp.getAppContext(), VideoPlayActivity.class);
					intent.putExtra("from", "ring_related");
					intent.putExtra("from_userpage", false);
					boolean watchFilter = ServerConfig.getInstance().getBoolean("video_watch_filter");
					RingList videoList = new RingList(ListType.LIST_TYPE.list_ring_related_video, data.rid, false, false, watchFilter);
					videoList.appendData(data);
					RingDDApp.getInstance().putExtra("video_list", videoList);
					RingListAdapter2.this.getContext().startActivity(intent);
				} else {
					Intent intent = new Intent(RingDDApp.getAppContext(), RingListActivity.class);
					intent.putExtra("list_id", "ring_related_video");
					intent.putExtra("rid", data.rid);
					intent.putExtra("title", "相关视频");
					RingListAdapter2.this.getContext().startActivity(intent);
				}

				// Action 23 is logged on both paths, after the screen has been started.
				String extra = "&from=" + RingListAdapter2.this.getDataList().getListId() + "&listType=" + RingListAdapter2.this.getDataList().getListType();
				UserActionLog.logSetRing(data.rid, 23, extra);
			}

		}

		private void openWallpaperPreview() {
			RingData data = RingListAdapter2.this.getItemData(RingListAdapter2.this.toDataPosition(this.getAdapterPosition()));
			Context context = RingListAdapter2.this.getContext();
			// Opens the preview only when both the context and the ring data are present.
			if (context != null && data != null) {
				WallpaperPreviewActivity.launchWithOptions(context, data, RingListAdapter2.this.getDataList().getListId(), false);
			}

		}

		private void initListeners() {
			// The play and pause buttons act on the player service's current ring, not on this
			// row's data. Only the expanded playing row shows them.
			playButton.setOnClickListener(v -> {
				PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
				if (service == null) {
					return;
				}
				// A paused player resumes. Every other status restarts playback.
				if (service.getPlayState() == PlayerService.STATUS_PAUSED) {
					service.resume();
				} else {
					service.play();
				}
			});
			pauseButton.setOnClickListener(v -> {
				PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
				if (service != null) {
					service.pause();
				}
			});
			failedButton.setOnClickListener(v -> onRetryClick(v));
			View.OnClickListener userListener = v -> onUserClick(v);
			userName.setOnClickListener(userListener);
			userHead.setOnClickListener(userListener);
			userButton.setOnClickListener(userListener);
			View.OnClickListener shareListener = v -> onShareClick(v);
			shareIcon.setOnClickListener(shareListener);
			shareNum.setOnClickListener(shareListener);
			favoriteButton.setOnClickListener(v -> onFavoriteClick(v));
			applyButton.setOnClickListener(v -> onApplyClick(v));
			View.OnClickListener videoListener = v -> onVideoContainerClick(v);
			videoButton.setOnClickListener(v -> onVideoButtonClick(v));
			callShowButton.setOnClickListener(v -> onCallShowClick(v));
			videoContainer.setOnClickListener(videoListener);
			View.OnClickListener commentListener = v -> onCommentClick(v);
			commentIcon.setOnClickListener(commentListener);
			commentNum.setOnClickListener(commentListener);
			lyric.setOnClickListener(v -> onLyricClick(v));
			itemView.setOnClickListener(v -> onItemClick(v));
			cailingButton.setOnClickListener(v -> onCailingClick(v));
			View.OnClickListener tagListener = v -> onTagClick(v);
			for (TextView tagView : tagViews) {
				tagView.setOnClickListener(tagListener);
			}
		}

		private RingViewHolder(@NonNull View view) {
			super(view);
			this.verifyIcon = (ImageView) view.findViewById(R.id.verify);
			this.userVerifyIcon = (ImageView) view.findViewById(R.id.userVerify);
			this.rightContainer = view.findViewById(R.id.rightContain);
			this.shareNum = (TextView) view.findViewById(R.id.tv_share_num);
			this.shareIcon = (ImageView) view.findViewById(R.id.iv_share);
			this.snPlayPause = view.findViewById(R.id.ringitem_sn_paly_pause);
			this.tagGroup = view.findViewById(R.id.tagGroup);
			this.secondLayer = view.findViewById(R.id.ringitem_secondlayer);
			this.videoContainer = (FrameLayout) view.findViewById(R.id.videoContain);
			this.emptyView = view.findViewById(R.id.emptyView);
			this.serialNumber = (TextView) view.findViewById(R.id.ringitem_serial_number);
			this.playProgressBar = (CircleProgressBar) view.findViewById(R.id.play_progress_bar);
			this.downloadProgress = (ProgressBar) view.findViewById(R.id.ringitem_download_progress);
			this.playButton = (ImageButton) view.findViewById(R.id.ringitem_play);
			this.pauseButton = (ImageButton) view.findViewById(R.id.ringitem_pause);
			this.failedButton = (ImageButton) view.findViewById(R.id.ringitem_failed);
			this.songName = (TextView) view.findViewById(R.id.item_song_name);
			this.cailingTag = (TextView) view.findViewById(R.id.iv_cailing);
			this.videoTag = (TextView) view.findViewById(R.id.iv_video);
			this.newTag = (TextView) view.findViewById(R.id.iv_new);
			this.hqTag = (TextView) view.findViewById(R.id.iv_hq);
			this.downFinishIcon = (ImageView) view.findViewById(R.id.iv_down_finish);
			this.artist = (TextView) view.findViewById(R.id.item_artist);
			this.duration = (TextView) view.findViewById(R.id.tv_duradion);
			this.playTimes = (TextView) view.findViewById(R.id.tv_play_times);
			this.commentNumSmall = (TextView) view.findViewById(R.id.tv_comment_num_small);
			this.applyButton = (MyButton) view.findViewById(R.id.ring_item_button2);
			this.favoriteButton = (MyButton) view.findViewById(R.id.ring_item_button1);
			this.videoButton = (MyButton) view.findViewById(R.id.ring_item_button4);
			this.callShowButton = (MyButton) view.findViewById(R.id.ring_item_button7);
			// The call-show button's label comes from the server config key call_show_title when
			// the holder is created.
			this.callShowButton.setText(ServerConfig.getInstance().getString("call_show_title"));
			this.userButton = (MyButton) view.findViewById(R.id.ring_item_button5);
			this.trendTag = (TextView) view.findViewById(R.id.trendTag);
			this.cailingButton = (MyButton) view.findViewById(R.id.ring_item_button3);
			this.cailingButton.setVisibility(View.GONE);
			this.userHeadLayout = (RelativeLayout) view.findViewById(R.id.user_head_layout);
			this.followButton = (MyButton) view.findViewById(R.id.btn_follow);
			this.userName = (TextView) view.findViewById(R.id.tv_username);
			this.commentNum = (TextView) view.findViewById(R.id.tv_comment_num);
			this.commentIcon = (ImageView) view.findViewById(R.id.iv_comment);
			this.lyric = (TextView) view.findViewById(R.id.lyric);
			this.userHead = (ImageView) view.findViewById(R.id.iv_userhead);
			this.commentSmallIcon = (ImageView) view.findViewById(R.id.iv_comment_small);
			this.buttonContainer = (LinearLayout) view.findViewById(R.id.ring_item_button_contain);
			this.tagViews = new TextView[]{(TextView) view.findViewById(R.id.tag1), (TextView) view.findViewById(R.id.tag2),
					(TextView) view.findViewById(R.id.tag3)};
			// Both the cailing button and the button container start GONE, and bindRing decides
			// their visibility on each bind.
			this.buttonContainer.setVisibility(View.GONE);
			this.initListeners();
		}
	}
}
