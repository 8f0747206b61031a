/*
 * Shows a DDList of RingData in a ListView, puts feed ad rows into it at configured intervals, and
 * expands the row of the ring that is playing into a panel of action buttons. getCount,
 * getItemViewType and getView work together through toDataPosition and toDisplayPosition.
 * getItemViewType is not a pure lookup: it also fetches ads and caches them in adsByPosition.
 * playStatusObserver moves selectedPosition and isPlaying and triggers rebinds, while a timer task
 * refreshes the progress bar of the selected row. Every button listener acts on selectedPosition,
 * and the cailing button starts a chain of asynchronous checks that depends on the carrier and
 * shares selectedRing and two progress dialogs.
 */
package com.soldaren.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.charge.ChargeRingtoneHelper;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.cailing.BindPhoneDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.OpenMemberDialog;
import com.soldaren.ui.cailing.StringCallback;
import com.soldaren.ui.cailing.VipCallbackHolder;
import com.soldaren.ui.fun.c.StatisticsRecorder;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.sheet.MideRexSelectDialog;
import com.soldaren.ui.sheet.SheetTagsManager;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;
import com.soldaren.ui.wallpaper.WallpaperPreviewActivity;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.IconImageSpan;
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
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.listvideo.ListVideoListener;
import com.soldaren.util.widget.listvideo.ListVideoManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.core.base.log.Logger;
import ad.feed.AdConfig;
import ad.feed.FeedAdManager;
import ad.feed.RewardAdCache;
import app.concern.RingList;
import app.listener.IndexListener;
import app.listener.PlayerListener;
import app.listener.ResultListener;
import app.listener.RingChangeListener;
import app.listener.RingItemListener;
import app.listener.SizeListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Implements ListVideoListener so it can pass itself to ListVideoManager.attachTo when a playing
 * row shows video. Its canPlay answers whether a given ring's row is currently on screen.
 */
public class RingListAdapter2 extends RingListAdapter implements ListVideoListener {
	private final static String TAG = "RingListAdapter";

	/**
	 * Set while a rebind started by feedAdObserver is pending, and cleared by a runnable posted to
	 * handler. While it is set, getItemViewType restores the show counts of house ads, and
	 * setFeedAdView counts no shows for network ads and skips onFeedClicked.
	 */
	private boolean adRefreshing;

	Context context;
	/**
	 * The list being shown. It is null until setData, and getCount and getView then behave as if
	 * the list were empty. findPlayingPosition and canPlay treat the first item that is not a
	 * RingData as the end of the rings.
	 */
	DDList ringList;
	private LayoutInflater inflater;
	/**
	 * Built by the first collect or like click and reused after that. The sync flag and list id it
	 * was built with stay fixed even if setData later changes the list.
	 */
	private MideRexSelectDialog collectDialog;
	/**
	 * These three flags are derived from the list type in setData and are re-derived only when a
	 * different list instance arrives.
	 */
	private boolean isConcernList;
	private boolean isFavoriteList;
	private boolean isPlayHistoryList;
	/**
	 * Created on the first charge click and reused for every later one.
	 */
	private ChargeRingtoneHelper chargeDialog;

	/**
	 * Guards register, so the observers and the timer task are set up only once per
	 * register/unregister cycle.
	 */
	private boolean observersRegistered;

	private RingListSheetGroup itemBindListener;

	private boolean autoPlayEnabled;
	/**
	 * True from onNoticeShown until onNoticeHidden for this list. A row expands only while this is
	 * true, the service plays this list, and the row is the current ring.
	 */
	private boolean isPlaying;
	private Fragment fragment;

	/**
	 * A snapshot of the selected ring, taken when the cailing button is pressed. The ct and cu
	 * dialogs and orders read it after their asynchronous checks return, so it stays the same even
	 * if selectedPosition changes in the meantime.
	 */
	private RingData selectedRing;
	/**
	 * Compared with each ring's uid. When the uploader is the current user, the name, follow
	 * button and head image are hidden.
	 */
	private String currentUid;
	/**
	 * True only during rebinds caused by play-state events. setFeedAdView then returns before it
	 * rebinds ad content or counts shows.
	 */
	private boolean refreshByPlayStatus;
	/**
	 * Created with the no-argument Handler constructor, so the adapter must be built on a thread
	 * with a Looper. The flag-clearing runnables are posted here so that they run after the
	 * current message.
	 */
	private Handler handler;

	/**
	 * Maps each display position, counting ad rows but not list headers, to the ad bound there.
	 * getItemViewType replaces an entry when its ad reaches its show limit.
	 */
	private SparseArray<FeedAdManager.FeedAdItem> adsByPosition;

	/**
	 * commonFeedClose is decided here once, from the ad SDK state and the common_feed_close server
	 * flag. When it is true, every ad row gets a close button.
	 */
	public RingListAdapter2(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.adsByPosition = new SparseArray<>();
		this.handler = new Handler();

		if (AdUtils.isAdSdkReady() || ServerConfig.getInstance().getBoolean("common_feed_close")) {
			commonFeedClose = true;
		} else {
			commonFeedClose = false;
		}

	}

	/**
	 * The data index of the selected ring, or -1 when there is none. Play events set it through
	 * findPlayingPosition and a confirmed delete clears it. Most button listeners index ringList
	 * with it.
	 */
	int selectedPosition = -1;

	/**
	 * Set only through setLoading. When false, no ad rows exist and display positions equal data
	 * positions.
	 */
	private boolean feedAdEnabled;
	/**
	 * The one-based row number of the first ad, read in register with a default of 6. The first ad
	 * therefore sits at display position feedAdStartPos - 1.
	 */
	private int feedAdStartPos;
	/**
	 * Rows from one ad to the next, read in register with a default of 9. So feedAdGap - 1 rings
	 * sit between two ads, and that difference is the divisor in toDisplayPosition and getCount.
	 */
	private int feedAdGap;
	/**
	 * When true, an ad row bound while isFling() is true adds no show. register picks which server
	 * key to read this flag from.
	 */
	private boolean feedAdFlingControl;

	private ListType.LIST_TYPE listType;
	/**
	 * Set through setListView. canPlay returns false until it is set.
	 */
	private ListView listView;
	private Timer refreshTimer;
	private ProgressUpdateTask refreshTask;
	/**
	 * View types returned by getItemViewType. They must stay contiguous from 0 because
	 * getViewTypeCount returns viewTypeHouseAd + 1.
	 */
	private final static int viewTypeRing = 0;
	private final static int viewTypeBaidu = 1;
	private final static int viewTypeGdt = 2;
	private final static int viewTypeToutiao = 3;
	private final static int viewTypeHouseAd = 4;
	private final boolean commonFeedClose;

	/**
	 * Left padding for the right container while a video covers the row. Rows without video reset
	 * it to 0.
	 */
	private final int videoContainPadding = CommonUtils.dip2px(10.0F);

	/**
	 * Display positions of ads the user closed. Such rows render at 1x1, and getItemViewType
	 * fetches no new ad for them. This class only ever adds entries, so a slot stays closed even
	 * after setData.
	 */
	private final Set<Integer> closedAdPositions = new HashSet<>();

	/**
	 * For adAction 1 with a list present, rebinds all rows with adRefreshing set. The flag is then
	 * cleared in a posted runnable, so only this rebind counts as an ad refresh. This observer is
	 * registered only when feed ads are enabled at register time.
	 */
	private SizeListener feedAdObserver = new SizeListener() {
		@Override
		public void onSizeChanged(int adAction, int adType) {
			if (adAction == 1 && ringList != null) {
				Logger.info(TAG, "onAdSuccess, listid:" + ringList.getListId() + ",adtype:" + adType);

				adRefreshing = true;
				notifyDataSetChanged();

				handler.post(new Runnable() {
					@Override
					public void run() {
						adRefreshing = false;
					}
				});
			}
		}
	};

	private void requestOffline(View view) {
		RingData ring = getSelectedRing();
		// Sends the selected ring's rid and the current uid to the offlineRings request. The
		// returned text is toasted on both success and failure, and an empty text shows nothing.
		HttpClient2.requestWithUserCallback("offlineRings", "&uid=" + ModuleManager.getUserInfoManager().getUid() + "&rid=" + ring.rid, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
				if (!StringUtils.isEmpty(result)) {
					ToastUtils.showShort(result);
				}
			}

			@Override
			public void onFailure(String code, String result) {
				if (!StringUtils.isEmpty(result)) {
					ToastUtils.showShort(result);
				}
			}
		});

	}

	/**
	 * Opens CommonWebActivity on the confirmation URL and passes the order id and order_type 2.
	 * ring_id is set, and cucid in log_params filled, only when ringData has a rid; otherwise
	 * cucid stays empty.
	 */
	private void openSecondConfirm(RingData ringData, ResultBeans.ToneDetailResult result) {
		Intent i = new Intent(context, CommonWebActivity.class);
		Logger.debug(TAG, "openSecondConfirmPage: url - " + result.confirmUrl + " , orderId - " + result.orderId);
		i.putExtra("url", result.confirmUrl);
		i.putExtra("order_id", result.orderId);
		String cucid = "";
		if (ringData != null && !StringUtils.isEmpty(ringData.rid)) {
			i.putExtra("ring_id", ringData.rid);
			cucid = ringData.cucid;
		}
		String log_params = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&cucid=" + cucid;
		i.putExtra("log_params", log_params);
		i.putExtra("order_type", 2);
		context.startActivity(i);
	}

	/**
	 * Makes the ring's ctcid the current tone for phoneNum. Both outcomes dismiss the ring-setting
	 * dialog before showing a message. Only success stores DEFAULT_CAILING_ID and posts code 16
	 * with the ring to OBSERVER_RING_CHANGE.
	 */
	private void setDefaultCtccCailing(final RingData ring, final String phoneNum) {
		Logger.debug(TAG, "setDefaultCtccCailing, id:" + ring.ctcid);
		ChinaTelecomUtils.getInstance().setRing(phoneNum, ring.ctcid, new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				dismissRingSettingDialog();
				Logger.debug(TAG, "setDefaultCtccCailing, onFailure, " + result.toString());
				new MessageDialog.DialogBuilder(context)
					.setTitle("设置彩铃")
					.setMessage("设置未成功, 原因:" + result.getResMsg())
					.setPositiveButton("确定", null)
					.create()
					.show();

				super.onFailure(result);
			}

			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				dismissRingSettingDialog();

				new MessageDialog.DialogBuilder(context)
					.setTitle("设置彩铃")
					.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
					.setPositiveButton("确定", null)
					.create()
					.show();

				PrefsUtils.putStringPref(context, "DEFAULT_CAILING_ID", ring.ctcid);
				ObserverCenter.getInstance().post(ObserverType.OBSERVER_RING_CHANGE, new ObserverCenter.ObserverCallback<RingChangeListener>() {
					@Override
					public void call() {
						observer.onRingChanged(16, ring);
					}
				});

				super.onSuccess(result);
			}
		});
	}

	/**
	 * Attached to the failed button. It restarts the whole list at selectedPosition through the
	 * player service, and does nothing when no service exists.
	 */
	private View.OnClickListener playRingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
			if (ps != null) {
				ps.playFromList(ringList, selectedPosition);
			}
		}
	};

	/**
	 * Entry point of the cailing flow. It takes the selectedRing snapshot first because every
	 * later step reads it. With a stored phone number and a login, the carrier decides the path.
	 * Any carrier other than cm, ct and cu does nothing. Without a phone number or a login, the
	 * phone input dialog opens instead.
	 */
	private View.OnClickListener cailingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.debug(TAG, "RingtoneMelnodex: click Cailing button!");
			selectedRing = (RingData) ringList.get(selectedPosition);

			UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
			String phoneNum = userInfo.getPhoneNum();

			if (!TextUtils.isEmpty(phoneNum) && userInfo.isLogin()) {
				CommonUtils.Carrier carriertype = CommonUtils.getCarrier();
				switch (carriertype) {
					case cm:
						// Trace of the cm cases: a VIP goes straight to setCailingRing when the
						// token is valid, or, with an invalid token, when the user logged in by
						// phone as a cm user. Every other combination runs checkCmccVip first.
						if (!CmccManager.getInstance().isTokenValid()) {
							// token无效
							if (CmccManager.getInstance().isVip()) {
								if (ModuleManager.getUserInfoManager().isLoginByPhone() && ModuleManager.getUserInfoManager().isCmccUser()) {
									setCailingRing();
									break;
								}
								checkCmccVip("");
								break;
							}
							checkCmccVip("");
							break;
						}
						if (CmccManager.getInstance().isVip()) { // 是vip用户
							setCailingRing();
							break;
						}
						checkCmccVip("");
						break;
					case ct: // 电信
						dispatchOpenByOperator(phoneNum, CommonUtils.Carrier.ct);
						break;
					case cu: // 联通
						dispatchOpenByOperator(phoneNum, CommonUtils.Carrier.cu);
						break;
					default:
						break;
				}
			} else {
				checkPhoneForCailing("");
			}
		}
	};

	/**
	 * Progress dialog for the cm VIP check. It is built once per use, shown on each check and
	 * nulled on dismiss.
	 */
	private ProgressDialog userCheckDialog = null;

	/**
	 * Progress dialog shared by the ct and cu flows. showProgressDialog creates and shows it only
	 * when it is null, so a second call while it is up changes neither its message nor its
	 * visibility. Each outcome of those flows dismisses it.
	 */
	private ProgressDialog ringSettingDialog = null;

	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.debug(TAG, "RingtoneMelnodex: click share button!");
			RingData ring = (RingData) ringList.get(selectedPosition);
			ShareHelper.getInstance().showRingShareBoardFrom((Activity) context, ring, ringList.getListId());
		}
	};

	/**
	 * With a video URL, opens VideoPlayActivity on a one-item related-video RingList, handed over
	 * through RingDDApp's extras under video_list. Otherwise opens RingListActivity on the
	 * ring_related_video list for the rid. Both paths log action 23 with the list id and type.
	 */
	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.debug(TAG, "RingtoneMelnodex: click video button!");
			if (selectedPosition >= 0) {
				RingData ring = (RingData) ringList.get(selectedPosition);
				if (ring != null && !StringUtils.isEmpty(ring.vurl)) {
					Intent playIntent = new Intent(RingDDApp.getAppContext(), VideoPlayActivity.class);
					playIntent.putExtra("from", "ring_related");
					playIntent.putExtra("from_userpage", false);

					// 相关视频多屏播放器列表数据
					boolean video_watch_filter = ServerConfig.getInstance().getBoolean("video_watch_filter");

					// The list is seeded with just this ring. Whether watched videos are filtered
					// comes from the video_watch_filter server flag.
					RingList videoList = new RingList(ListType.LIST_TYPE.list_ring_related_video,
							ring.rid, false, false,
							video_watch_filter);

					videoList.appendData(ring);
					RingDDApp.getInstance().putExtra("video_list", videoList);

					context.startActivity(playIntent);

				} else {
					Intent playIntent = new Intent(RingDDApp.getAppContext(), RingListActivity.class);
					playIntent.putExtra("list_id", "ring_related_video");
					playIntent.putExtra("rid", ring.rid);
					playIntent.putExtra("title", "相关视频");
					context.startActivity(playIntent);
				}
				String log_param = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType();
				UserActionLog.logSetRing(ring.rid, 23, log_param);
			}
		}
	};

	/**
	 * Opens the wallpaper preview for the selected ring. It does nothing without a context or a
	 * valid selection.
	 */
	private View.OnClickListener wallpaperClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RingData rd = getSelectedRing();

			if (context != null && rd != null) {
				WallpaperPreviewActivity.launchWithOptions(context, rd, ringList.getListId(), true);
			}
		}
	};

	/**
	 * Needs an Activity context and a valid selected ring. Below KITKAT it only shows a toast
	 * saying the device lacks support.
	 */
	private View.OnClickListener callShowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RingData rd = getSelectedRing();

			if (context instanceof Activity && rd != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					ToastUtils.showShort("您的设备不支持该功能");
				} else {
					CallShowPreviewActivity.start(context, rd, ringList.getListId());
				}
			}
		}
	};

	private final View.OnClickListener offlineClickListener = view -> requestOffline(view);

	private View.OnClickListener chargeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RingData rd = getSelectedRing();

			if (context instanceof Activity && rd != null) {
				// One ChargeRingtoneHelper is kept for the adapter's lifetime and given the
				// current ring and list id on each click.
				if (chargeDialog == null) {
					chargeDialog = new ChargeRingtoneHelper(context);
				}
				chargeDialog.setChargeRingtone(rd, ringList.getListId());
			}
		}
	};

	/**
	 * Opens the uploader's page and logs action 14, but only when the selected ring has a uid.
	 */
	private View.OnClickListener userPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectedPosition >= 0) {
				RingData ring = (RingData) ringList.get(selectedPosition);
				if (ring != null && StringUtils.isEmpty(ring.uid) == false) {
					UserMainPageV2Activity.launchRing(context, ring.uid);

					String log_param = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType()
							+ "&tuid=" + ring.uid;
					UserActionLog.logSetRing(ring.rid, 14, log_param);
				}
			}
		}
	};

	/**
	 * Requires a login; otherwise UserLoginActivity opens. The dialog and its listener are shared
	 * with likeClickListener, and a selection adds only its first ring, through addToFavorite.
	 */
	private View.OnClickListener collectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ModuleManager.getUserInfoManager().isLoggedIn()) {
				if (selectedPosition >= 0) {
					final RingData data = getSelectedRing();
					if (collectDialog == null) {
						// 只有当前不在收藏列表中，才开启收藏同步功能
						collectDialog = new MideRexSelectDialog(context, !isFavoriteList, ringList == null ? "" :
								ringList.getListId())
							.setOnSelectListener(new MideRexSelectDialog.OnSelectListener() {
								@Override
								public void onSelected(List<RingData> ringDataList) {
									if (ringDataList != null && !ringDataList.isEmpty()) {
										addToFavorite(ringDataList.get(0));
									}
								}
							});
					}

					if (data != null) {
						collectDialog.setRingData(data).show();
					}
				}
			} else {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
			}
		}
	};

	/**
	 * Opens DuoPlayerActivity with 2 and logs action 15 with the uploader's uid. It does not check
	 * selectedPosition before indexing the list.
	 */
	private View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RingData ring = (RingData) ringList.get(selectedPosition);
			DuoPlayerActivity.start(context, 2);

			String log_param = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType()
					+ "&tuid=" + ring.uid;
			UserActionLog.logSetRing(ring.rid, 15, log_param);
		}
	};

	/**
	 * The same as commentClickListener, but it opens DuoPlayerActivity with 1 and logs action 22.
	 */
	private View.OnClickListener lyricClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RingData ring = (RingData) ringList.get(selectedPosition);
			DuoPlayerActivity.start(context, 1);

			String log_param = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType()
					+ "&tuid=" + ring.uid;
			UserActionLog.logSetRing(ring.rid, 22, log_param);
		}
	};

	/**
	 * Sets the selected ring as the ringtone through SystemRingtoneUtils and passes true with the
	 * list id. A null item does nothing.
	 */
	private View.OnClickListener applyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.debug(TAG, "RingtoneMelnodex: CategoryScene: click apply button!");
			RingData ring = (RingData) ringList.get(selectedPosition);
			if (ring == null) {
				return;
			}

			SystemRingtoneUtils.setRingtoneMaybeFavorite(context, ring, ringList.getListId(), true);
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for confirmation only when selectedPosition is inside the list. Both dialog
			// buttons share deleteConfirmListener, which acts only on the positive button.
			if (selectedPosition >= 0 && selectedPosition < ringList.size()) {
				new AlertDialog.Builder(context)
					.setTitle(R.string.hint)
					.setMessage(R.string.delete_ring_confirm)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok, deleteConfirmListener)
					.setNegativeButton(R.string.cancel, deleteConfirmListener)
					.show();
			}
		}
	};

	/**
	 * Does nothing without a player service or a non-null item. Otherwise it stops playback when
	 * the current rid is this ring's rid, then removes the ring from download_ring_list or
	 * favorite_ring_list according to listType, and rebinds. Other list types remove nothing.
	 */
	private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
				if (ps == null) {
					return;
				}
				if (ringList.get(selectedPosition) == null) {
					return;
				}
				RingData ring = (RingData) ringList.get(selectedPosition);
				if (ps.getCurrentRid() == ring.getRid()) {
					// 正在播放要删除的铃声，先停止播放
					ps.reset();
				}

				// Cleared before removal so that the ring which moves into the deleted index is
				// not shown expanded.
				selectedPosition = -1;
				if (listType.equals(ListType.LIST_TYPE.list_user_download)) {
					ModuleManager.getUserListManager().removeRingFromList(ring, "download_ring_list");
				} else if (listType.equals(ListType.LIST_TYPE.list_user_favorite)) {
					ModuleManager.getUserListManager().removeRingFromList(ring, "favorite_ring_list");
				}
				RingListAdapter2.this.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Uses the same dialog as collectClickListener but checks no login. It records the favorite
	 * statistic as soon as the dialog opens, before any selection.
	 */
	private View.OnClickListener likeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Logger.debug(TAG, "RingtoneMelnodex: click collect button!");
			RingData ringdata = (RingData) ringList.get(selectedPosition);
			if (ringdata == null) {
				return;
			}
			if (collectDialog == null) {
				collectDialog = new MideRexSelectDialog(context, !isFavoriteList, ringList == null ? "" :
						ringList.getListId())
					.setOnSelectListener(new MideRexSelectDialog.OnSelectListener() {
						@Override
						public void onSelected(List<RingData> ringDataList) {
							if (ringDataList != null && !ringDataList.isEmpty()) {
								addToFavorite(ringDataList.get(0));
							}
						}
					});
			}

			collectDialog.setRingData(ringdata).show();
			StatisticsRecorder.getInstance().addFavorite(ringdata.rid);
		}
	};

	/**
	 * Maps the clicked tag view to the tag at the same index: tag1 to index 0, tag2 to 1, tag3 to
	 * 2. Size checks turn a missing index into no launch; for example, tags [7, 9] with a tag3
	 * click give no tagId.
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RingData ring = getSelectedRing();
			if (ring != null) {
				List<Long> tagIds = ring.getTags();
				if (tagIds != null && !tagIds.isEmpty()) {
					Long tagId = null;
					int id = ((TextView) v).getId();
					if (id == R.id.tag1) {
						tagId = tagIds.get(0);
					} else if (id == R.id.tag2 && tagIds.size() > 1) {
						tagId = tagIds.get(1);
					} else if (id == R.id.tag3 && tagIds.size() > 2) {
						tagId = tagIds.get(2);
					}
					if (tagId != null && context != null) {
						TagRingLauncher.openTagRingList(context, tagId, ring.rid);
					}
				}
			}
		}
	};

	private View.OnClickListener closeAdClickListener = view -> closeFeedAd(view);

	public void setItemBindListener(RingListSheetGroup itemBindListener) {
		this.itemBindListener = itemBindListener;
	}

	private RingVideoListGroup secondaryBindListener;

	public void setSecondaryBindListener(RingVideoListGroup l) {
		secondaryBindListener = l;
	}

	public void setCurrentUid(String uid) {
		currentUid = uid;
	}

	/**
	 * Passes the data position, not the display position. The cast requires ringList to be a
	 * RingList whenever a listener is set; the same holds for notifySecondaryItemBound.
	 */
	private void notifyItemBound(View view, int position) {
		RingListSheetGroup listener = itemBindListener;
		if (listener != null) {
			listener.bindView((RingList) ringList, view, position);
		}
	}

	private void notifySecondaryItemBound(View view, int position) {
		RingVideoListGroup listener = secondaryBindListener;
		if (listener != null) {
			listener.bindGroupView((RingList) ringList, view, position);
		}
	}

	/**
	 * Nulling the field makes the next showUserCheckDialog build a fresh dialog.
	 */
	void dismissUserCheckDialog() {
		if (userCheckDialog != null) {
			userCheckDialog.dismiss();
			userCheckDialog = null;
		}
	}

	/**
	 * Cancelable by the back key but not by touching outside. The positive button only dismisses.
	 */
	void showUserCheckDialog() {
		if (userCheckDialog == null) {
			userCheckDialog = new ProgressDialog(context);
			userCheckDialog.setMessage("正在检查用户信息，请稍后...");
			userCheckDialog.setIndeterminate(false);
			userCheckDialog.setCancelable(true);
			userCheckDialog.setCanceledOnTouchOutside(false);
			userCheckDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		userCheckDialog.show();
	}

	void dismissRingSettingDialog() {
		if (ringSettingDialog != null) {
			ringSettingDialog.dismiss();
			ringSettingDialog = null;
		}
	}

	/**
	 * Builds and shows the dialog only when none is up, so msg applies only to a new dialog.
	 */
	void showProgressDialog(String msg) {
		if (ringSettingDialog == null) {
			ringSettingDialog = new ProgressDialog(context);
			ringSettingDialog.setMessage(msg);
			ringSettingDialog.setIndeterminate(false);
			ringSettingDialog.setCancelable(true);
			ringSettingDialog.setCanceledOnTouchOutside(false);
			ringSettingDialog.show();
		}
	}

	void showWaitDialog() {
		showProgressDialog("请稍候...");
	}

	/**
	 * Used by the cm path. It reads the row through getSelectedRing rather than selectedRing, so
	 * it only logs when selectedPosition is out of range or not a RingData.
	 */
	private void setCailingRing() {
		RingData rdata = getSelectedRing();
		if (rdata != null) {
			Logger.info(TAG, "toSetCailing: " + ModuleManager.getUserInfoManager().getUserInfo().isVip());
			CmccManager.getInstance().setCailing(context, rdata, ringList.getListId());
		} else {
			Logger.info(TAG, "toSetCailing: data is null");
		}
	}

	// 检查移动VIP及彩铃状态，完成后设置彩铃
	private void checkCmccVip(final String phone) {
		showUserCheckDialog();
		final UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();

		// On failure, the stored VIP type drops to 0 and OBSERVER_VIP observers get index 0. On
		// success with a BooleanPairResult, the first flag sets the cm VIP state, the second sets
		// the cailing type, and the login type becomes 1. Success of any result type ends in
		// setCailingRing.
		CmccManager.getInstance().checkVip(new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				ToastUtils.showShort("检查用户信息失败");
				dismissUserCheckDialog();
				userInfo.setVipType(0);
				ModuleManager.getUserInfoManager().setUserInfo(userInfo);

				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
					new ObserverCenter.ObserverCallback<IndexListener>() {
						@Override
						public void call() {
							observer.onIndexChanged(0);
						}
					});
			}

			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				dismissUserCheckDialog();

				if (result instanceof ResultBeans.BooleanPairResult) {
					ResultBeans.BooleanPairResult booleanPairResult = (ResultBeans.BooleanPairResult) result;
					if (booleanPairResult.isFirstSuccess()) {// VIP用户
						setVipState(true, CommonUtils.Carrier.cm);
					} else {
						setVipState(false, CommonUtils.Carrier.cm);
					}

					if (booleanPairResult.isSecondSuccess()) {
						userInfo.setCailingType(1);
					} else {
						userInfo.setCailingType(0);
					}
					userInfo.setLoginType(1);
					ModuleManager.getUserInfoManager().setUserInfo(userInfo);

					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
						new ObserverCenter.ObserverCallback<ResultListener>() {
							@Override
							public void call() {
								observer.onResultReceived(1, true, "", "");
							}
						}
					);
				}
				// Runs after the user info has been stored, so setCailing sees the updated VIP
				// state.
				setCailingRing();
			}
		}, userInfo.getPhoneNum(), true);
	}

	/**
	 * Shows a VipCallbackHolder for the ringlist source. Its VipOpenCallback gets this adapter
	 * with the carrier, ring and phone number, and showCostRemind is passed through unchanged.
	 */
	final void showOneKeyOpenDialog(RingData ringData, final String phoneNum, final
	CommonUtils.Carrier
										operatorType, boolean
										showCostRemind) {
		VipCallbackHolder vipDialog = new VipCallbackHolder(context,
			operatorType,
			ringData,
			"ringlist", false, showCostRemind,
			new VipOpenCallback(this, operatorType, ringData, phoneNum));
		vipDialog.show();
	}

	/**
	 * Queries the number's status with the wait dialog up, then branches on isCodeOk and on
	 * whether either flag is set. In both not-ok branches, a stored wait_open status only shows a
	 * toast asking the user to wait. A result of another type ends in an error dialog.
	 */
	private void checkCtccVip(final String phoneNum) {
		showProgressDialog("请稍候...");

		ChinaTelecomUtils.getInstance().queryAllStatus(phoneNum, new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				super.onFailure(result);

				dismissRingSettingDialog();

				new MessageDialog.DialogBuilder(context)
					.setTitle("设置彩铃")
					.setMessage(result.getResMsg())
					.setPositiveButton("确定", null)
					.create()
					.show();
			}

			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				super.onSuccess(result);

				if (result instanceof ResultBeans.CheckResult) {
					ResultBeans.CheckResult checkResult = (ResultBeans.CheckResult) result;

					//  彩铃+VIP均开通，直接包月，无需提示
					if (checkResult.isCodeOk() && (checkResult.isFirstFlagSet() || checkResult.isSecondFlagSet())) {
						dismissRingSettingDialog();

						Logger.debug(TAG, "均开通，直接订购");
						setVipState(true, CommonUtils.Carrier.ct);
						new MessageDialog.DialogBuilder(context)
							.setTitle("设置彩铃(免费)")
							.setContentView(createCailingInfoView(selectedRing, CommonUtils.Carrier.ct, false))
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showProgressDialog("请稍候...");
									// The wait dialog is reopened before ordering because
									// orderCtccMonthly dismisses it on every outcome, including an
									// empty ctcid.
									orderCtccMonthly(selectedRing, phoneNum, false);
									dialog.dismiss();
								}
							})
							.setNegativeButton("取消", null)
							.create()
							.show();
					}
					//  彩铃开通，vip关闭，提示开通vip
					else if (checkResult.isCodeOk() && (!checkResult.isFirstFlagSet() && !checkResult.isSecondFlagSet())) {
						Logger.debug(TAG, "彩铃开，vip关，提示开通vip");
						dismissRingSettingDialog();
						showOneKeyOpenDialog(selectedRing, phoneNum, CommonUtils.Carrier.ct, false);
					}
					//   彩铃关闭，vip开通，提示开通彩铃
					else if (!checkResult.isCodeOk() && (checkResult.isFirstFlagSet() || checkResult.isSecondFlagSet())) {
						setVipState(true, CommonUtils.Carrier.ct);
						Logger.debug(TAG, "彩铃关，vip开，" +
							"提示开通彩铃");
						dismissRingSettingDialog();
						if (ChinaTelecomUtils.getInstance().getOpenStatus(phoneNum).equals(ChinaTelecomUtils.CailingStatus.wait_open)) {
							ToastUtils.showShort("正在为您开通彩铃业务，请耐心等待一会儿...");
						} else {
							showOpenCailingDialog(selectedRing, CommonUtils.Carrier.ct, phoneNum, true);
						}
					}
					//  彩铃关闭，vip关闭
					else if (!checkResult.isCodeOk() && (!checkResult.isFirstFlagSet() && !checkResult.isSecondFlagSet())) {
						dismissRingSettingDialog();
						if (ChinaTelecomUtils.getInstance().getOpenStatus(phoneNum).equals(ChinaTelecomUtils.CailingStatus.wait_open)) {
							ToastUtils.showShort("正在为您开通彩铃业务，请耐心等待一会儿...");
						} else {
							// An online config value other than the exact string false, including
							// a missing value, picks one-key open.
							String one_key_open = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "ctcc_one_key_open");
							if (!"false".equals(one_key_open)) {
								Logger.debug(TAG, "均关闭，调用一键开通");
								showOneKeyOpenDialog(selectedRing, phoneNum, CommonUtils.Carrier.ct, true);
							} else {
								Logger.debug(TAG, "均关闭，先开通彩铃基础功能");
								showOpenCailingDialog(selectedRing, CommonUtils.Carrier.ct, phoneNum, false);
							}
						}
					}
				} else {
					dismissRingSettingDialog();

					new MessageDialog.DialogBuilder(context)
						.setTitle("设置彩铃")
						.setMessage(result != null ? result.getResMsg() : "设置失败")
						.setPositiveButton("确定", null)
						.create()
						.show();

					Logger.error(TAG, "checkCailingAndVip failed");
				}
			}
		});
	}

	/**
	 * Orders the ring by ctcid without a fee. An empty ctcid only dismisses the dialog. Uses
	 * selectedRing-style data passed in by the caller, so it works after the row changes.
	 */
	final void orderCtccMonthly(final RingData order_data, final String phoneNum,
								final boolean is_need_set_default) {
		if (StringUtils.isEmpty(order_data.ctcid)) {
			Logger.debug(TAG, "ctcc 包月订购, but ctcid is null, quit order");
			dismissRingSettingDialog();
			return;
		}

		String log_params = "&rid=" + order_data.rid
			+ "&ctcid=" + order_data.ctcid
			+ "&from=" + ringList.getListId()
			+ "&phone=" + phoneNum
			+ "&info=" + StringUtils.urlEncode("ringname:" + order_data.name);

		ChinaTelecomUtils.getInstance().orderRingNoFee(
			phoneNum, order_data.ctcid, log_params, new OnResultListener() {
				@Override
				public void onFailure(ResultBeans.BaseResult result) {
					dismissRingSettingDialog();
					Logger.debug(TAG, "vipOrder onFailure:" + result.toString());
					// Failure codes route on: 0536, 0538, 0531 and 10407 go to
					// setDefaultCtccCailing; 0703 goes to checkCtccCailing. 0574, 0015 and 9001
					// show a wait toast only when is_need_set_default is true, and otherwise fall
					// through to the generic message. 0556 and 10406 show the ring-limit message.
					if (result.getResCode().equals("0536") || result.getResCode().equals("0538") ||
						result.getResCode().equals("0531") ||
						result.getResCode().equals("10407")) {
						setDefaultCtccCailing(order_data, phoneNum);
					} else if (result.getResCode().equals("0703")) {
						checkCtccCailing(order_data, phoneNum);
					} else if ((result.getResCode().equals("0574") || result.getResCode().equals("0015") || result.getResCode().equals("9001"))
						&& is_need_set_default) {
						ToastUtils.showText("正在为您开通会员业务，请稍等一会儿... ", 1);
					} else if (result.getResCode().equals("0556") || result.getResCode().equals("10406")) {
						new MessageDialog.DialogBuilder(context)
							.setTitle("设置彩铃")
							.setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买")
							.setPositiveButton("确定", null)
							.create()
							.show();
					} else {
						new MessageDialog.DialogBuilder(context)
							.setTitle("设置彩铃")
							.setMessage(result.getResMsg())
							.setPositiveButton("确定", null)
							.create()
							.show();
					}

					super.onFailure(result);
				}

				@Override
				public void onSuccess(ResultBeans.BaseResult result) {
					super.onSuccess(result);
					Logger.debug(TAG, "ctcc vipOrder onSuccess:" + result.toString());
					dismissRingSettingDialog();
					// 设置默认彩铃
					PrefsUtils.putStringPref(context, "DEFAULT_CAILING_ID", order_data.ctcid);
					PrefsUtils.putIntPref(context, "NeedUpdateCaiLingLib", 1);

					ObserverCenter.getInstance().post(ObserverType.OBSERVER_RING_CHANGE,
						new ObserverCenter.ObserverCallback<RingChangeListener>() {
							@Override
							public void call() {
								observer.onRingChanged(16, order_data);
							}
						});
					ObserverCenter.getInstance().post(ObserverType.OBSERVER_CAILING,
						new ObserverCenter.ObserverCallback<RingItemListener>() {
							@Override
							public void call() {
								observer.onItemClick(CommonUtils.Carrier.ct);
							}
						});
					new MessageDialog.DialogBuilder(context)
						.setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
						.setPositiveButton("确定", null)
						.create()
						.show();
				}
			}
		);
	}

	/**
	 * Reached from order code 0703. On failure, unless the stored status is wait_open, it offers
	 * the open dialog with isNeedSetDefault false. On success it only dismisses the dialog and
	 * logs; the order is not retried here.
	 */
	private void checkCtccCailing(final RingData ringData, final String phoneNum) {
		ChinaTelecomUtils.getInstance().checkOpen(
			phoneNum,
			new OnResultListener() {
				@Override
				public void onFailure(ResultBeans.BaseResult result) {
					super.onFailure(result);
					Logger.debug(TAG, "彩铃基础业务尚未开通");

					dismissRingSettingDialog();
					if (ChinaTelecomUtils.getInstance().getOpenStatus(phoneNum).equals(ChinaTelecomUtils.CailingStatus.wait_open)) {
						ToastUtils.showShort("正在为您开通业务，请耐心等待一会儿.");
					} else {
						showOpenCailingDialog(ringData, CommonUtils.Carrier.ct, phoneNum, false);
					}
				}

				@Override
				public void onSuccess(ResultBeans.BaseResult result) {
					super.onSuccess(result);
					dismissRingSettingDialog();
					Logger.debug(TAG, "基础业务开通状态");
				}
			}
		);
	}

	/**
	 * Both flags are read from ServerConfig on every call, so a config change takes effect on the
	 * next check.
	 */
	final boolean isCuccSecondConfirm() {
		return ServerConfig.getInstance().getBoolean("cucc_second_confirm");
	}

	private boolean isCuccSecondConfirmBuy() {
		return ServerConfig.getInstance().getBoolean("cucc_second_confirm_buy_ring");
	}

	/**
	 * Stores the carrier's VIP type code, or 0 when is_vip is false. A user who is not logged in
	 * becomes a phone-based account with uid phone_ plus the stored number and login status 1, and
	 * OBSERVER_USER_CENTER is told. OBSERVER_VIP receives the carrier code either way; for
	 * example, is_vip false with ct stores 0 but notifies 2.
	 */
	private void setVipState(boolean is_vip, CommonUtils.Carrier
		operatorType) {
		Logger.debug(TAG, "setVipState, isVip:" + is_vip + ", type:" + operatorType
			.toString());

		final UserInfo user_info = ModuleManager.getUserInfoManager().getUserInfo();
		// 运营商对应的VIP类型：移动1，电信2，联通3
		int vipTypeCode;
		if (operatorType.equals(CommonUtils.Carrier.cu)) {
			vipTypeCode = 3;
		} else if (operatorType.equals(CommonUtils.Carrier.ct)) {
			vipTypeCode = 2;
		} else if (operatorType.equals(CommonUtils.Carrier.cm)) {
			vipTypeCode = 1;
		} else {
			vipTypeCode = 0;
		}
		user_info.setVipType(is_vip ? vipTypeCode : 0);
		if (!user_info.isLogin()) {
			Logger.debug(TAG, "user is not login, phoneNum:" + user_info.getPhoneNum());
			// Only cm with no stored phone number gets the fixed display name. Every other case is
			// named after the phone number.
			if (operatorType == CommonUtils.Carrier.cm && StringUtils.isEmpty
				(user_info.getPhoneNum())) {
				user_info.setUserName("多多VIP");
				user_info.setUid("phone_" + user_info.getPhoneNum());
			} else {
				user_info.setUserName(user_info.getPhoneNum());
				user_info.setUid("phone_" + user_info.getPhoneNum());
			}
			user_info.setLoginStatus(1);
			ModuleManager.getUserInfoManager().setUserInfo(user_info);
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
				new ObserverCenter.ObserverCallback<ResultListener>() {
					@Override
					public void call() {
						observer.onResultReceived(1,
							true,
							"",
							"");
					}
				});
		} else {
			Logger.debug(TAG, "user is login, update userinfo");
			ModuleManager.getUserInfoManager().setUserInfo(user_info);
		}

		final int notifyType = vipTypeCode;
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
			new ObserverCenter.ObserverCallback<IndexListener>() {
				@Override
				public void call() {
					observer.onIndexChanged(notifyType);
				}
			});
	}

	/**
	 * Orders a one-point monthly ring by cucid. Failure shows the server message. Success logs
	 * action 6, stores the cucid as DEFAULT_CAILING_ID, raises NeedUpdateCaiLingLib, and posts the
	 * ring-change event with code 16 and the cailing event with cu.
	 */
	private void orderCuccRing(final RingData ring, String logParams) {
		ChinaUnicomUtils.getInstance()
			.orderOnePointMonthRing(
				ring.cucid,
				logParams,
				new OnResultListener() {
					@Override
					public void onFailure(ResultBeans.BaseResult result) {
						super.onFailure(result);
						dismissRingSettingDialog();

						Logger.debug(TAG, "订购失败，" + result.toString());
						new MessageDialog.DialogBuilder(context)
							.setTitle("设置彩铃")
							.setMessage(result.getResMsg())
							.setPositiveButton("确定", null)
							.create()
							.show();
					}

					@Override
					public void onSuccess(ResultBeans.BaseResult result) {
						super.onSuccess(result);
						dismissRingSettingDialog();

						Logger.debug(TAG, "订购成功");
						new MessageDialog.DialogBuilder(context)
							.setTitle("设置彩铃")
							.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
							.setPositiveButton("确定", null)
							.create()
							.show();

						String log_param = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType().toString()
								+ "&cucid=" + ring.cucid ;
						UserActionLog.logSetRing(ring.rid, 6, log_param);

						PrefsUtils.putStringPref(context, "DEFAULT_CAILING_ID", ring.cucid);
						ObserverCenter.getInstance().post(ObserverType.OBSERVER_RING_CHANGE,
							new ObserverCenter.ObserverCallback<RingChangeListener>() {
								@Override
								public void call() {
									observer.onRingChanged(16, ring);
								}
							});

						PrefsUtils.putIntPref(context, "NeedUpdateCaiLingLib", 1);
						ObserverCenter.getInstance().post(ObserverType.OBSERVER_CAILING,
							new ObserverCenter.ObserverCallback<RingItemListener>() {
								@Override
								public void call() {
									observer.onItemClick(CommonUtils.Carrier.cu);
								}
							});
					}
				}


			);
	}

	final void orderCuccWithPhone(RingData order_data, String phoneNum, boolean is_need_set_default) {
		// phoneNum, the name and the cusid go only into this URL-encoded log string; the order
		// itself is placed by cucid in orderCuccRing.
		String log_params = "&rid=" + order_data.rid
				+ "&from=" + ringList.getListId()
				+ "&cucid=" + order_data.cucid
				+ "&phone=" + phoneNum
				+ "&info=" + StringUtils.urlEncode("ringname:" + order_data.name
				+ ", cusid:" + order_data.cusid);

		orderCuccRing(order_data, log_params);
	}

	/**
	 * Requests a second-confirm order for the cucid. Success with both confirmUrl and orderId
	 * opens the confirmation page. A missing value, or a result of another type, ends quietly
	 * after the dialog is dismissed.
	 */
	private void requestCuccSecondConfirm(final RingData ring, String logParams) {
		ChinaUnicomUtils.getInstance().orderSecondConfirmTone(ring.cucid, logParams, new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				super.onFailure(result);
				dismissRingSettingDialog();

				new MessageDialog.DialogBuilder(context)
					.setTitle("设置彩铃")
					.setMessage(result.getResMsg())
					.setPositiveButton("确定", null)
					.create()
					.show();
			}

			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				super.onSuccess(result);
				dismissRingSettingDialog();

				if (result instanceof ResultBeans.ToneDetailResult) {
					ResultBeans.ToneDetailResult toneDetailResult = (ResultBeans.ToneDetailResult) result;

					if (StringUtils.isEmpty(toneDetailResult.confirmUrl) || StringUtils.isEmpty(toneDetailResult.orderId)) {
						return;
					}

					openSecondConfirm(ring, toneDetailResult);
				}
			}
		});

	}

	/**
	 * Makes cucid the tone, with cusid as the setting id. Success stores DEFAULT_CAILING_ID and
	 * NeedUpdateCaiLingLib and posts both change events with code 16 and cu. Failure shows the
	 * reason in a dialog.
	 */
	private void setDefaultCuccCailing(boolean isFree, final String cusid, final String
		cucid, final RingData ring) {
		ChinaUnicomUtils.getInstance().setRingTone(cucid, true, cusid, new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				super.onFailure(result);
				dismissRingSettingDialog();
				Logger.debug(TAG, "setDefaultCuccCailing, onFailure, " + result.toString());

				new MessageDialog.DialogBuilder(context)
					.setTitle("设置彩铃")
					.setMessage("设置未成功, 原因:" + result.getResMsg())
					.setPositiveButton("确定", null)
					.create()
					.show();
			}

			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				super.onSuccess(result);
				dismissRingSettingDialog();

				new MessageDialog.DialogBuilder(context)
					.setTitle("设置彩铃")
					.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
					.setPositiveButton("确定", null)
					.create()
					.show();

				PrefsUtils.putStringPref(context, "DEFAULT_CAILING_ID", cucid);
				ObserverCenter.getInstance().post(ObserverType.OBSERVER_RING_CHANGE,
					new ObserverCenter.ObserverCallback<RingChangeListener>() {
						@Override
						public void call() {
							observer.onRingChanged(16, ring);
						}
					});

				PrefsUtils.putIntPref(context, "NeedUpdateCaiLingLib", 1);
				ObserverCenter.getInstance().post(ObserverType.OBSERVER_CAILING,
					new ObserverCenter.ObserverCallback<RingItemListener>() {
						@Override
						public void call() {
							observer.onItemClick(CommonUtils.Carrier.cu);
						}
					});
			}
		});
	}

	// 查询用户当前的铃音设置，找出timetype为0的默认铃声后设置联通默认彩铃
	private void setCuccDefaultRing(final String cucid, final RingData ring) {
		Logger.debug(TAG, "设置默认铃音");
		ChinaUnicomUtils.getInstance().queryToneSet(new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				super.onFailure(result);
				dismissRingSettingDialog();
				Logger.error(TAG, "查询用户铃音设置失败");
				new MessageDialog.DialogBuilder(context)
					.setTitle("设置彩铃")
					.setMessage("设置未成功, 原因:" + result.getResMsg())
					.setPositiveButton("确定", null)
					.create()
					.show();
			}

			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				super.onSuccess(result);
				if (result instanceof ResultBeans.OrderRingListResult) {
					ResultBeans.OrderRingListResult settingResult = (ResultBeans.OrderRingListResult) result;
					boolean hasDefault = false;
					String settingId = "";
					// Takes the first item whose time is the string 0. With none, or with null
					// items, settingId stays empty and is still passed to setDefaultCuccCailing.
					if (settingResult.items != null) {
						for (int i = 0; i < settingResult.items.length; i++) {
							if (settingResult.items[i].time.equals("0")) {
								settingId = settingResult.items[i].settingId;
								hasDefault = true;
								break;
							}
						}
					}
					Logger.debug(TAG, "是否有timetype=0的默认铃声：" + hasDefault);
					setDefaultCuccCailing(hasDefault, settingId, cucid, ring);
				}
			}
		});
	}

	/**
	 * Buys the tone with cucid and cusid. Success, and failure code 400033, both go on to
	 * setCuccDefaultRing and log action 6, so the dialog stays up until that chain ends. Any other
	 * failure dismisses it and shows the message.
	 */
	private void orderCuccFreeRing(final RingData ring, String params) {
		ChinaUnicomUtils.getInstance().buyVipTone(ring.cucid, ring.cusid, params, new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				super.onFailure(result);
				Logger.debug(TAG, "0元会员订购彩铃失败， msg:" + result.toString());
				if (result.getResCode().equals("400033")) {
					Logger.debug(TAG, "set default");
					setCuccDefaultRing(ring.cucid, ring);
					String log_param = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType()
							+ "&cucid=" + ring.cucid;
					UserActionLog.logSetRing(ring.rid, 6, log_param);
				} else {
					dismissRingSettingDialog();
					new MessageDialog.DialogBuilder(context)
						.setTitle("设置彩铃")
						.setMessage(result.getResMsg())
						.setPositiveButton("确定", null)
						.create()
						.show();
				}
			}

			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				super.onSuccess(result);
				Logger.debug(TAG, "0元会员订购彩铃成功");
				setCuccDefaultRing(ring.cucid, ring);
				String log_param = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType().toString()
						+ "&cucid=" + ring.cucid;
				UserActionLog.logSetRing(ring.rid, 6, log_param);
			}
		});
	}

	/**
	 * Stores the phone number in ChinaUnicomUtils, looks up its province, and tells
	 * checkCuccMember whether isCailingProvince accepts that province. A failed lookup, or a
	 * result of another type, dismisses the dialog and reports the error.
	 */
	private void checkCuccVip(final String phoneNum) {
		showProgressDialog("请稍候...");
		ChinaUnicomUtils.getInstance().setPhoneNumber(phoneNum);

		ChinaUnicomUtils.getInstance().queryUserLocation(phoneNum, new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult result) {
				super.onFailure(result);
				dismissRingSettingDialog();

				MessageDialog.DialogBuilder builder = new MessageDialog.DialogBuilder(context);
				builder.setTitle("设置彩铃")
					.setMessage("获取当前手机号信息失败，请稍候再试试。")
					.setPositiveButton("确定", null)
					.create()
					.show();
			}

			@Override
			public void onSuccess(ResultBeans.BaseResult result) {
				super.onSuccess(result);

				if (result instanceof ResultBeans.ProvinceResult) {
					ResultBeans.ProvinceResult provinceResult = (ResultBeans.ProvinceResult) result;

					Logger.debug(TAG, "user location, provinceid:" + provinceResult.provinceId
						+ ", province name:" + provinceResult.provinceName);
					boolean is_cucc_0fee_ring_province =
						ChinaUnicomUtils.getInstance().isCailingProvince(provinceResult.provinceId);

					checkCuccMember(phoneNum, is_cucc_0fee_ring_province);
				} else {
					dismissRingSettingDialog();

					ToastUtils.showShort("查询手机号信息失败");
				}
			}
		});
	}

	/**
	 * With the free flag set, it records cu VIP state and offers a free order. The order's info
	 * view shows the cost note when isCuccFreeStatus is false. Otherwise it offers one-key open,
	 * unless the province check failed and isCuccAll4gOpen is false; in that case it says the
	 * region is not supported.
	 */
	private void checkCuccMember(final String phoneNum, final boolean is_cucc_0fee_ring_province) {
		ChinaUnicomUtils.getInstance().checkCailingAndVip(
			new OnResultListener() {
				@Override
				public void onFailure(ResultBeans.BaseResult result) {
					super.onFailure(result);
					dismissRingSettingDialog();

					MessageDialog.DialogBuilder builder = new MessageDialog.DialogBuilder(context);
					builder.setTitle("设置彩铃").setMessage(result != null ? result.getResMsg() : "设置失败").setPositiveButton("确定", null).create().show();
				}

				@Override
				public void onSuccess(ResultBeans.BaseResult result) {
					super.onSuccess(result);

					if (result instanceof ResultBeans.NetworkStateResult) {
						ResultBeans.NetworkStateResult networkStateResult = (ResultBeans.NetworkStateResult) result;
						// For these two codes only the phone input opens, without the dialogs below.
						if (networkStateResult.orderResult.getResCode().equals("40307") ||
								networkStateResult.orderResult.getResCode().equals("40308")) {
							// 没认证
							dismissRingSettingDialog();
							checkPhoneForCailing(phoneNum);
							return;
						}

						if (networkStateResult.isFreeVrbtFlag()) {// 会员已开通
							dismissRingSettingDialog();

							Logger.debug(TAG, "会员开通，直接订购"
									+ ", 未开通炫铃会订购时自动开通，"
									+ " 炫铃：" + networkStateResult.isCuccFreeStatus()
							);
							setVipState(true, CommonUtils.Carrier.cu);

							MessageDialog.DialogBuilder builder = new MessageDialog.DialogBuilder(context);
							builder
								.setTitle("设置彩铃(免费)")
								.setContentView(createCailingInfoView(selectedRing, CommonUtils.Carrier.cu, !networkStateResult.isCuccFreeStatus()))
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showProgressDialog("请稍候...");
										orderCuccWithPhone(selectedRing, phoneNum, false);
										dialog.dismiss();
									}
								})
								.setNegativeButton("取消", null)
								.create()
								.show();
						} else {
							Logger.debug(TAG, "会员关闭，提示开通会员, 炫铃功能："
									+ networkStateResult.isCuccFreeStatus());
							dismissRingSettingDialog();
							if (!is_cucc_0fee_ring_province && !networkStateResult.isCuccAll4gOpen()) {
								MessageDialog.DialogBuilder builder = new MessageDialog
										.DialogBuilder(context);
								builder.setTitle("设置彩铃").setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！").setPositiveButton("确定", null).create().show();
							} else {
								// 提示开通会员
								showOneKeyOpenDialog(selectedRing, phoneNum, CommonUtils.Carrier.cu, false);
							}
						}
					} else {
						dismissRingSettingDialog();
						// 未返回成功或者未返回用户信息
						MessageDialog.DialogBuilder builder = new MessageDialog.DialogBuilder(context);
						builder.setTitle("设置彩铃").setMessage(result != null ? result.getResMsg() : "设置失败").setPositiveButton("确定", null).create().show();
						Logger.error(TAG, "checkCailingAndVip failed");
					}
				}
			}
		);
	}

	/**
	 * Adds the ring to favorite_ring_list only after PermissionHelper grants the permission. A
	 * grant then toasts, records the favorite statistic with source 7 and logs action 0 with cucid
	 * and uid. onDenied does nothing here.
	 */
	private void addToFavorite(final RingData ring) {
		PermissionHelper.requestPermission(context, new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				ModuleManager.getUserListManager().addRingToList(ring, "favorite_ring_list");
				ToastUtils.showRes(R.string.add_favorite_suc, Toast.LENGTH_SHORT);

				AdStatistics.onFavorite("7");

				String log_param = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType()
					+ "&cucid=" + ring.cucid
					+ "&tuid=" + ring.uid;
				UserActionLog.logSetRing(ring.rid, 0, log_param);
			}

			@Override
			public String getRationale() {
				return "收藏铃声需要使用存储权限，请您授予该权限";
			}

			@Override
			public void onDenied() {

			}

			@Override
			public String getDeniedMessage() {
				return "收藏失败，收藏铃声需要 [存储] 权限";
			}
		});
	}

	/**
	 * 弹出手机号输入界面
	 *
	 * @param phoneNum 输入界面显示的phone
	 */
	private void checkPhoneForCailing(String phoneNum) {
		// Chooses the dialog by cm token: without a valid token, BindPhoneDialog asks for a
		// number. With one, InputPhoneNumDialog asks for it for the selected ring, and no
		// selection quits early. Both store the number with login status 1, keep an existing
		// login's name and uid, and notify OBSERVER_USER_CENTER before dispatching by the number's
		// carrier.
		if (!CmccManager.getInstance().isTokenValid()) {
			new BindPhoneDialog(context, phoneNum, new BindPhoneDialog.OnPhoneInputListener() {
				@Override
				public void onPhoneInput(String num) {
					CommonUtils.Carrier carrierType = CommonUtils.getCarrierFromPhone
						(num);
					UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
					if (!userInfo.isLogin()) {
						userInfo.setUserName(num);
						userInfo.setUid("phone_" + num);
					}
					userInfo.setPhoneNum(num);
					userInfo.setLoginStatus(1);
					ModuleManager.getUserInfoManager().setUserInfo(userInfo);

					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
						new ObserverCenter.ObserverCallback<ResultListener>() {
							@Override
							public void call() {
								this.observer.onResultReceived(1,
									true,
									"",
									""
								);
							}
						}
					);

					Logger.debug(TAG, "phoneNumInputted: " + carrierType);
					dispatchOpenByOperator(num, carrierType);
				}
			}).show();
		} else {
			final RingData ringData = getSelectedRing();
			if (ringData == null) {
				return;
			}

			new InputPhoneNumDialog(
				context,
				ringData,
				phoneNum, CommonUtils.getCarrierFromPhone(phoneNum),
				new StringCallback() {
					@Override
					public void accept(String arg) {
						CommonUtils.Carrier type = CommonUtils.getCarrierFromPhone(arg);
						UserInfo ui = ModuleManager.getUserInfoManager().getUserInfo();
						if (!ui.isLogin()) {
							ui.setUserName(arg);
							ui.setUid("phone_" + arg);
						}
						ui.setPhoneNum(arg);
						ui.setLoginStatus(1);
						ModuleManager.getUserInfoManager().setUserInfo(ui);

						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
							new ObserverCenter.ObserverCallback<ResultListener>() {
								@Override
								public void call() {
									this.observer.onResultReceived(1,
										true,
										"",
										""
									);
								}
							});

						Logger.debug(TAG, "phoneNumInputted: " + type);
						// Only this dialog orders a cm number directly through orderWithPhone;
						// BindPhoneDialog sends cm through checkCmccVip.
						if (type.equals(CommonUtils.Carrier.cm)) {
							CmccManager.getInstance().orderWithPhone(context, arg, ringData, ringList.getListId());
						} else {
							dispatchOpenByOperator(arg, type);
						}
					}
				}
			).show();
		}
	}

	/**
	 * OpenResultCallback receives this adapter with isNeedSetDefault, the ring, the carrier and
	 * the phone number.
	 */
	private void showOpenCailingDialog(RingData ringData, final CommonUtils.Carrier operatoryType, final String phoneNum, boolean isNeedSetDefault) {
		OpenMemberDialog openMemberDlg = new OpenMemberDialog(context, R.style.MelnoDexDialog, operatoryType,
				new OpenResultCallback(this, isNeedSetDefault, ringData, operatoryType, phoneNum));
		openMemberDlg.show();
	}

	/**
	 * 生成彩铃信息（歌名、歌手、有效期）的视图
	 *
	 * @param rd     RingData
	 * @param carrier Carrier
	 * @return View
	 */
	private View createCailingInfoView(RingData rd, CommonUtils.Carrier carrier,
									   boolean showCost) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View cailingInfoView = inflater.inflate(R.layout.layout_cailing_info, null, false);
		ListView cailingInfoDialog = (ListView) cailingInfoView.findViewById(R.id.cailing_info_list);

		if (showCost) {
			cailingInfoView.findViewById(R.id.tv_cost_remind).setVisibility(View.VISIBLE);
		}

		// The from-keys must match the map keys written in buildCailingInfo. Each list row shows a
		// description, the divider and the content.
		SimpleAdapter adapter = new SimpleAdapter(
			context, buildCailingInfo(rd, carrier),
			R.layout.listitem_cailing_info,
			new String[]{"cailing_info_des",
				"divider",
				"cailing_info_content"},
			new int[]{R.id.cailing_info_des,
				R.id.devider,
				R.id.cailing_info_content}
		);
		cailingInfoDialog.setAdapter(adapter);

		return cailingInfoView;
	}

	/**
	 * A bounds- and type-checked read of the selected row. It returns null for -1, for an index
	 * past the end, or for a non-RingData item.
	 */
	private RingData getSelectedRing() {
		if (selectedPosition >= 0 && selectedPosition < ringList.size()) {
			Object obj = ringList.get(selectedPosition);
			if (obj instanceof RingData) {
				return (RingData) obj;
			}
		}

		return null;
	}

	// 一年后的日期，格式yyyyMMdd
	@SuppressLint("SimpleDateFormat")
	private String getNextYearDateString() {
		// The deprecated Date(year, month, day) constructor counts years from 1900 just as getYear
		// does, so adding 1 gives the same month and day next year. The result is formatted as
		// eight digits, yyyyMMdd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date today = new Date();
		Date end = new Date(today.getYear() + 1, today.getMonth(), today
			.getDate());
		return sdf.format(end);
	}

	/**
	 * Builds three rows: name, artist and validity. cm uses valid. ct shows next year's date when
	 * ctVip is 2 and otherwise ctvalid. cu shows it when cuvip is 1 and otherwise cuvalid. Any
	 * other carrier gets an empty string.
	 */
	private ArrayList<Map<String, Object>> buildCailingInfo(RingData ring, CommonUtils.Carrier carrierType) {
		ArrayList<Map<String, Object>> listItem = new ArrayList<>();

		Map<String, Object> map = new HashMap<>();
		map.put("cailing_info_des", "歌名");
		map.put("divider", ":");
		map.put("cailing_info_content", ring.name);
		listItem.add(map);

		map = new HashMap<>();
		map.put("cailing_info_des", "歌手");
		map.put("divider", ":");
		map.put("cailing_info_content", ring.artist);
		listItem.add(map);

		map = new HashMap<>();
		map.put("cailing_info_des", "有效期");
		map.put("divider", ":");

		String valid_info = "";
		switch (carrierType) {
			case cm:
				valid_info = ring.valid;
				break;
			case ct:
				valid_info = (ring.ctVip == 2) ? getNextYearDateString() : ring.ctvalid;
				break;
			case cu:
				valid_info = (ring.cuvip == 1) ? getNextYearDateString() : ring.cuvalid;
				break;
			default:
				break;
		}

		map.put("cailing_info_content", valid_info);
		listItem.add(map);

		return listItem;
	}

	// 将实际数据的位置转换为显示在列表中的位置（包括广告）
	private int toDisplayPosition(int dataPosition) {
		int pos = dataPosition;
		// Each complete group of feedAdGap - 1 rings before this one adds an ad row, plus one for
		// the first ad. With start 6 and gap 9: data 4 stays 4, data 5 becomes 6, data 13 becomes
		// 13 + 1 + 1 = 15, and data 19 becomes 21.
		if (feedAdEnabled && pos + 1 >= feedAdStartPos) {
			pos += ((pos + 1 - feedAdStartPos) / (feedAdGap - 1)) + 1;
		}
		return pos;
	}

	/**
	 * Sequential RandomAbilityLists keep defaultPosition because their index already matches.
	 * Other lists, and lists in random mode, are searched for the service's current rid. A missing
	 * list, service, ring or rid returns defaultPosition.
	 */
	private int findPlayingPosition(int defaultPosition) {
		if (ringList == null) {
			return defaultPosition;
		}
		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		if (ps == null) {
			return defaultPosition;
		}

		DDList list = ps.getCurrentList();
		if (list instanceof RandomAbilityList) {
			RandomAbilityList aiList = (RandomAbilityList) list;
			if (!aiList.isRandomModeList()) { // 正常顺序播放的列表中，可以直接根据下标查找
				return defaultPosition;
			}
		}

		RingData rd = ps.getCurrentRingData();
		if (rd == null || TextUtils.isEmpty(rd.rid)) {
			return defaultPosition;
		}

		for (int i = 0; i < ringList.size(); i++) {
			if (ringList.get(i) instanceof RingData) {
				RingData ring = (RingData) ringList.get(i);
				if (ring == null) {
					continue;
				}
				if (rd.rid.equals(ring.rid)) {
					return i;
				}
			} else {
				// The scan stops at the first item that is not a RingData, so a ring placed after
				// one is never found and defaultPosition is returned.
				break;
			}
		}

		return defaultPosition;
	}

	// 将显示在列表中的位置（第几个item）转换为实际数据的位置
	private int toDataPosition(int displayPosition) {
		int pos = displayPosition;
		// The divisor is the full gap because display positions include the ad rows. With start 6
		// and gap 9: display 6 gives 5, and display 15 gives 15 - (10 / 9 + 1) = 13. The ad row 14
		// maps to 12, but getView never routes ad rows to bindRingItem.
		if (feedAdEnabled && pos + 1 >= feedAdStartPos) {
			pos -= ((pos + 1 - feedAdStartPos) / (feedAdGap)) + 1;
		}
		return pos;
	}

	/**
	 * Ad types 1, 2 and 3 select the three network layouts. A null ad, or any other type, uses the
	 * house layout.
	 */
	private int getAdViewType(FeedAdManager.FeedAdItem ad) {
		if (ad == null) {
			return viewTypeHouseAd;
		}
		int type = ad.getAdType();
		switch (type) {
			case 1:
				return viewTypeToutiao;
			case 2:
				return viewTypeGdt;
			case 3:
				return viewTypeBaidu;
		}

		// 其它类型，显示自己的广告
		return viewTypeHouseAd;
	}

    /**
     * The close button's tag holds the display position set in setFeedAdView. Recording it and
     * rebinding collapses that row, and getItemViewType stops fetching ads for it.
     */
    private void closeFeedAd(View view) {
        Object pos = view.getTag();
        if (pos instanceof Integer) {
            closedAdPositions.add((Integer) pos);
            notifyDataSetChanged();
        }
    }

    // 如果广告是被关闭的，则填充为1x1的空布局。否则，填充为正常布局
    private void setFeedAdView(int position, final View view, int viewType) {
        // Every ad layout must contain closeAd, because it is looked up before commonFeedClose is
        // checked.
        ImageView close_btn = (ImageView) ViewUtils.findViewCached(view, R.id.closeAd);
        if (commonFeedClose) {
            close_btn.setVisibility(View.VISIBLE);
            close_btn.setOnClickListener(closeAdClickListener);
            close_btn.setTag(position);

            // The size is set again on every bind because ad views are recycled. A view collapsed
            // to 1x1 for a closed slot must grow back when it shows an open one. Without layout
            // params the row is neither collapsed nor restored.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                if (closedAdPositions.contains(position)) {
                    Logger.debug(TAG, "setFeedAdView: gone");
                    layoutParams.height = 1;
                    layoutParams.width = 1;
                    view.setLayoutParams(layoutParams);
                    return;
                } else {
                    Logger.debug(TAG, "setFeedAdView: visible");
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    view.setLayoutParams(layoutParams);
                }
            } else {
                Logger.debug(TAG, "setFeedAdView: parent = " + layoutParams);
            }
        } else {
            close_btn.setVisibility(View.GONE);
        }

        // 由播放状态变化触发的刷新，广告界面不需要刷新
        if (refreshByPlayStatus) {
            Logger.debug(TAG, "setFeedAdView, mRefreshByPlayStatus is true, just return");
            return;
        }

        final TextView tv_sn = (TextView) ViewUtils.findViewCached(view, R.id.sn);
        TextView tv_title = (TextView) ViewUtils.findViewCached(view, R.id.title);
        TextView summary = (TextView) ViewUtils.findViewCached(view, R.id.content);
        ImageView pic = (ImageView) ViewUtils.findViewCached(view, R.id.pic);
        ImageView ad_icon = (ImageView) ViewUtils.findViewCached(view, R.id.ad_icon);
        ViewGroup adContainer = (ViewGroup) ViewUtils.findViewCached(view, R.id.ad_container);
        ViewGroup clickLayout = (ViewGroup) ViewUtils.findViewCached(view, R.id.click_layout);

        // The serial number uses the display position, so it counts ad rows; an ad at display 5
        // shows 6.
        tv_sn.setText("" + (position + 1));

        if (isConcernList) {//关注列表，序号要设置为不可见
            tv_sn.setVisibility(View.INVISIBLE);
        } else {
            tv_sn.setVisibility(View.VISIBLE);
        }

        switch (viewType) {
            case viewTypeBaidu:
                final FeedAdManager.FeedAdItem baiduAd = adsByPosition.get(position);

                if (baiduAd == null) {
                    Logger.warn(TAG, "type is baidu, ad is null");
                    return;
                }

                // The show count and onFeedClicked are skipped while adRefreshing is set, so the
                // rebind caused by an ad-loaded notice does not count as a show. With fling
                // control on, rows bound while isFling() is true add no show either.
                if (!adRefreshing) {
                    if (!feedAdFlingControl || !isFling()) {
                        baiduAd.incrementShowCount();
                        Logger.debug(TAG, "addShowTimes, 当前展示数：" + baiduAd.getShowCount() + ",pos:" + position + ",obj:" + baiduAd.hashCode());
                    }

                    // Reaching the show limit hands the ad to onFeedClicked with 1.
                    // getItemViewType then swaps in a new ad for this slot on a later call.
                    if (baiduAd.isShowLimitReached()) {
                        ModuleManager.getAdManager().onFeedClicked(baiduAd, 1);
                    }
                }

                tv_title.setText(baiduAd.getDescription());
                summary.setText(baiduAd.getTitle());
                ad_icon.setVisibility(View.VISIBLE);
                ad_icon.setImageResource(R.drawable.icon_baidu_ad);

                // Uses the icon URL when the ad has no image URL.
                String src = StringUtils.isEmpty(baiduAd.getImageUrl()) ? baiduAd.getIconUrl() : baiduAd.getImageUrl();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(src, pic, ImageOptions.getInstance().getWhiteOptions());

                baiduAd.bindView(adContainer, clickLayout);
                // Only this ad type also routes container clicks to handleClick; the other two
                // network types rely on bindView alone.
                adContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						baiduAd.handleClick(v);
					}
				});
				break;
			case viewTypeGdt:
				FeedAdManager.FeedAdItem gdtAd = adsByPosition.get(position);

				if (gdtAd == null) {
					Logger.warn(TAG, "type is gdt, ad is null");
					return;
				}

				if (!adRefreshing) {
					if (!feedAdFlingControl || !isFling()) {
						gdtAd.incrementShowCount();
						Logger.debug(TAG, "addShowTimes, 当前展示数：" + gdtAd.getShowCount() + ",pos:" + position + ",obj:" + gdtAd.hashCode());
					}

					if (gdtAd.isShowLimitReached()) {
						ModuleManager.getAdManager().onFeedClicked(gdtAd, 1);
					}
				}

				tv_title.setText(gdtAd.getTitle());
				summary.setText(gdtAd.getDescription());
				ad_icon.setVisibility(View.VISIBLE);
				ad_icon.setImageResource(R.drawable.icon_gdt_ad);

				String gdtSrc = StringUtils.isEmpty(gdtAd.getImageUrl()) ? gdtAd.getIconUrl() : gdtAd.getImageUrl();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(gdtSrc, pic,
						ImageOptions.getInstance().getWhiteOptions());

				gdtAd.bindView(adContainer, clickLayout);
				break;
			case viewTypeToutiao:
				FeedAdManager.FeedAdItem ttAd = adsByPosition.get(position);

				if (ttAd == null) {
					Logger.warn(TAG, "type is toutiao, ad is null");
					return;
				}

				if (!adRefreshing) {
					if (!feedAdFlingControl || !isFling()) {
						ttAd.incrementShowCount();
						Logger.debug(TAG, "addShowTimes, 当前展示数：" + ttAd.getShowCount() + ",pos:" + position + ",obj:" + ttAd
								.hashCode());
					}

					if (ttAd.isShowLimitReached()) {
						ModuleManager.getAdManager().onFeedClicked(ttAd, 1);
					}
				}

				tv_title.setText(ttAd.getTitle());
				summary.setText(ttAd.getDescription());
				ad_icon.setVisibility(View.VISIBLE);
				ad_icon.setImageResource(R.drawable.icon_toutiao_ad);

				String ttSrc = StringUtils.isEmpty(ttAd.getImageUrl()) ? ttAd.getIconUrl() : ttAd.getImageUrl();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ttSrc, pic,
						ImageOptions.getInstance().getWhiteOptions());

				ttAd.bindView(adContainer, clickLayout);
				break;
			case viewTypeHouseAd:
				FeedAdManager.FeedAdItem ad = adsByPosition.get(position);
				if (ad == null) {
					return;
				}
				// House ads count a show even while adRefreshing is set, and they are never passed
				// to onFeedClicked.
				if (!feedAdFlingControl || !isFling()) {
					ad.incrementShowCount();
					Logger.debug(TAG, "addShowTimes, 当前展示数：" + ad.getShowCount() + ",pos:" + position);
				}
				// A house-ad item must carry a RewardAdCache.RewardAdInfo as its data; any other payload
				// fails this cast.
				final RewardAdCache.RewardAdInfo houseAd = (RewardAdCache.RewardAdInfo) ad.getAdObject();
				tv_title.setText(houseAd.title);
				summary.setText(houseAd.description);
				ad_icon.setVisibility(View.INVISIBLE);
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(houseAd.iconUrl, pic,
						ImageOptions.getInstance().getWhiteOptions());

				// A house ad click clears the cached ad for its package, opens the market with the
				// download URL and title as source, and logs an app-ad click event with package
				// and title.
				adContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> params = new HashMap<>();
						params.put("package", houseAd.packageName);
						params.put("app", houseAd.title);
						MarketInstallUtil.resetAdCache(houseAd.packageName, MarketInstallUtil.AdLocation.feedad);
						MarketInstallUtil.openMarketWithSource(houseAd.packageName, houseAd.downloadUrl, houseAd.title);
						MobclickAgent.onEvent(RingDDApp.getAppContext(), "melnodex_app_ad_click", params);
					}
				});

				// The show event is logged on every such bind while the feed ad list config is on,
				// independent of the fling check.
				if (AdConfig.isFeedAdListEnabled()) {
					HashMap<String, String> params = new HashMap<>();
					params.put("all", "AdShow_melnodex");
					MobclickAgent.onEvent(RingDDApp.getAppContext(), "feed_ad_v3", params);
				}
				break;
		}
	}

	/**
	 * 绑定铃声条目的视图
	 * listview的所有对象都有可能重用,因此需要注意防止参数重用
	 *
	 * @param position 列表中的位置（包括广告）
	 * @param view     convertView
	 */
	private void bindRingItem(int position, View view) {
		// Returns without binding when the mapped data position falls outside the list.
		int dataPosition = toDataPosition(position);
		if (dataPosition < 0 || dataPosition >= ringList.size()) {
			return;
		}
		setRingData(view, dataPosition);
		notifyItemBound(view, dataPosition);
		notifySecondaryItemBound(view, dataPosition);

		// 初始化控件
		ProgressBar downLoadProgress = (ProgressBar) ViewUtils.findViewCached(view, R.id.ringitem_download_progress);
		CircleProgressBar circleProgressBar = (CircleProgressBar) ViewUtils.findViewCached(view, R.id.play_progress_bar);
		TextView sn_tv = (TextView) ViewUtils.findViewCached(view, R.id.ringitem_serial_number);

		if (isConcernList) {//关注列表，序号要设置为不可见
			sn_tv.setVisibility(View.INVISIBLE);

			final ImageView userHead = (ImageView) ViewUtils.findViewCached(view, R.id.iv_userhead);
			// Concern lists show the uploader's head, or a default one, and a click opens the
			// uploader's page and logs action 14. The listener is set again on each bind because
			// rows are recycled.
			final RingData headData = (RingData) ringList.get(toDataPosition(position));
			if (!StringUtils.isEmpty(headData.userHead)) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(headData.userHead, userHead,
						ImageOptions.getInstance().getFansHeadOptions());
			} else {
				userHead.setImageResource(R.drawable.icon_fans_def_head);
			}
			userHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserMainPageV2Activity.launchRing(context, headData.uid);

					String log_param = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType()
							+ "&tuid=" + headData.uid;
					UserActionLog.logSetRing(headData.rid, 14, log_param);
				}
			});
		}

		ImageButton playButton = (ImageButton) ViewUtils.findViewCached(view, R.id.ringitem_play);
		ImageButton pauseButton = (ImageButton) ViewUtils.findViewCached(view, R.id.ringitem_pause);
		ImageButton failedButton = (ImageButton) ViewUtils.findViewCached(view, R.id.ringitem_failed);
		FrameLayout videoContain = (FrameLayout) ViewUtils.findViewCached(view, R.id.videoContain);
		View middleContainer = ViewUtils.findViewCached(view, R.id.ringitem_secondlayer);
		View emptyView = ViewUtils.findViewCached(view, R.id.emptyView);
		View playAndPauseView = ViewUtils.findViewCached(view, R.id.ringitem_sn_paly_pause);
		TextView cailing = (TextView) ViewUtils.findViewCached(view, R.id.iv_cailing);
		TextView tvHq = (TextView) ViewUtils.findViewCached(view, R.id.iv_hq);
		TextView tvVideo = (TextView) ViewUtils.findViewCached(view, R.id.iv_video);
		TextView tvNew = (TextView) ViewUtils.findViewCached(view, R.id.iv_new);
		ImageView commentIv = (ImageView) ViewUtils.findViewCached(view, R.id.iv_comment_small);
		TextView commentNum = (TextView) ViewUtils.findViewCached(view, R.id.tv_comment_num_small);

		videoContain.setOnClickListener(videoClickListener);
		playAndPauseView.setVisibility(View.VISIBLE);
		middleContainer.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.VISIBLE);

		playButton.setOnClickListener(togglePlayListener);
		pauseButton.setOnClickListener(pausePlayListener);
		failedButton.setOnClickListener(playRingListener);

		// With no service, both ids stay empty strings, so the expanded-row test below fails.
		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		String curRid = "";
		String curListId = "";
		if (ps != null) {
			if (ps.getCurrentRingData() != null) {
				curRid = ps.getCurrentRingData().rid;
			}
			curListId = ps.getPlayingListId();
		}

		final RingData data = (RingData) ringList.get(dataPosition);
		setVerifyIcon(view, data);

		boolean isCurRing;
		if (isPlayHistoryList) { // 播放历史列表，按rid判断是否是当前铃声
			isCurRing = curRid.equals(data.rid);
		} else {
			isCurRing = (dataPosition == selectedPosition);
		}

		// 如果同时符合下列条件，表示是当前播放：
		// 1. 播放列表id与ringlist一致
		// 2. 处于被选中的状态
		// 3. 处于播放状态中
		if (curListId.equals(ringList.getListId())
			&& isCurRing && isPlaying) {
			// 初始化控件
			ImageView iv_share = (ImageView) ViewUtils.findViewCached(view, R.id.iv_share);
			TextView tv_share = (TextView) ViewUtils.findViewCached(view, R.id.tv_share_num);
			MyButton button1 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button1);
			MyButton button2 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button2);
			MyButton button3 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button3);
			MyButton button4 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button4);
			MyButton button5 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button5);
			MyButton button6 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button6);
			MyButton button7 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button7);
			MyButton button8 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button8);
			MyButton download = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button9);
			final View rightContainer = ViewUtils.findViewCached(view, R.id.rightContain);
			rightContainer.setBackgroundResource(R.color.ring_list_ring_container_selected);

			// 收费铃声按钮
			button8.setVisibility(data.charge == 1 ? View.VISIBLE : View.GONE);
			button8.setOnClickListener(chargeClickListener);

			download.setVisibility(View.GONE);
			download.setOnClickListener(offlineClickListener);

			setRingTags(view, data);

			TextView artist = (TextView) ViewUtils.findViewCached(view, R.id.item_artist);

			// Share controls need both an AAC URL and share == 1.
			iv_share.setVisibility(data.hasAACUrl() && data.share == 1 ? View.VISIBLE : View.GONE);
			tv_share.setVisibility(data.hasAACUrl() && data.share == 1 ? View.VISIBLE : View.GONE);

			boolean hasVideo = (!StringUtils.isEmpty(data.vurl));
			// 有视频铃声，则显示视频和来电秀按钮
			button4.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
			// The call-show button needs a video and a ring whose charge is not 1. Its text comes
			// from the call_show_title server string.
			button7.setVisibility(hasVideo ? (data.charge != 1 ? View.VISIBLE : View.GONE) : View.GONE);
			button7.setText(ServerConfig.getInstance().getString("call_show_title"));

			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);

			// The cailing button follows the same rule as the cailing label in setRingData.
			button3.setVisibility(isCailingSupported(data) ? View.VISIBLE : View.GONE); // 彩铃按钮
			final ImageView userHeadShadow = (ImageView) ViewUtils.findViewCached(view, R.id.iv_userhead_shadow);
			if (isConcernList) {
				artist.setVisibility(View.GONE);
				userHeadShadow.setVisibility(View.VISIBLE);
			} else {
				artist.setVisibility(View.VISIBLE);
			}

			// While the service plays video, the video is attached into videoContain with this
			// adapter as listener. The row then hides its tone details and play controls, and
			// button4 switches from the video page to the wallpaper preview.
			if (ps != null && ps.isVideoPlaying()) {
				ListVideoManager.getInstance().attachTo(videoContain, data, this);

				// 如果有视频，遮盖ringitem的normal视图，显示视频
				videoContain.setVisibility(View.VISIBLE);

				button4.setVisibility(View.VISIBLE);
				button4.setOnClickListener(wallpaperClickListener);
				button7.setVisibility(data.charge != 1 ? View.VISIBLE : View.GONE);
				button7.setOnClickListener(callShowClickListener);

				// 隐藏播放暂停和序号
				playAndPauseView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);

				// 隐藏彩铃等信息
				button3.setVisibility(View.GONE);
				cailing.setVisibility(View.GONE);
				artist.setVisibility(View.GONE);
				tvNew.setVisibility(View.GONE);
				tvHq.setVisibility(View.GONE);
				tvVideo.setVisibility(View.GONE);
				commentIv.setVisibility(View.GONE);
				commentNum.setVisibility(View.GONE);

				rightContainer.setPadding(videoContainPadding, rightContainer.getPaddingTop(), rightContainer.getPaddingRight(), rightContainer.getPaddingBottom());
			} else {
				// Removes any video a recycled row still holds and resets the padding that the
				// video case adds.
				videoContain.setVisibility(View.GONE);
				videoContain.removeAllViews();
				button4.setOnClickListener(videoClickListener);
				button7.setOnClickListener(callShowClickListener);
				rightContainer.setPadding(0, rightContainer.getPaddingTop(), rightContainer.getPaddingRight(), rightContainer.getPaddingBottom());
			}

			// 用户主页按钮
			boolean validUid = !StringUtils.isEmpty(data.uid);
			boolean userSelf = false;
			if (validUid) {
				button5.setVisibility(View.GONE);

				// A null currentUid never matches, so every uploader is then treated as another
				// user.
				if (currentUid != null && currentUid.equals(data.uid)) { // 上传用户是自己
					userSelf = true;
				}
			} else {
				button5.setVisibility(View.GONE);
			}

			// 收藏按钮
			if (isFavoriteList) {
				button6.setVisibility(View.VISIBLE);
			}

			RelativeLayout user_head_layout = (RelativeLayout) ViewUtils.findViewCached(view, R.id.user_head_layout);
			if (validUid) {
				user_head_layout.setVisibility(View.VISIBLE);
				TextView user_name = (TextView) ViewUtils.findViewCached(view, R.id.tv_username);
				user_name.setOnClickListener(userPageClickListener);
				if (userSelf) {
					user_name.setVisibility(View.INVISIBLE);
				} else {
					user_name.setVisibility(View.VISIBLE);
					user_name.setText(data.artist);
				}

				if (!isConcernList) {// 非关注列表
					MyButton followButton = (MyButton) ViewUtils.findViewCached(view, R.id.btn_follow);
					FollowClickListener listener = new FollowClickListener(data, user_name);
					followButton.setOnClickListener(listener);
					if (userSelf) {
						followButton.setVisibility(View.INVISIBLE);
					} else {
						// 已经关注的用户不显示关注按钮
						String following_list_uid = ModuleManager.getUserInfoManager().getUserInfo()
							.getFollowings();
						// Wrapping both sides in pipes avoids partial matches. For example,
						// followings 12|34 and uid 3 give |12|34|, which does not contain |3|, so
						// the follow button shows.
						if (following_list_uid != null && ("|" + following_list_uid + "|")
							.contains("|" + data.uid + "|")) { // 已经关注
							followButton.setVisibility(View.GONE);
							user_name.setVisibility(View.VISIBLE);
						} else {
							followButton.setVisibility(View.VISIBLE);
							user_name.setVisibility(View.GONE);
						}
					}

					final ImageView headImg = (ImageView) ViewUtils.findViewCached(view, R.id.iv_userhead);
					headImg.setOnClickListener(userPageClickListener);
					if (userSelf) {
						headImg.setVisibility(View.INVISIBLE);
					} else {
						headImg.setVisibility(View.VISIBLE);
						if (!StringUtils.isEmpty(data.userHead)) {
							com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(data.userHead, headImg,
									ImageOptions.getInstance().getFansHeadOptions());
						} else {
							headImg.setImageResource(R.drawable.icon_fans_def_head);
						}
					}
				}
			} else {
				user_head_layout.setVisibility(View.GONE);
				artist.setVisibility(View.VISIBLE);
			}

			iv_share.setOnClickListener(shareClickListener);
			tv_share.setOnClickListener(shareClickListener);

			// In favorite and download lists, button1 becomes a delete button. Everywhere else it
			// opens the like dialog.
			if (listType.equals(ListType.LIST_TYPE.list_user_favorite) || listType.equals(ListType.LIST_TYPE
				.list_user_download)) { // 收藏列表，下载列表
				button1.setText("删除");
				button1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_delete, 0, 0, 0);
				button1.setOnClickListener(deleteClickListener);
			} else {
				button1.setText(R.string.like);
				button1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_fav, 0, 0, 0);
				button1.setOnClickListener(likeClickListener);
			}

			button2.setOnClickListener(applyClickListener);
			button3.setOnClickListener(cailingClickListener);
			button5.setOnClickListener(userPageClickListener);
			button6.setOnClickListener(collectClickListener);

			sn_tv.setVisibility(View.INVISIBLE);

			// 初始化状态
			downLoadProgress.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.INVISIBLE);
			failedButton.setVisibility(View.INVISIBLE);
			circleProgressBar.setVisibility(View.INVISIBLE);

			// The timer task gets this row's progress bar on every bind, so progress drawing
			// follows whichever recycled view currently shows the selected ring.
			if (refreshTask != null) {
				refreshTask.setProgressBar(circleProgressBar);
			}

			// 刷新当前铃声的播放状态
			int playState = PlayerService.STATUS_STOPPED;
			if (ps != null) {
				playState = ps.getPlayState();
			}
			// Exactly one control shows per state: the spinner while preparing, pause while
			// playing, play after pause, completion or stop, and the failed button on error. The
			// circle bar shows only with play or pause.
			switch (playState) {
				case PlayerService.STATUS_PREPARING: // 缓冲中
					downLoadProgress.setVisibility(View.VISIBLE);
					circleProgressBar.setVisibility(View.INVISIBLE);
					break;
				case PlayerService.STATUS_PLAYING: // 播放中
					pauseButton.setVisibility(View.VISIBLE);
					circleProgressBar.setVisibility(View.VISIBLE);
					break;
				case PlayerService.STATUS_PAUSED:
				case PlayerService.STATUS_COMPLETE:
				case PlayerService.STATUS_STOPPED:
					playButton.setVisibility(View.VISIBLE);
					circleProgressBar.setVisibility(View.VISIBLE);
					break;
				case PlayerService.STATUS_ERROR: // 播放失败
					failedButton.setVisibility(View.VISIBLE);
					circleProgressBar.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		} else { // 没有选中状态
			// 初始化控件
			ImageView iv_share = (ImageView) ViewUtils.findViewCached(view, R.id.iv_share);
			TextView tv_share = (TextView) ViewUtils.findViewCached(view, R.id.tv_share_num);
			MyButton button1 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button1);
			MyButton button2 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button2);
			MyButton button3 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button3);
			MyButton button4 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button4);
			MyButton button7 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button7);
			MyButton button8 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button8);
			MyButton button5 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button5);
			MyButton button6 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button6);
			MyButton download = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button9);
			// Collapsed rows hide every action button, the tags and any video. The serial number
			// returns, and it counts ad rows too.
			download.setVisibility(View.GONE);

			View secondLayer = ViewUtils.findViewCached(view, R.id.ringitem_secondlayer);
			secondLayer.setVisibility(View.VISIBLE);

			View tagLayer = ViewUtils.findViewCached(view, R.id.tagGroup);
			tagLayer.setVisibility(View.GONE);

			final View rightContainer = ViewUtils.findViewCached(view, R.id.rightContain);
			// The background and padding are reset because this view may last have shown the
			// selected row.
			rightContainer.setBackgroundResource(com.melnodex.duonewslib.R.color.transparent);
			rightContainer.setPadding(0, rightContainer.getPaddingTop(), rightContainer.getPaddingRight(), rightContainer.getPaddingBottom());

			RelativeLayout user_head_layout = (RelativeLayout) ViewUtils.findViewCached(view, R.id.user_head_layout);
			TextView artist = (TextView) ViewUtils.findViewCached(view, R.id.item_artist);
			artist.setVisibility(View.VISIBLE);
			user_head_layout.setVisibility(View.GONE);

			final ImageView userHeadShadow = (ImageView) ViewUtils.findViewCached(view, R.id.iv_userhead_shadow);
			if (isConcernList) {
				userHeadShadow.setVisibility(View.INVISIBLE);
			}

			iv_share.setVisibility(View.GONE);
			tv_share.setVisibility(View.GONE);
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			button3.setVisibility(View.GONE);
			button4.setVisibility(View.GONE);
			button7.setVisibility(View.GONE);
			button8.setVisibility(View.GONE);
			button5.setVisibility(View.GONE);
			button6.setVisibility(View.GONE);

			sn_tv.setText(Integer.toString(position + 1));
			sn_tv.setVisibility(View.VISIBLE);

			// 初始化状态
			downLoadProgress.setVisibility(View.INVISIBLE);
			circleProgressBar.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.INVISIBLE);
			failedButton.setVisibility(View.INVISIBLE);

			// 取消视频显示
			videoContain.setVisibility(View.GONE);
			videoContain.removeAllViews();
		}
	}

	// 设置铃声认证类型的图标
	private void setVerifyIcon(View view, RingData data) {
		ImageView userVerify = (ImageView) ViewUtils.findViewCached(view, R.id.userVerify);
		ImageView verify = (ImageView) ViewUtils.findViewCached(view, R.id.verify);

		// Both icons are made visible first because recycled rows may have hidden them. verify
		// values 1, 2 and 4 pick an icon; any other value hides both.
		userVerify.setVisibility(View.VISIBLE);
		verify.setVisibility(View.VISIBLE);

		if (data.verify == 1) {
			verify.setImageResource(R.drawable.ic_verify_original);
		} else if (data.verify == 2) {
			verify.setImageResource(R.drawable.ic_verify_cover);
		} else if (data.verify == 4) {
			verify.setImageResource(R.drawable.ic_verify_remix);
		} else {
			userVerify.setVisibility(View.GONE);
			verify.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the second layer with up to three tags, but only when SheetTagsManager has loaded
	 * and the ring has tags. All three views are hidden and wired first, then filled by index. A
	 * tag id the manager cannot find leaves its view hidden; for example, tags [3, 8] with 3
	 * unknown show only tag2.
	 */
	private void setRingTags(View view, @NonNull RingData data) {
		View tagLayer = ViewUtils.findViewCached(view, R.id.tagGroup);
		View secondLayer = ViewUtils.findViewCached(view, R.id.ringitem_secondlayer);

		List<Long> tags = data.getTags();
		if (!SheetTagsManager.getInstance().isLoaded() || tags == null || tags.isEmpty()) {
			tagLayer.setVisibility(View.GONE);
			secondLayer.setVisibility(View.VISIBLE);
			return;
		}

		tagLayer.setVisibility(View.VISIBLE);
		secondLayer.setVisibility(View.GONE);

		TextView[] tagViews = new TextView[3];
		tagViews[0] = (TextView) ViewUtils.findViewCached(view, R.id.tag1);
		tagViews[1] = (TextView) ViewUtils.findViewCached(view, R.id.tag2);
		tagViews[2] = (TextView) ViewUtils.findViewCached(view, R.id.tag3);

		for (int i = 0; i < 3; i++) {
			TextView tagView = tagViews[i];
			tagView.setVisibility(View.GONE);
			tagView.setOnClickListener(tagClickListener);
		}

		int tagCount = tags.size();
		for (int i = 0; i < tagCount && i < 3; i++) {
			long tagId = tags.get(i);
			SheetTag tag = SheetTagsManager.getInstance().findTagById(tagId);
			if (tag != null) {
				tagViews[i].setVisibility(View.VISIBLE);
				tagViews[i].setText(tag.getName());
			}
		}
	}

	// 为RingItem数据赋值
	private void setRingData(View view, int position) {
		// Null data is reported to analytics with the position and the list size.
		final RingData data = (RingData) ringList.get(position);
		if (data == null) {
			MobclickAgent.reportError(RingDDApp.getAppContext(), "setRingData error, pos:" + position + "listsize:" + ringList.size());
		}

		TextView songName_tv = (TextView) ViewUtils.findViewCached(view, R.id.item_song_name);
		TextView artist_tv = (TextView) ViewUtils.findViewCached(view, R.id.item_artist);
		TextView duration_tv = (TextView) ViewUtils.findViewCached(view, R.id.tv_duradion);
		TextView playCount_tv = (TextView) ViewUtils.findViewCached(view, R.id.tv_play_times);
		TextView cailing = (TextView) ViewUtils.findViewCached(view, R.id.iv_cailing);
		TextView tvHq = (TextView) ViewUtils.findViewCached(view, R.id.iv_hq);
		TextView tvVideo = (TextView) ViewUtils.findViewCached(view, R.id.iv_video);

		// 默认不显示彩铃和高品质
		cailing.setVisibility(View.GONE);
		tvHq.setVisibility(View.GONE);

		final String videoText = "视频";

		final TextView tvNew = (TextView) ViewUtils.findViewCached(view, R.id.iv_new);
		tvNew.setVisibility(View.GONE);

		tvVideo.setText(videoText);
		tvVideo.setVisibility(View.GONE);

		String song_name = data.name;

		if (isCailingSupported(data)) {// 设置彩铃
			cailing.setVisibility(View.VISIBLE);
		}

		// In the download list, the HQ label reflects the downloaded quality (downQuality 1).
		// Elsewhere it shows when hasCidSupport is true.
		if ("download_ring".equals(ringList.getListId())) {
			// 下载列表按下载的品质显示
			if (data.downQuality == 1) {
				tvHq.setVisibility(View.VISIBLE);
			}
		} else if (hasCidSupport(data)) {// 设置高品质
			tvHq.setVisibility(View.VISIBLE);
		}

		// 设置用户上传时间
		if( isConcernList){
			// Upload times must match yyyy-MM-dd HH:mm:ss. When parsing fails, both time views
			// keep their previous text.
			TextView tvUploadTime = (TextView) ViewUtils.findViewCached(view,R.id.tv_upload_time);
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = dateformat.parse(data.date);
				tvUploadTime.setText(CommonUtils.formatRelativeTimeAgo(date));
				TextView upload_time = (TextView)ViewUtils.findViewCached(view,R.id.upload_time);
				upload_time.setText(CommonUtils.formatRelativeTimeAgo(date));
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}

		// 获取需要更新的控件
		final ImageView ivComment = (ImageView) ViewUtils.findViewCached(view, R.id.iv_comment);
		ImageView comment_img = (ImageView) ViewUtils.findViewCached(view, R.id.iv_comment_small);
		TextView comment = (TextView) ViewUtils.findViewCached(view, R.id.tv_comment_num);
		TextView tv_comment = (TextView) ViewUtils.findViewCached(view, R.id.tv_comment_num_small);
		TextView lyric_tv = (TextView) ViewUtils.findViewCached(view, R.id.lyric);

		//评论事件
		ivComment.setOnClickListener(commentClickListener);
		comment.setOnClickListener(commentClickListener);

		//歌词
		if(data.lyric == 1){
			lyric_tv.setVisibility(View.VISIBLE);
			lyric_tv.setOnClickListener(lyricClickListener);
		} else {
			lyric_tv.setVisibility(View.GONE);
		}

		// 设置评论
		if (data.commentNum > 0) {
			comment.setText("" + data.commentNum);
			comment_img.setVisibility(View.VISIBLE);
			tv_comment.setVisibility(View.VISIBLE);
			tv_comment.setText(CommonUtils.formatPlayCount(data.commentNum));
		} else {
			comment_img.setVisibility(View.GONE);
			tv_comment.setVisibility(View.GONE);
			comment.setText("评论");
		}

		if (data.isNew != 0) {
			tvNew.setVisibility(View.VISIBLE);
		}

		if (!StringUtils.isEmpty(data.vurl)) {
			tvVideo.setVisibility(View.VISIBLE);
		}

		if (data.isHot != 0) {
			// Two spaces are appended and the icon span covers the last one. For example, a
			// three-character name becomes length 5, and the span covers index 4 to 5.
			Drawable drawableL = context.getResources().getDrawable(R.drawable.icon_hot);
			drawableL.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.hot_icon_width), (int) context
				.getResources().getDimension(R.dimen.hot_icon_height));
			IconImageSpan imgSpan = new IconImageSpan(
				drawableL);
			SpannableString sbString = new SpannableString(song_name + "  ");
			sbString.setSpan(imgSpan, sbString.length() - 1, sbString.length(), Spanned
				.SPAN_INCLUSIVE_EXCLUSIVE);
			songName_tv.setText(sbString);
		} else {
			songName_tv.setText(song_name);
		}

		artist_tv.setText(data.artist);

		duration_tv.setText(CommonUtils.formatDuration(data.duration));
		// A duration of 0 keeps the view's space but hides the text.
		duration_tv.setVisibility(data.duration == 0 ? View.INVISIBLE : View.VISIBLE);

		playCount_tv.setText(CommonUtils.formatCount(data.playcnt));

        if (listType.equals(ListType.LIST_TYPE.list_user_favorite) || listType.equals(ListType.LIST_TYPE
                .list_user_download)) { //收藏列表，下载列表
            ImageView downFinished = (ImageView) ViewUtils.findViewCached(view, R.id.iv_down_finish);

            // In favorite and download lists, the finished marker shows when the .aac file exists
            // in the cache directory. Comment counts are hidden there.
            String aac_path = DirManager.getDirPath(DirManager.CACHE_DIR_ID)
                + CommonUtils.buildRingFileName(data) + ".aac";
            if (FileUtils2.fileExists(aac_path)) {
                downFinished.setVisibility(View.VISIBLE);
            } else {
                downFinished.setVisibility(View.GONE);
            }

            comment_img.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            comment.setText("评论");

            ivComment.setVisibility(View.VISIBLE);
            tvNew.setVisibility(View.GONE);
        }
    }

	// 运营商能否支持显示彩铃图标
	private boolean isCailingSupported(RingData rd) {
		// cm and ct need a non-empty id, plus that carrier's switch. cid and ctcid must be
		// non-null because equals is called on them. When neither applies and cu is enabled both
		// globally and in ChinaUnicomUtils, the answer is cuvip == 2.
		if (!rd.cid.equals("") && CommonUtils.isCmccCailingEnabled()) {
			return true;
		}

		if (!rd.ctcid.equals("") && CommonUtils.isCtccCailingEnabled()) {
			return true;
		}

		if (CommonUtils.isCuccCailingEnabled() && ChinaUnicomUtils.getInstance().isEnabled()) {
			return rd.cuvip == 2;
		}

		return false;
	}

	/**
	 * Decides the HQ label outside the download list, which is why it checks cid rather than a
	 * quality field.
	 */
	private boolean hasCidSupport(RingData rd) {
		return !TextUtils.isEmpty(rd.cid) && CommonUtils.isCmccCailingEnabled();
	}

	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		Logger.debug(TAG, "onActivityResult: " + requestCode + " , result code: " + resultCode);
	}

	// 按运营商进入开通流程
	private void dispatchOpenByOperator(String phoneNum, CommonUtils.Carrier type) {
		// Any carrier other than cu, ct and cm does nothing.
		if (type.equals(CommonUtils.Carrier.cu)) {
			checkCuccVip(phoneNum);
		} else if (type.equals(CommonUtils.Carrier.ct)) {
			checkCtccVip(phoneNum);
		} else if (type.equals(CommonUtils.Carrier.cm)) {
			checkCmccVip(phoneNum);
		}
	}

	/**
	 * A new instance is made on every bind, holding that bind's ring and the name view it toggles.
	 * requesting blocks repeat taps until the request answers. Success hides the button, shows the
	 * name and adds the uid to the followings that the next bind checks.
	 */
	private class FollowClickListener implements View.OnClickListener {
		private RingData ring;
		private TextView userNameView;
		private boolean requesting;

		FollowClickListener(RingData ring, TextView userNameView) {
			this.ring = ring;
			this.userNameView = userNameView;
		}

		@Override
		public void onClick(final View view) {
			if (requesting) {
				return;
			}

			if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
				Intent intent = new Intent(RingDDApp.getAppContext(), UserLoginActivity.class);
				context.startActivity(intent);
				ToastUtils.showShort("请先登录");
				return;
			}

			String param = "&tuid=" + ring.uid;
			requesting = true;
			HttpClient2.requestWithUserCallback("follow", param, new HttpClient2.StringResultCallback() {
				@Override
				public void onSuccess(String result) {
					try {
						// A body that is not valid JSON is only printed; requesting is still
						// cleared afterward.
						HttpJsonRes res = new Gson().fromJson(result, HttpJsonRes.class);
						if (res != null && "success".equals(res.getResult())) {
							ToastUtils.showShort("关注成功");
							view.setVisibility(View.GONE);
							userNameView.setVisibility(View.VISIBLE);

							ModuleManager.getUserInfoManager().addFollowing(ring.uid);
						} else if (res != null) {
							ToastUtils.showShort(res.getMsg());
						}
					} catch (JsonSyntaxException ex) {
						ex.printStackTrace();
					}
					requesting = false;
				}

				@Override
				public void onFailure(String code, String result) {
					requesting = false;
					ToastUtils.showShort("关注失败");
				}
			});

			// The follow is logged as action 19 as soon as the request is sent, whatever its
			// outcome.
			String log_param = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType()
					+ "&tuid=" + ring.uid;
			UserActionLog.logSetRing(ring.rid, 19, log_param);
		}
	}

	/**
	 * Resumes from pause, and otherwise asks the service to play.
	 */
	private View.OnClickListener togglePlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
			if (ps == null) {
				return;
			}

			// 暂停状态则继续播放
			if (ps.getPlayState() == PlayerService.STATUS_PAUSED) {
				ps.resume();
			} else {
				ps.play();
			}
		}
	};

	private View.OnClickListener pausePlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
			if (ps != null) {
				ps.pause();
			}
		}
	};

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Returns true only if the ring's display row lies inside the visible range, adjusted for
	 * headers. Example: one header, first and last visible 3 and 10 give rows 2 to 9; a ring at
	 * data 6 maps to display 7, so the answer is true.
	 */
	@Override
	public boolean canPlay(@NonNull RingData data) {
		// 获取RingData对应的下标（包括广告）
		if (listView == null) {
			return false;
		}

		int pos = -1;
		// The scan gives up at the first item that is not a RingData. An empty rid never matches.
		for (int i = 0; i < ringList.size(); i++) {
			Object obj = ringList.get(i);
			if (!(obj instanceof RingData)) {
				return false;
			}
			if (!StringUtils.isEmpty(data.rid) && data.rid.equals(((RingData)
				obj).rid)) {
				pos = i;
				break;
			}
		}
		if (pos == -1) {
			return false;
		}

		pos = toDisplayPosition(pos);

		int firstVisiblePos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		int lastVisiblePos = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
		return (pos >= firstVisiblePos && pos <= lastVisiblePos);
	}

	@Override
	public void onPositionChanged(int position) {

	}

	/**
	 * Reads the ad spacing with defaults 9 and 6, and picks the fling-control key according to
	 * AdConfig. It then registers the observers and starts the timer once per cycle. setLoading
	 * must already have run, because feedAdEnabled decides whether feedAdObserver is registered.
	 */
	@Override
	public void register() {
		if (!observersRegistered) {
			feedAdGap = ServerConfig.getInstance().getInt("feed_ad_v3_gap", 9);
			feedAdStartPos = ServerConfig.getInstance().getInt("feed_ad_v3_start_pos", 6);
			if (AdConfig.isFeedAdListEnabled()) {
				feedAdFlingControl = ServerConfig.getInstance().getBoolean("feed_ad_list_fling_control");
			} else {
				feedAdFlingControl = ServerConfig.getInstance().getBoolean("feed_ad_show_control_fling");
			}
			ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
			if (feedAdEnabled) {
				ObserverCenter.getInstance().register(ObserverType.OBSERVER_FEED_AD, feedAdObserver);
			}
			startRefreshTimer();
			observersRegistered = true;
		}
	}

	/**
	 * Releases the bind listener and the dialog's observers, and stops the timer. feedAdObserver
	 * is unregistered only if feedAdEnabled is true now, so the flag should not change between
	 * register and unregister.
	 */
	@Override
	public void unregister() {
		if (itemBindListener != null) {
			itemBindListener.release();
		}

		if (collectDialog != null) {
			collectDialog.releaseObservers();
		}

		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
		if (feedAdEnabled) {
			ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_FEED_AD, feedAdObserver);
		}
		stopRefreshTimer();
		observersRegistered = false;
	}

	/**
	 * Takes a data index directly: no ad mapping is applied here. A missing list or an
	 * out-of-range index gives null.
	 */
	@Override
	public Object getItem(int i) {
		if (ringList != null && i >= 0 && i < ringList.size()) {
			return ringList.get(i);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Dispatches on getItemViewType, which may fetch an ad for the row first. Ad views are tagged
	 * with a type name under list_item_tag_key and reinflated when a recycled view carries another
	 * tag. Two network types share listitem_feed_ad2 but get different tags.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (ringList == null) {
			return null;
		}

		int type = getItemViewType(position);
		long startTime;
		switch (type) {
			case viewTypeRing:
				if (convertView == null) {
					// Ring views are inflated by list kind, concern or normal, and are not checked
					// again when they are recycled.
					if (isConcernList) {
						convertView = inflater.inflate(R.layout.listitem_concern_ring, parent, false);
					} else {
						convertView = inflater.inflate(R.layout.listitem_ring, parent, false);
					}
					convertView.setTag(R.id.list_item_tag_key, "ring");
				}
				bindRingItem(position, convertView);
				break;
			case viewTypeBaidu:
				startTime = System.currentTimeMillis();

				if (convertView == null) {
					convertView = inflater.inflate(R.layout
							.listitem_feed_ad2, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "baidu");
				} else if (!"baidu".equals(convertView.getTag(R.id.list_item_tag_key))) {
					convertView = inflater.inflate(R.layout
							.listitem_feed_ad2, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "baidu");
				}
				setFeedAdView(position, convertView, type);
				Logger.debug(TAG, "setFeedAdView, baidu, costtime:" + (System.currentTimeMillis() - startTime)
						+ " ,pos:" + position);
				break;
			case viewTypeGdt:
				startTime = System.currentTimeMillis();
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listitem_feed_ad_gdt, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "gdt");
				} else if (!"gdt".equals(convertView.getTag(R.id.list_item_tag_key))) {
					convertView = inflater.inflate(R.layout.listitem_feed_ad_gdt, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "gdt");
				}
				setFeedAdView(position, convertView, type);
				Logger.info(TAG, "setFeedAdView, gdt, costtime:" + (System.currentTimeMillis() - startTime) + " ," +
						"pos:" + position);
				break;
			case viewTypeToutiao:
				startTime = System.currentTimeMillis();
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listitem_feed_ad2, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "toutiao");
				} else if (!"toutiao".equals(convertView.getTag(R.id.list_item_tag_key))) {
					convertView = inflater.inflate(R.layout.listitem_feed_ad2, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "toutiao");
				}
				setFeedAdView(position, convertView, type);
				Logger.info(TAG, "setFeedAdView, toutiao, costtime:" + (System.currentTimeMillis() - startTime) + " " +
						",pos:" + position);
				break;
			case viewTypeHouseAd:
				startTime = System.currentTimeMillis();
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listitem_feed_ad_melnodex, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "melnodex");
				} else if (!"melnodex".equals(convertView.getTag(R.id.list_item_tag_key))) {
					convertView = inflater.inflate(R.layout.listitem_feed_ad_melnodex, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "melnodex");
				}
				setFeedAdView(position, convertView, type);
				Logger.info(TAG, "setFeedAdView, melnodex, costtime:" + (System.currentTimeMillis() - startTime) + " " +
						",pos:" + position);
				break;
		}
		return convertView;
	}

	@Override
	public void setListView(ListView view) {
		listView = view;
	}

	@Override
	public int getViewTypeCount() {
		// Five types, 0 to 4; adding a type means raising this count.
		return viewTypeHouseAd + 1;
	}

	/**
	 * An ad row is any raw position p with p + 1 >= feedAdStartPos and (p + 1 - feedAdStartPos)
	 * divisible by feedAdGap; with 6 and 9 these are 5, 14 and 23. Closed slots, and ads still
	 * under their limit, keep the type of their current ad.
	 */
	@Override
	public int getItemViewType(int rawPosition) {
		if (feedAdEnabled && (rawPosition + 1) >= feedAdStartPos && (rawPosition + 1 - feedAdStartPos) %
			feedAdGap == 0) {
			FeedAdManager.FeedAdItem adItem = adsByPosition.get(rawPosition);
			// During an ad refresh, a house ad's show count is restored, so the refresh rebind
			// does not use up its shows.
			if (adItem != null && adRefreshing && getAdViewType(adItem) == viewTypeHouseAd) {
				Logger.debug(TAG, "getItemViewType, setInvalid, pos:" + rawPosition);
				adItem.restoreShowCount();
			}

			// For an open slot that is empty or used up: fetch a new ad and destroy the old one.
			// If none is available, build a default house ad for an empty slot, or keep the old ad
			// with its show count reset.
			if (!closedAdPositions.contains(rawPosition) && (adItem == null || adItem.isShowLimitReached())) {
				FeedAdManager.FeedAdItem ad = ModuleManager.getAdManager().fetchAd(1);
				if (ad != null) {
					Logger.warn(TAG, "获取新广告，position:" + rawPosition + ", showtime:" + ad.getShowCount()
                        + ", type:" + ad.getAdType() + ", obj:" + ad.hashCode()
					);
					Logger.warn("FeedAdData", "获取新广告，position:" + rawPosition + ", showtime:" + ad.getShowCount() + ", " +
							"obj:" + ad.hashCode());
					if (adItem != null) {
						adItem.destroy();
					}
					adsByPosition.put(rawPosition, ad);

					return getAdViewType(ad);
				} else if (adItem == null) {
					Logger.debug(TAG, "getItemViewType, type:" + viewTypeHouseAd + ", pos:" + rawPosition);
					adItem = ModuleManager.getAdManager().buildDefaultAd();
					adsByPosition.put(rawPosition, adItem);
					return viewTypeHouseAd;
				}

				int type = getAdViewType(adItem);
				if (adItem.isShowLimitReached()) {
					adItem.resetShowCount();
				}
				Logger.debug(TAG, "getItemViewType, map found xx, type:" + type + ", pos:" + rawPosition);
				return type;
			}

			return getAdViewType(adItem);
		}
		return viewTypeRing;
	}

	@Override
	public int getCount() {
		if (ringList == null) {
			return 0;
		} else if (!feedAdEnabled) {
			return ringList.size();
		}

		// Example with 20 rings and the defaults: 20 + (20 - 6) / 8 + 1 = 22 rows. The ads are at
		// rows 5 and 14, and the last ring (data 19) lands on display 21. A list shorter than
		// feedAdStartPos gets no ad rows added to the count.
		if (ringList.size() >= feedAdStartPos) {
			return ringList.size() + (ringList.size() - feedAdStartPos) / (feedAdGap - 1) + 1;
		} else {
			return ringList.size();
		}
	}

	/**
	 * Only a different list instance resets state; passing the same list does nothing, not even a
	 * rebind. data must be non-null because its list type is read. selectedPosition, adsByPosition
	 * and closedAdPositions carry over to the new list.
	 */
	@Override
	public void setData(DDList data) {
		if (ringList != data) {
			ringList = null;
			ringList = data;

			isPlaying = false;
			listType = ringList.getListType();
			isConcernList = listType.equals(ListType.LIST_TYPE.list_ring_concern);
			isFavoriteList = listType.equals(ListType.LIST_TYPE.list_user_favorite);
			isPlayHistoryList = listType.equals(ListType.LIST_TYPE.list_user_play_history);
			refreshByPlayStatus = false;

			notifyDataSetChanged();
		}
	}

	/**
	 * The argument turns feed ad rows on or off. Call it before register and before the list first
	 * lays out.
	 */
	@Override
	public void setLoading(boolean showAd) {
		feedAdEnabled = showAd;
	}

	private FeedAdManager.FeedAdItem getAdAt(int pos) {
		return null;
	}

	@Override
	public boolean isActive() {
		return autoPlayEnabled;
	}

	/**
	 * Stored for isActive to return; this class reads it nowhere else.
	 */
	@Override
	public void setPlaying(boolean autoPlay) {
		autoPlayEnabled = autoPlay;
	}

   	/**
   	 * Creates the timer and the task when missing, and schedules the task every 250 ms with no
   	 * initial delay. A java.util.Timer rejects a task that is already scheduled, so this relies on
   	 * register calling it once per cycle. stopRefreshTimer nulls both, so the next start builds
   	 * fresh ones.
   	 */
   	public void startRefreshTimer() {
		if (refreshTimer == null) {
			refreshTimer = new Timer();
		}
		if (refreshTask == null) {
			refreshTask = new ProgressUpdateTask();
		}

		if (refreshTimer != null && refreshTask != null) {
    		refreshTimer.schedule(refreshTask, 0, 250);
    	}
    }

	public void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
	}

	/**
	 * Reacts only to events whose list id matches this list. All three handlers rebind with
	 * refreshByPlayStatus set, so ad rows keep their content and show counts, and a posted
	 * runnable clears the flag.
	 */
	private PlayerListener playStatusObserver = new PlayerListener() {

		@Override
		public void onPlayModeChanged(PlayerService.PlayMode playMode) {
		}

		@Override
		public void onNoticeShown(String list_id, int position) {

			if (ringList != null && ringList.getListId().equals(list_id)) {
				Logger.debug(TAG, "onSetPlay, listid:" + list_id);
				isPlaying = true;
				// The service's position is kept unless findPlayingPosition locates the current
				// rid in this list.
				selectedPosition = findPlayingPosition(position);
				// 开启进度刷新
				if (refreshTask != null) {
					// Progress updates run only while a ring of this list plays; onNoticeHidden
					// turns them off again.
					refreshTask.setActive(true);
				}

				refreshByPlayStatus = true;
				notifyDataSetChanged();
				// 刷新完成后重置标记
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshByPlayStatus = false;
					}
				});
			}
		}

		@Override
		public void onNoticeHidden(String listId, int position) {
			if (ringList != null && ringList.getListId().equals(listId)) {
				Logger.debug(TAG, "onCanclePlay, listId:" + listId);
				isPlaying = false;
				if (refreshTask != null) {
					refreshTask.setActive(false);
				}

				selectedPosition = findPlayingPosition(position);
				refreshByPlayStatus = true;
				notifyDataSetChanged();
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshByPlayStatus = false;
					}
				});
			}
		}

		@Override
		public void onRangeChanged(String list_id, int start_pos, int new_state) {
			// Only rebinds; it leaves isPlaying, selectedPosition and the timer task unchanged.
			if (ringList != null && ringList.getListId().equals(list_id)) {
				Logger.debug(TAG, "onStatusChange, listid:" + list_id + ", status:" + new_state);
				refreshByPlayStatus = true;
				notifyDataSetChanged();
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshByPlayStatus = false;
					}
				});
			}
		}
	};

}
