/*
 * Shows one ring sheet: a header with cover, title, tagged description, author, play count and
 * follow and favourite buttons, then a list of the sheet's rings with play-all and shuffle
 * buttons. onCreate reads the sheet info or id from the launch intent, builds the views and list
 * adapter, draws whatever info the intent carried, and starts a detail load whose result comes
 * back through DetailHandler to the main thread. Shared observers push later changes into the
 * page: favouriting, edits to the user's own sheets, rings added or removed, and admin hiding.
 * Network callbacks reach the UI only through detailHandler, which onDestroy clears and nulls, so
 * late results are dropped. Each new detail page tells the open ones to finish, so only one stays
 * open.
 */
package com.soldaren.ui.sheet.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexDetail;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.mine.RingListAdapter2;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.ui.sheet.SheetTagsManager;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ConfirmDialogBuilder;
import com.soldaren.ui.utils.RingMultiEditActivity;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.listvideo.ListVideoManager;
import com.umeng.analytics.MobclickAgent;

import app.listener.ActivityListener;
import app.listener.RingListListener;
import app.listener.MideRexLoadListener;
import app.listener.SheetListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.concern.RingList;
import app.core.base.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A swipe-back screen; sheetInfo, ringListData and the follow and loading flags are its shared
 * state, changed only on the main thread through the handler and listeners.
 */
public class MideRexDetailActivity extends SwipeBackActivity {
	private static final String TAG = "MideRexDetailActivity";
	/**
	 * Intent extra keys. A page gets either the full parcelable info or only the id; parseIntent
	 * prefers the info when both are present.
	 */
	private static final String EXTRA_SHEET_INFO = "ring_sheet_info";
	private static final String EXTRA_SHEET_ID = "ring_sheet_id";
	private static final String EXTRA_LIST_FROM = "ring_sheet_list_from";
	private static final String EXTRA_CURRENT_RID = "ring_sheet_current_ring";

	private FrameLayout appbarContainerView;
	private TextView appbarTitleView;
	private RecyclerView ringListView;
	private ImageView coverImgView;
	private ImageView followImgView;
	private ImageView userIconView;
	private TextView sheetNameView;
	private TextView sheetDescView;
	private TextView nickNameView;
	private TextView playCountView;
	private TextView followTipView;
	private ImageView addBtnImgView;
	private TextView addBtnTextView;
	private View loadingView;
	private View addRingBtnView;
	private View addBtnView;
	private View infoContainView;
	private View followButtonView;
	private View loadErrorTipView;
	private AppBarLayout appBarLayoutView;
	private CollapsingToolbarLayout collapsingLayoutView;
	private View centerBarView;
	private View appbarBkgView;
	private TextView editButtonView;
	private View listStateView;
	private TextView hideButtonView;
	private View playAllButtonView;
	private View randomPlayButtonView;
	private TextView editRingView;

	/**
	 * Rings shown in the list, also handed to the player as the list to play; its list id is
	 * "sheetId_" plus the sheet id.
	 */
	private RingList ringListData;
	private RingListAdapter2 ringListAdapter;
	/**
	 * Null when the page was opened by id, until onDetailLoaded fills it from the server; many
	 * checks here, isMySheet among them, read as false until then.
	 */
	private MideRexInfo sheetInfo;
	/**
	 * True from the moment a follow or unfollow starts until its outcome or a dialog cancel;
	 * toggleFollow ignores taps while it is set.
	 */
	private boolean followRequesting;
	private long sheetId;
	/**
	 * Guards loadSheetDetail against overlapping loads; cleared by onDetailLoaded and
	 * showLoadError.
	 */
	private boolean loadingDetail;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; nulled in
	 * onDestroy, after which every callback that checks it sends nothing.
	 */
	private DetailHandler detailHandler;
	/**
	 * Request code for the multi-edit screen; onActivityResult reacts only to this code.
	 */
	private final int REQUEST_CODE_EDIT = 100;

	private SheetTagsManager.TagsLoadedListener tagListener;
	/**
	 * The follow button label; toggleFollow compares the current label against it to choose
	 * between follow and unfollow, so the two labels must stay distinct.
	 */
	private final String followText = "关注";
	private final String followedText = "已关注";
	private String listFrom;
	private String currentRid;
	private MideRexLoadListener hideObserver;
	private MideRexDetail sheetDetail;

	/**
	 * Toolbar height and status bar height in pixels, both used to work out how far the app bar
	 * can collapse.
	 */
	private final int toolbarHeight = CommonUtils.dp2px(45);
	private final int statusBarHeight = CommonUtils.getStatusBarHeight(RingDDApp.getAppContext());

	public static void startById(@NonNull Context context, @NonNull String from, long sheetId) {
		startByIdWithRing(context, from, sheetId, null);
	}

	/**
	 * The ring id is added only when non-empty, so a null or "" rid leaves currentRid null and
	 * nothing is highlighted.
	 */
	public static void startByIdWithRing(@NonNull Context context, @NonNull String from, long sheetId, @Nullable String rid) {
		Intent intent = new Intent(context, MideRexDetailActivity.class);
		intent.putExtra(EXTRA_SHEET_ID, sheetId);
		intent.putExtra(EXTRA_LIST_FROM, from);
		if (!TextUtils.isEmpty(rid)) {
			intent.putExtra(EXTRA_CURRENT_RID, rid);
		}
		context.startActivity(intent);
	}

	public static void startByInfo(@NonNull Context context, @NonNull String from, @NonNull MideRexInfo info) {
		startByInfoWithRing(context, from, info, null);
	}

	public static void startByInfoWithRing(@NonNull Context context, @NonNull String from, @NonNull MideRexInfo info, @Nullable String rid) {
		Intent intent = new Intent(context, MideRexDetailActivity.class);
		intent.putExtra(EXTRA_SHEET_INFO, info);
		intent.putExtra(EXTRA_LIST_FROM, from);
		if (!TextUtils.isEmpty(rid)) {
			intent.putExtra(EXTRA_CURRENT_RID, rid);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing 0, 0 here and in finish turns off the window open and close animations.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_sheet_detail);
		detailHandler = new DetailHandler(this);
		// Order matters: parseIntent must run before initView, because initAdapter reads sheetId,
		// listFrom and currentRid; initView must run before bindListeners and updateSheetView,
		// which use the views it looks up.
		parseIntent();
		initView();
		bindListeners();
		updateSheetView();
		loadSheetDetail();
		// Observers are registered before the notify below, so this page also gets its own launch
		// notice; finishOtherDetail ignores it because the activity passed in is this one.
		ringListAdapter.registerObservers();
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_MY_RING_SHEET_LIST, myListObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_SHEET_RING_LIST, sheetRingObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, activityObserver);
		// Tell any other open detail page that this one was launched, so it closes itself
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, new ObserverCenter.ObserverCallback<ActivityListener>() {
			@Override
			public void call() {
				observer.onActivityBound(MideRexDetailActivity.this);
			}
		});
		// The hide observer is created and registered only for super users. onDestroy unregisters
		// it whenever it was created.
		if (isSuperUser()) {
			initHideObserver();
			ObserverCenter.getInstance().register(ObserverType.OBSERVER_ADMIN_HIDE_SHEET, hideObserver);
		}
		// Sends a fixed ad statistics code each time the page is created.
		AdStatistics.report("13");
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// The tag listener exists only if the tags were not loaded when updateSheetView first ran.
		if (tagListener != null) {
			SheetTagsManager.getInstance().removeLoadListener(tagListener);
		}
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_MY_RING_SHEET_LIST, myListObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SHEET_RING_LIST, sheetRingObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, activityObserver);
		if (hideObserver != null) {
			ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_ADMIN_HIDE_SHEET, hideObserver);
		}
		if (ringListAdapter != null) {
			ringListAdapter.unregisterObservers();
			// Detaches the adapter from the list video manager, which was given it by setListener
			// when playback started here.
			ListVideoManager.getInstance().detach(ringListAdapter);
		}
		if (detailHandler != null) {
			// Drops queued detail, blur and follow messages, then nulls the field so callbacks
			// still in flight send nothing.
			detailHandler.removeCallbacksAndMessages(null);
			detailHandler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ringListAdapter != null) {
			ListVideoManager.getInstance().pause(ringListAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ringListAdapter != null) {
			ListVideoManager.getInstance().resume(ringListAdapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (requestCode == REQUEST_CODE_EDIT) {
			// Reacts only when the edit screen returns RESULT_OK for the user's own sheet and
			// reports a changed order; the new order is then sent to the server.
			if (resultCode == RESULT_OK && isMySheet()) {
				if (RingMultiEditActivity.isOrderChanged(data)) {
					Logger.log(TAG, "onActivityResult: order changed !");
					ringListAdapter.refreshPlayingPosition();
					syncSheetOrder();
				}
			}
		}
	}

	/**
	 * Listens to the user's sheet lists. Favouriting and unfavouriting are confirmed here by
	 * matching the first sheet of the reported list against this page's sheet id.
	 */
	private SheetListener myListObserver = new SheetListener() {
		@Override
		public void onSheetsLoaded(String listType, @Nullable List<MideRexInfo> sheetList) {
			// A "favorite" load whose first sheet is this one means the favourite went through;
			// the button then shows the new count, for example "已收藏(12)", and hides its plus icon.
			if ("favorite".equals(listType)) {
				if (sheetList != null && !sheetList.isEmpty()) {
					MideRexInfo newSheetInfo = sheetList.get(0);
					if (newSheetInfo != null && sheetInfo != null && newSheetInfo.getSheetId() == sheetInfo.getSheetId()) {
						ToastUtils.show("收藏成功");
						sheetInfo.setFavCount(newSheetInfo.getFavCount());
						addBtnTextView.setText("已收藏(" + newSheetInfo.getFavCount() + ")");
						addBtnImgView.setVisibility(View.GONE);
					}
				}
			} else if ("mine".equals(listType)) {
				ToastUtils.show("铃单创建成功");
			} else {
				ToastUtils.show("收藏失败");
			}
		}

		@Override
		public void onSheetsAppended(String listType, @NonNull List<MideRexInfo> sheetList) {
		}

		@Override
		public void onSheetsRefreshed(String listType, @Nullable List<MideRexInfo> sheetList) {
			// A "favorite" refresh whose first sheet is this one means the favourite was removed,
			// and the button goes back to its unfavourited look with the new count; any other list
			// type counts as a failed removal.
			if ("favorite".equals(listType)) {
				if (sheetList != null && !sheetList.isEmpty()) {
					MideRexInfo newSheetInfo = sheetList.get(0);
					if (newSheetInfo != null && sheetInfo != null && newSheetInfo.getSheetId() == sheetInfo.getSheetId()) {
						ToastUtils.show("取消收藏成功");
						addBtnView.setBackgroundResource(R.drawable.shape_sheet_detail_add_bg);
						sheetInfo.setFavCount(newSheetInfo.getFavCount());
						addBtnTextView.setText("收藏(" + newSheetInfo.getFavCount() + ")");
						addBtnTextView.setTextColor(Color.parseColor("#FFFFFF"));
						addBtnImgView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				ToastUtils.show("取消收藏失败");
			}
		}

		@Override
		public void onSheetLoaded(String sheetType, MideRexInfo info) {
			if (isMySheet()) {
				if (info != null && sheetInfo != null && sheetInfo.getSheetId() == info.getSheetId()) {
					info.copyTo(sheetInfo);
					updateSheetView();
				}
			}
		}
	};

	/**
	 * Listens for rings added to or removed from a sheet, and applies the change only when the
	 * sheet id matches this page.
	 */
	private RingListListener sheetRingObserver = new RingListListener() {
		@Override
		public void onRingListLoaded(boolean success, @NonNull List<RingData> rings, @NonNull MideRexInfo sheetInfo) {
			// Added rings that are already listed, matched by rid, are dropped, and the rest go to
			// the top. Example: list [a, b], added [b, c] gives [c, a, b].
			if (success) {
				if (ringListData != null && MideRexDetailActivity.this.sheetInfo != null && MideRexDetailActivity.this.sheetInfo.getSheetId() == sheetInfo.getSheetId()) {
					List<RingData> newRings = new ArrayList<>(rings);
					for (Iterator<RingData> iterator = newRings.iterator(); iterator.hasNext(); ) {
						RingData ringData = iterator.next();
						for (int i = 0; i < ringListData.size(); ++i) {
							if (ringListData.get(i).rid.equals(ringData.rid)) {
								iterator.remove();
								break;
							}
						}
					}
					ringListView.setVisibility(View.VISIBLE);
					listStateView.setVisibility(View.INVISIBLE);
					ringListData.insertAllData(0, newRings);
					ringListAdapter.notifyDataSetChanged();
					centerBarView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onRingListRefreshed(@NonNull List<RingData> rings, @NonNull MideRexInfo sheetInfo) {
			// Removes every listed ring whose rid matches one in the given list. If none are left,
			// the empty state with the add-ring button replaces the list and the play bar is
			// hidden.
			if (ringListData == null || MideRexDetailActivity.this.sheetInfo == null || MideRexDetailActivity.this.sheetInfo.getSheetId() != sheetInfo.getSheetId()) {
				return;
			}
			List<RingData> toRemove = new ArrayList<>();
			for (Iterator<RingData> iterator = rings.iterator(); iterator.hasNext(); ) {
				RingData ringData = iterator.next();
				for (int i = 0; i < ringListData.size(); ++i) {
					RingData foundData = ringListData.get(i);
					if (foundData.rid.equals(ringData.rid)) {
						toRemove.add(foundData);
						break;
					}
				}
			}
			ringListData.removeAllData(toRemove);
			ringListAdapter.notifyDataSetChanged();
			if (ringListData.size() == 0) {
				ringListView.setVisibility(View.INVISIBLE);
				listStateView.setVisibility(View.VISIBLE);
				loadErrorTipView.setVisibility(View.GONE);
				addRingBtnView.setVisibility(View.VISIBLE);
				centerBarView.setVisibility(View.GONE);
			}
		}
	};

	private void initHideObserver() {
		// Forwards the admin hide result to onHideResult.
		hideObserver = (success, info) -> onHideResult(success, info);
	}

	/**
	 * Starts playing from the first ring, but only for pages opened from a push and only when the
	 * player is not already playing this same list in order mode.
	 */
	private void autoPlayPushList() {
		// Only sheets opened from a push start playing on their own
		if (!"push".equals(listFrom)) {
			return;
		}
		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		if (ps != null) {
			String playingId = ps.getPlayingListId();
			DDList playingList = ps.getCurrentList();
			boolean isRandomList = false;
			if (playingList instanceof RandomAbilityList) {
				isRandomList = ((RandomAbilityList) playingList).isRandomModeList();
			}
			// Same rule as play-all: playback restarts when nothing is playing, another list is
			// playing, or this list is playing shuffled.
			if (TextUtils.isEmpty(playingId) || !playingId.equals(ringListData.getListId()) || isRandomList) {
				ListVideoManager.getInstance().setListener(ringListAdapter);
				ps.playFromList(ringListData, 0);
			}
		}
	}

	private void initAdapter() {
		String localId = String.valueOf(sheetId);
		// The list id is "sheetId_" plus the sheet id, for example "sheetId_42"; the play buttons
		// and autoplay compare the player's list id with it. The list is emptied straight after it
		// is built, so it shows nothing until detail loads.
		ringListData = new RingList(ListType.LIST_TYPE.list_ring_sheet, "sheetId_" + localId, listFrom, false);
		ringListData.clearData();
		ringListAdapter = new RingListAdapter2(this, ringListData);
		// Delete mode and the highlighted ring are set once, from the state that parseIntent left.
		ringListAdapter.setDeleteMode(isMySheet());
		ringListAdapter.setHighlightRid(currentRid);
		// A fixed 50dp blank footer with load-more turned off, since the whole list comes in one
		// detail load.
		ringListAdapter.setLoadMoreCallback(new LoadMoreEmptyView(this));
		// Tapping a ring in delete mode asks to remove it from the sheet; confirmRemoveRing does
		// nothing for other users' sheets.
		ringListAdapter.setRingSelectedListener(ringData -> confirmRemoveRing(ringData));

		// Native ads are spaced by server config values, 9 and 6 when the keys are absent, passed
		// to the adapter as interval and start position.
		final int adInterval = ServerConfig.getInstance().getInt("feed_ad_v3_gap", 9);
		final int adStart = ServerConfig.getInstance().getInt("feed_ad_v3_start_pos", 6);
		ringListAdapter
				.setAdEnabled(!AdUtils.isNativeAdDisabled())
				.setAdInterval(adInterval)
				.setAdStart(adStart);
	}

	/**
	 * Loads the cover as a bitmap sized to the given width and height, then posts it to the
	 * handler; a missing cover still posts, with a null bitmap that applyBlurBitmap ignores.
	 */
	private void blurCoverImage(MideRexInfo sheetInfo, int width, int height) {
		Bitmap cover = null;
		if (!TextUtils.isEmpty(sheetInfo.getCoverImg())) {
			cover = ImageLoader.loadUrlBitmapSized(RingDDApp.getAppContext(), sheetInfo.getCoverImg(), 128, width, height);
		}
		Logger.log(TAG, "prepareBlurImage: " + cover);
		if (detailHandler != null) {
			Message message = Message.obtain();
			message.what = DetailHandler.MSG_BLUR;
			message.obj = cover;
			detailHandler.sendMessage(message);
		}
	}

	private void loadCoverBlur(@NonNull final MideRexInfo sheetInfo, final int width, final int height) {
		// Runs the cover load through ThreadUtils.execute; the result reaches the views only
		// through the handler message.
		ThreadUtils.execute(() -> blurCoverImage(sheetInfo, width, height));
	}

	private void loadSheetDetail() {
		// Returns straight away while a load is running, so repeated retries do not stack up
		// requests.
		if (loadingDetail) {
			return;
		}
		loadingDetail = true;
		loadingView.setVisibility(View.VISIBLE);
		// Asks for the detail uncached; the owner flag is passed as isMySheet, false while
		// sheetInfo is still null. Both outcomes are posted to the handler instead of touching
		// views in the callback.
		MideRexListUtil.getSheetDetailNoCache(sheetId, isMySheet(), new MideRexListUtil.SheetDetailCallback() {
			@Override
			public void onDetailLoaded(@NonNull MideRexDetail detail) {
				if (detailHandler != null) {
					Message message = Message.obtain();
					message.what = DetailHandler.MSG_DETAIL;
					message.obj = detail;
					detailHandler.sendMessage(message);
				}
			}

			@Override
			public void onError(String errMsg) {
				if (detailHandler != null) {
					detailHandler.sendEmptyMessage(DetailHandler.MSG_LOAD_ERROR);
				}
			}
		});
	}

	private void initView() {
		appbarContainerView = findViewById(R.id.appbarContain);
		appbarTitleView = findViewById(R.id.appbarTitle);
		sheetNameView = findViewById(R.id.sheetName);
		sheetDescView = findViewById(R.id.sheetDesc);
		nickNameView = findViewById(R.id.nickName);
		addBtnTextView = findViewById(R.id.addBtnText);
		ringListView = findViewById(R.id.ringList);
		coverImgView = findViewById(R.id.coverImg);
		followImgView = findViewById(R.id.followImg);
		userIconView = findViewById(R.id.userIcon);
		playCountView = findViewById(R.id.playCount);
		followTipView = findViewById(R.id.followTip);
		loadingView = findViewById(R.id.loadingView);
		addBtnView = findViewById(R.id.addBtn);
		addBtnImgView = findViewById(R.id.addBtnImg);
		loadErrorTipView = findViewById(R.id.loadErrorTip);
		addRingBtnView = findViewById(R.id.addRingBtn);
		infoContainView = findViewById(R.id.infoContain);
		followButtonView = findViewById(R.id.followButton);
		appbarBkgView = findViewById(R.id.appbarBkg);
		editButtonView = findViewById(R.id.editButton);
		listStateView = findViewById(R.id.listStateView);
		playAllButtonView = findViewById(R.id.playAllButton);
		randomPlayButtonView = findViewById(R.id.randomPlayButton);
		centerBarView = findViewById(R.id.centerBar);
		// The play bar stays hidden until a successful load shows the list.
		centerBarView.setVisibility(View.GONE);
		editRingView = findViewById(R.id.editRing);
		hideButtonView = findViewById(R.id.hideButton);
		// The hide button shows only for super users; bindListeners gives it a click handler only
		// in the same case.
		hideButtonView.setVisibility(isSuperUser() ? View.VISIBLE : View.GONE);

		loadingView.setVisibility(View.GONE);
		listStateView.setVisibility(View.INVISIBLE);

		// Without an item animator, notifyDataSetChanged redraws rows with no change animation.
		ringListView.setItemAnimator(null);
		initAdapter();
		ringListView.setLayoutManager(new LinearLayoutManager(this));
		ringListView.setAdapter(ringListAdapter);

		// Posted so the header's fading background starts transparent once the view is laid out.
		appbarBkgView.post(new Runnable() {
			@Override
			public void run() {
				resetAppbarBkgAlpha();
			}
		});
		appBarLayoutView = findViewById(R.id.appBarLayout);
		collapsingLayoutView = findViewById(R.id.collapsingLayout);

		// On Lollipop and later the app bar covers the status bar too: for example 135 + 75 = 210
		// px. The description's bottom margin is 15dp less the status bar height, which can be
		// negative, for example 45 - 75 = -30 px.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = appbarContainerView.getLayoutParams();
			params.height = toolbarHeight + statusBarHeight;
			appbarContainerView.setLayoutParams(params);

			int extraPadding = CommonUtils.dp2px(15) - statusBarHeight;
			ViewGroup.MarginLayoutParams descParams = (ViewGroup.MarginLayoutParams) sheetDescView.getLayoutParams();
			descParams.bottomMargin = extraPadding;
			sheetDescView.setLayoutParams(descParams);
		}
	}

	private void bindListeners() {
		if (isSuperUser()) {
			hideButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onHideClick(v);
				}
			});
		}
		// Fades the header as the app bar collapses and shows the sheet title once it is half
		// collapsed.
		appBarLayoutView.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			boolean hasTitleSet = false;

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Collapse range = layout height - toolbar - status bar. Example: 400 - 135 - 75 =
				// 190 px, so an offset of -95 gives alpha 0.5, which sets the title. At full
				// collapse alpha is exactly 1 and the background alpha is set back to 0.
				int finalAppbarHeight = collapsingLayoutView.getHeight() - toolbarHeight - statusBarHeight;
				float alpha = (float) -verticalOffset / finalAppbarHeight;
				appbarBkgView.setAlpha(alpha != 1 ? alpha : 0);
				infoContainView.setAlpha(1 - alpha);

				if (alpha < 0.5) {
					if (hasTitleSet) {
						appbarTitleView.setText("");
						hasTitleSet = false;
					}
				} else {
					// The title is written only on the crossing, tracked by hasTitleSet, and not
					// on every offset change; nothing is written while sheetInfo is still null.
					if (!hasTitleSet && sheetInfo != null) {
						appbarTitleView.setText(sheetInfo.getSheetTitle());
						hasTitleSet = true;
					}
				}
			}
		});

		findViewById(R.id.appbarBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});
		editButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEditSheetClick(v);
			}
		});
		findViewById(R.id.userInfoContain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUserClick(v);
			}
		});
		playAllButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlayAllClick(v);
			}
		});
		randomPlayButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlayRandomClick(v);
			}
		});
		addBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavoriteClick(v);
			}
		});
		addRingBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddRingClick(v);
			}
		});
		loadErrorTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadErrorRetryClick(v);
			}
		});
		followButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFollowClick(v);
			}
		});
		editRingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEditClick(v);
			}
		});
	}

	private void onEditClick(View v) {
		// Opens multi-edit for the result with REQUEST_CODE_EDIT; onActivityResult picks up a
		// changed order.
		if (ringListData != null && sheetInfo != null) {
			RingMultiEditActivity.start(MideRexDetailActivity.this, ringListData, sheetInfo, isMySheet(), REQUEST_CODE_EDIT);
		}
	}

	private void syncSheetOrder() {
		if (ringListData == null || sheetInfo == null) {
			return;
		}
		// Sends the whole current ring list, in its current order, for this sheet.
		MideRexListUtil.addRingsToSheetQuiet(ringListData.getData(), sheetInfo, ringListData.getListId(), true);
	}

	private void onHideClick(View v) {
		new ConfirmDialogBuilder(MideRexDetailActivity.this)
				.setMessage("确定屏蔽该铃单？")
				.setNegativeListener(new ConfirmDialogBuilder.NegativeListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.cancel();
					}
				})
				.setPositiveListener(new ConfirmDialogBuilder.PositiveListener() {
					@Override
					public void onClick(Dialog dialog) {
						// Shows loading until the hide result comes back through hideObserver,
						// which is registered only for super users.
						dialog.cancel();
						loadingView.setVisibility(View.VISIBLE);
						MideRexListUtil.hideSheet(sheetInfo);
					}
				}).show();
	}

	private void onHideResult(boolean success, MideRexInfo info) {
		loadingView.setVisibility(View.GONE);
		// The page closes only on success for this same sheet id; any other outcome just hides the
		// loading view.
		if (success && sheetInfo != null && info.getSheetId() == sheetInfo.getSheetId()) {
			finish();
		}
	}

	/**
	 * Draws the header from sheetInfo and does nothing while it is null. onCreate calls it, and so
	 * do onDetailLoaded and the own-sheet observer, when sheetInfo is first set or changes.
	 */
	private void updateSheetView() {
		if (sheetInfo != null) {
			if (TextUtils.isEmpty(sheetInfo.getCoverImg())) {
				ImageLoader.loadResourceBlurred(MideRexDetailActivity.this, R.drawable.ic_sheet_detail_default, coverImgView, CommonUtils.dp2px(5));
			} else {
				ImageLoader.loadUrlBlurred(MideRexDetailActivity.this, sheetInfo.getCoverImg(), coverImgView, CommonUtils.dp2px(5));
			}
			playCountView.setText(ValueUtils.formatCount(sheetInfo.getPlayCount()));
			sheetNameView.setText(sheetInfo.getSheetTitle());
			sheetDescView.setVisibility(View.VISIBLE);

			// The description is the tag text followed by the sheet description, or a fallback
			// line when that is empty; super users see "id : <id> , " in front.
			String newDesc = "";
			if (TextUtils.isEmpty(sheetInfo.getSheetDesc())) {
				newDesc = tagText + "还没有关于该铃单的描述";
			} else {
				newDesc = tagText + sheetInfo.getSheetDesc();
			}
			if (isSuperUser()) {
				newDesc = "id : " + sheetInfo.getSheetId() + " , " + newDesc;
			}
			sheetDescView.setText(newDesc);
			updateFavButton(sheetInfo);
			if (isMySheet()) {
				followButtonView.setVisibility(View.GONE);
			} else {
				followButtonView.setVisibility(View.VISIBLE);
				String followedUids = ModuleManager.getUserInfoManager().getUserInfo().getFollowings();
				// Followings are a "|"-separated string. Wrapping both sides in "|" makes the
				// match exact: "|12|34|56|" contains "|34|" but not "|3|".
				if (TextUtils.isEmpty(followedUids) || !("|" + followedUids + "|").contains("|" + sheetInfo.getAuthorId() + "|")) {
					followTipView.setText(followText);
					followImgView.setVisibility(View.VISIBLE);
				} else {
					followTipView.setText(followedText);
					followImgView.setVisibility(View.GONE);
				}
			}
			// If the tags are not loaded yet, one listener is added, only once, and calls
			// updateTagText when they load; onDestroy removes it.
			if (SheetTagsManager.getInstance().isLoaded()) {
				updateTagText();
			} else if (tagListener == null) {
				tagListener = () -> updateTagText();

				SheetTagsManager.getInstance().addLoadListener(tagListener);
			}
			// Loads a 50dp cover for the blurred app bar background on a worker, apart from the
			// blurred cover image loaded above.
			loadCoverBlur(sheetInfo, CommonUtils.dp2px(50), CommonUtils.dp2px(50));
		}
	}

	/**
	 * Prefix for the description, built once by updateTagText from the sheet's tag ids; empty
	 * until then.
	 */
	private String tagText = "";

	private boolean isMySheet() {
		// True only for a logged-in user when sheetInfo is set and the sheet manager counts it as
		// one of theirs.
		return sheetInfo != null && ModuleManager.getUserInfoManager().isLoggedIn() && ModuleManager.getMideRexListManager().isMySheet(sheetInfo);
	}

	private boolean isSuperUser() {
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		if (userInfo != null && userInfo.isLogin() && userInfo.isSuperUser()) {
			return true;
		}
		return false;
	}

	private void updateTagText() {
		// Builds the text only while tagText is still empty. If no tag id resolves, tagText stays
		// "" and a later call tries again.
		if (TextUtils.isEmpty(tagText) && sheetInfo != null && sheetInfo.getTags() != null) {
			List<Long> tags = sheetInfo.getTags();
			StringBuilder tagBuilder = new StringBuilder();
			// Each known tag adds "#name "; unknown ids are skipped. Example: tags [1, 2] named A
			// and B give "#A #B ".
			for (Long tagId : tags) {
				SheetTag tag = SheetTagsManager.getInstance().findTagById(tagId);
				if (tag != null) {
					tagBuilder.append("#").append(tag.getName()).append(" ");
				}
			}
			tagText = tagBuilder.toString();

			String newDesc = "";
			// Unlike updateSheetView, this has no fallback line: with no description the text is
			// only the tags.
			if (sheetInfo != null && !TextUtils.isEmpty(sheetInfo.getSheetDesc())) {
				newDesc = tagText + " " + sheetInfo.getSheetDesc();
			} else {
				newDesc = tagText;
			}
			if (isSuperUser()) {
				newDesc = "id : " + sheetInfo.getSheetId() + " , " + newDesc;
			}
			sheetDescView.setText(newDesc);
		}
	}

	private void onPlayAllClick(View v) {
		if (ringListData != null && ringListData.size() > 0) {
			PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
			if (ps != null) {
				String playingId = ps.getPlayingListId();
				DDList playingList = ps.getCurrentList();
				boolean isRandomList = false;
				if (playingList instanceof RandomAbilityList) {
					isRandomList = ((RandomAbilityList) playingList).isRandomModeList();
				}
				// Starts from the first ring unless this list is already playing in order mode.
				// Example: the same list shuffled restarts in order; the same list in order is
				// left as is.
				if (TextUtils.isEmpty(playingId) || !playingId.equals(ringListData.getListId()) || isRandomList) {
					ListVideoManager.getInstance().setListener(ringListAdapter);
					ps.playFromList(ringListData, 0);
					MobclickAgent.onEvent(this, "ring_sheet_play_button", "playAll");
				}
			}
		}
	}

	private void onPlayRandomClick(View v) {
		if (ringListData != null && ringListData.size() > 0) {
			PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
			if (ps != null) {
				String playingId = ps.getPlayingListId();
				DDList playingList = ps.getCurrentList();
				boolean isRandomList = false;
				if (playingList instanceof RandomAbilityList) {
					isRandomList = ((RandomAbilityList) playingList).isRandomModeList();
				}
				// The reverse rule: restarts, shuffled, unless this list is already playing
				// shuffled, and then opens the player screen.
				if (TextUtils.isEmpty(playingId) || !playingId.equals(ringListData.getListId()) || !isRandomList) {
					ListVideoManager.getInstance().setListener(ringListAdapter);
					ps.playFromList(ringListData.getRandomRingList(), 0);
					DuoPlayerActivity.start(this);
					MobclickAgent.onEvent(this, "ring_sheet_play_button", "playRandom");
				}
			}
		}
	}

	private boolean isFavorited() {
		return sheetInfo != null && ModuleManager.getUserInfoManager().isLoggedIn() && ModuleManager.getMideRexListManager().isFavoriteSheet(sheetInfo);
	}

	/**
	 * Owners see an add-ring button and the edit button; others see a favourite button with its
	 * count, where a negative count shows as 0, for example -3 gives "收藏(0)".
	 */
	private void updateFavButton(@NonNull MideRexInfo sheetInfo) {
		if (isMySheet()) {
			addBtnTextView.setText("添加铃声");
			addBtnImgView.setVisibility(View.VISIBLE);
			editButtonView.setVisibility(View.VISIBLE);
		} else {
			int favCount = sheetInfo.getFavCount();
			if (favCount < 0) {
				favCount = 0;
			}
			if (isFavorited()) {
				addBtnTextView.setText("已收藏(" + favCount + ")");
				addBtnImgView.setVisibility(View.GONE);
			} else {
				addBtnTextView.setText("收藏(" + favCount + ")");
				addBtnImgView.setVisibility(View.VISIBLE);
			}
			editButtonView.setVisibility(View.GONE);
		}
	}

	private void openAddRing() {
		AddRingActivity.start(this, sheetInfo);
	}

	private void onAddRingClick(View v) {
		openAddRing();
	}

	/**
	 * Not logged in opens login. A favourited sheet asks before removing the favourite. For the
	 * user's own sheet the same button adds rings; otherwise it favourites. The result comes back
	 * through myListObserver.
	 */
	private void onFavoriteClick(View v) {
		if (ModuleManager.getUserInfoManager().isLoggedIn()) {
			if (sheetInfo != null) {
				if (isFavorited()) {
					new ConfirmDialogBuilder(MideRexDetailActivity.this)
							.setNegativeListener(new ConfirmDialogBuilder.NegativeListener() {
								@Override
								public void onClick(Dialog dialog) {
									dialog.cancel();
								}
							}).setPositiveListener(new ConfirmDialogBuilder.PositiveListener() {
						@Override
						public void onClick(Dialog dialog) {
							favoriteSheetConfirm(dialog);
						}
					}).setMessage("确定取消收藏该铃单吗？")
							.show();
				} else {
					if (isMySheet()) {
						openAddRing();
					} else {
						MideRexListUtil.addUserFavoriteSheet(sheetInfo, listFrom);
					}
				}
			}
		} else {
			startActivity(new Intent(MideRexDetailActivity.this, UserLoginActivity.class));
		}
	}

	private void confirmRemoveRing(RingData ringData) {
		if (isMySheet()) {
			new ConfirmDialogBuilder(this).setPositiveListener(new ConfirmDialogBuilder.PositiveListener() {
				@Override
				public void onClick(Dialog dialog) {
					removeRingConfirm(ringData, dialog);
				}
			}).setNegativeListener(new ConfirmDialogBuilder.NegativeListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.cancel();
				}
			}).setMessage("确定从铃单中删除该铃声吗？").show();
		}
	}

	private void removeRingConfirm(RingData ringData, Dialog dialog) {
		// The list update comes back through sheetRingObserver.onRingListRefreshed.
		MideRexListUtil.removeRingFromSheet(ringData, sheetInfo);
		dialog.cancel();
	}

	private void favoriteSheetConfirm(Dialog dialog) {
		// Removes only this sheet from the user's "favorite" list;
		// myListObserver.onSheetsRefreshed updates the button.
		List<MideRexInfo> list = new ArrayList<>(1);
		list.add(sheetInfo);
		MideRexListUtil.deleteSheetsByType("favorite", list);
		dialog.cancel();
	}

	private void onLoadErrorRetryClick(View v) {
		// Hides the error view before retrying; loadSheetDetail shows the loading view.
		listStateView.setVisibility(View.INVISIBLE);
		loadSheetDetail();
	}

	private void onUserClick(View v) {
		if (sheetInfo != null) {
			UserMainPageV2Activity.launchSheet(this, sheetInfo.getAuthorId());
		}
	}

	private void onBackClick(View v) {
		finish();
	}

	/**
	 * Footer view for the adapter: a blank full-width 50dp view whose load-more methods do nothing
	 * and which always reports load-more as off.
	 */
	private static class LoadMoreEmptyView extends View implements LoadMoreView {
		public LoadMoreEmptyView(@NonNull Context context) {
			super(context);
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dp2px(50)));
		}

		@Override
		public void setOnLoadMoreListener(LoadMoreListener listener) {

		}

		@Override
		public boolean isLoadMoreEnabled() {
			return false;
		}

		@Override
		public void showLoading() {

		}

		@Override
		public void hideLoading() {

		}

		@Override
		public void showEmpty() {

		}

		@Override
		public View getLoadMoreView() {
			return this;
		}

		@Override
		public void loadMore() {

		}

		@Override
		public void refresh() {

		}
	}

	private void onFollowClick(View v) {
		if (ModuleManager.getUserInfoManager().isLoggedIn()) {
			toggleFollow();
		} else {
			startActivity(new Intent(MideRexDetailActivity.this, UserLoginActivity.class));
		}
	}

	/**
	 * Follows the author. Only a parsed "success" result adds the uid to local followings and
	 * sends FOLLOW_OK. A server refusal shows its message, and both that and a parse failure fall
	 * through to FOLLOW_FAIL, so followRequesting is always reset.
	 */
	private void followUser(String uid, String param) {
		HttpClient2.requestWithUserCallback("follow", param, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String responseStr) {
				try {
					HttpJsonRes result = new Gson().fromJson(responseStr, HttpJsonRes.class);
					if (result != null && "success".equals(result.getResult())) {
						ToastUtils.show("关注成功");
						ModuleManager.getUserInfoManager().addFollowing(uid);
						if (detailHandler != null) {
							detailHandler.sendEmptyMessage(DetailHandler.MSG_FOLLOW_OK);
						}
						return;
					} else if (result != null) {
						ToastUtils.show(result.getMsg());
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (detailHandler != null) {
					detailHandler.sendEmptyMessage(DetailHandler.MSG_FOLLOW_FAIL);
				}
			}

			@Override
			public void onFailure(String errCode, String errMsg) {
				ToastUtils.show("关注失败");
				if (detailHandler != null) {
					detailHandler.sendEmptyMessage(DetailHandler.MSG_FOLLOW_FAIL);
				}
			}
		});
	}

	/**
	 * Note the argument order (param, uid), which is the reverse of followUser.
	 */
	private void unfollowUser(String param, String uid) {
		HttpClient2.requestWithUserCallback("unfollow", param, new HttpClient2.JsonResultCallback() {
			@Override
			public void onSuccess(String responseStr) {
				// Reached only when the server's result is success; a refusal goes to onFailure.
				ToastUtils.show("取消关注成功");
				ModuleManager.getUserInfoManager().removeFollowing(uid);
				if (detailHandler != null) {
					detailHandler.sendEmptyMessage(DetailHandler.MSG_UNFOLLOW_OK);
				}
			}

			@Override
			public void onFailure(String errCode, String errMsg) {
				ToastUtils.show("取消失败");
				if (detailHandler != null) {
					detailHandler.sendEmptyMessage(DetailHandler.MSG_UNFOLLOW_FAIL);
				}
			}
		});
	}

	/**
	 * The direction comes from the label on screen: the follow label follows at once, and any
	 * other label asks before unfollowing. The flag is set before either path; every outcome,
	 * including cancelling the dialog, clears it.
	 */
	private void toggleFollow() {
		if (followRequesting) {
			Logger.log(TAG, "isRequesting, return");
			return;
		}

		if (sheetInfo == null) {
			return;
		}
		String uid = sheetInfo.getAuthorId();
		String label = followTipView.getText().toString();

		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		// Query string with the author's uid and the current user's URL-encoded name and avatar.
		String param = "&tuid=" + uid + "&username=" + ValueUtils.urlEncode(userInfo.getUserName())
				+ "&headurl=" + ValueUtils.urlEncode(userInfo.getHeadPic());

		followRequesting = true;
		if (label.equals(followText)) {
			followUser(uid, param);
		} else {
			new ConfirmDialogBuilder(this)
					.setMessage("确定不再关注TA?")
					.setNegativeListener(dialog -> cancelFollowDialog(dialog))
					.setPositiveListener(dialog -> unfollowConfirm(param, uid, dialog)).show();
		}
	}

	private void unfollowConfirm(final String param, final String uid, Dialog dialog) {
		dialog.cancel();
		unfollowUser(param, uid);
	}

	private void cancelFollowDialog(Dialog dialog) {
		followRequesting = false;
		dialog.cancel();
	}

	/**
	 * Moves results from loader threads and network callbacks onto the main thread. It holds the
	 * activity only weakly, so queued messages do not keep a finished page alive.
	 */
	private static class DetailHandler extends Handler {
		private static final int MSG_BLUR = 1;
		private static final int MSG_DETAIL = 2;
		private static final int MSG_LOAD_ERROR = 3;
		private static final int MSG_FOLLOW_OK = 4;
		private static final int MSG_FOLLOW_FAIL = 5;
		private static final int MSG_UNFOLLOW_OK = 6;
		private static final int MSG_UNFOLLOW_FAIL = 7;

		private WeakReference<MideRexDetailActivity> activityRef;

		private DetailHandler(MideRexDetailActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MideRexDetailActivity activity = activityRef.get();
			// A collected activity means every message is dropped.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case MSG_DETAIL:
					// A payload of the wrong type arrives as null, which onDetailLoaded handles as
					// a load error.
					activity.onDetailLoaded(msg.obj instanceof MideRexDetail ? (MideRexDetail) msg.obj : null);
					break;
				case MSG_FOLLOW_OK:
					activity.onFollowSucceeded();
					break;
				case MSG_FOLLOW_FAIL:
					activity.onFollowFailed();
					break;
				case MSG_UNFOLLOW_OK:
					activity.onUnfollowSucceeded();
					break;
				case MSG_UNFOLLOW_FAIL:
					activity.onUnfollowFailed();
					break;
				case MSG_BLUR:
					activity.applyBlurBitmap(msg.obj instanceof Bitmap ? (Bitmap) msg.obj : null);
					break;
				case MSG_LOAD_ERROR:
					activity.showLoadError();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Applies a loaded detail. A page opened by id takes the server info as its sheetInfo and
	 * draws it fully. A page opened with info keeps its title and description and only refreshes
	 * the cover, play count and favourite button.
	 */
	private void onDetailLoaded(@Nullable MideRexDetail detail) {
		loadingDetail = false;
		if (detail != null) {
			loadingView.setVisibility(View.GONE);
			sheetDetail = detail;
			MideRexInfo newSheetInfo = detail.getInfo();
			if (newSheetInfo != null) {
				String authorName = newSheetInfo.getAuthorName();
				nickNameView.setText(TextUtils.isEmpty(authorName) ? "" : authorName);
				String authorImg = newSheetInfo.getAuthorImg();
				if (!TextUtils.isEmpty(authorImg)) {
					ImageLoader.loadAvatar(this, authorImg, userIconView);
				}
				if (sheetInfo == null) {
					sheetInfo = newSheetInfo;
					updateSheetView();
				} else {
					String coverImg = newSheetInfo.getCoverImg();
					if (!TextUtils.isEmpty(coverImg)) {
						Logger.log(TAG, "onLoadDetailSuccess: cover img = " + coverImg);
						ImageLoader.loadUrlBlurred(this, coverImg, coverImgView, CommonUtils.dp2px(5));
					}
					playCountView.setText(ValueUtils.formatCount(newSheetInfo.getPlayCount()));
					updateFavButton(newSheetInfo);
				}
			}
			// The ring list is replaced, not merged. With no rings, owners get the empty state
			// with an add-ring button and others see an empty list with the play bar.
			List<RingData> data = detail.getList();
			if (data != null && !data.isEmpty()) {
				ringListData.clearData();
				ringListData.appendAllData(data);
				ringListAdapter.notifyDataSetChanged();
				listStateView.setVisibility(View.INVISIBLE);
				ringListView.setVisibility(View.VISIBLE);
				centerBarView.setVisibility(View.VISIBLE);
				// Runs only once rings are loaded, so push autoplay always has a list to play.
				autoPlayPushList();
			} else {
				if (isMySheet()) {
					listStateView.setVisibility(View.VISIBLE);
					ringListView.setVisibility(View.INVISIBLE);
					centerBarView.setVisibility(View.GONE);
					loadErrorTipView.setVisibility(View.GONE);
					addRingBtnView.setVisibility(View.VISIBLE);
				} else {
					listStateView.setVisibility(View.INVISIBLE);
					ringListView.setVisibility(View.VISIBLE);
					centerBarView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			showLoadError();
		}
	}

	private void showLoadError() {
		// Clears the in-flight flag so the retry view can start a new load.
		loadingDetail = false;
		loadingView.setVisibility(View.GONE);
		ToastUtils.show("铃单详情加载失败");
		centerBarView.setVisibility(View.GONE);
		ringListView.setVisibility(View.GONE);
		listStateView.setVisibility(View.VISIBLE);
		loadErrorTipView.setVisibility(View.VISIBLE);
		addRingBtnView.setVisibility(View.GONE);
	}

	private void onFollowFailed() {
		followRequesting = false;
	}

	private void onFollowSucceeded() {
		followRequesting = false;
		followTipView.setText(followedText);
		followImgView.setVisibility(View.GONE);
	}

	private void onUnfollowFailed() {
		followRequesting = false;
	}

	private void onUnfollowSucceeded() {
		followRequesting = false;
		followTipView.setText(followText);
		followImgView.setVisibility(View.VISIBLE);
	}

	private void onEditSheetClick(View v) {
		if (isMySheet()) {
			SheetDetailEditActivity.start(MideRexDetailActivity.this, sheetInfo);
		}
	}

	/**
	 * Each view gets its own Drawable from the same bitmap, because a Drawable has only one
	 * callback view; the sets are posted to each view.
	 */
	private void applyBlurBitmap(@Nullable Bitmap blurred) {
		if (blurred != null) {
			Drawable blurredDrawable1 = CommonUtils.bitmapToDrawable(blurred);
			Drawable blurredDrawable2 = CommonUtils.bitmapToDrawable(blurred);

			appBarLayoutView.post(new Runnable() {
				@Override
				public void run() {
					setAppbarBackground(blurredDrawable1);
				}
			});

			appbarBkgView.post(new Runnable() {
				@Override
				public void run() {
					setBkgBackground(blurredDrawable2);
				}
			});
		}
	}

	private void setBkgBackground(Drawable background) {
		appbarBkgView.setBackground(background);
	}

	private void setAppbarBackground(Drawable background) {
		appBarLayoutView.setBackground(background);
	}

	private void resetAppbarBkgAlpha() {
		appbarBkgView.setAlpha(0);
	}

	/**
	 * Parcelable info wins over the id extra; with neither, sheetId is 0.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			MideRexInfo info = intent.getParcelableExtra(EXTRA_SHEET_INFO);
			sheetInfo = info;
			if (info == null) {
				sheetId = intent.getLongExtra(EXTRA_SHEET_ID, 0);
			} else {
				sheetId = info.getSheetId();
			}
			listFrom = intent.getStringExtra(EXTRA_LIST_FROM);
			currentRid = intent.getStringExtra(EXTRA_CURRENT_RID);
		}
	}

	private ActivityListener activityObserver = new ActivityListener() {
		@Override
		public void onActivityBound(Activity activityLaunched) {
			finishOtherDetail(activityLaunched);
		}
	};

	/**
	 * Every detail page is registered for launch notices, so opening a new one finishes every
	 * other open instance, and the one just launched stays.
	 */
	private void finishOtherDetail(Activity activityLaunched) {
		if (activityLaunched instanceof MideRexDetailActivity) {
			if (activityLaunched != this) {
				finish();
			}
		}
	}
}
