/*
 * Drives the user's personal page, a swipe-to-refresh list whose adapter shares three in-memory
 * sheet lists with this fragment. Plain sheets are split into mine and favorite lists, and
 * room-bound sheets from both sources go into one list kept free of repeated ids by sheetIds.
 * Three observers are registered in initViews and removed in onDestroyView. They keep those lists
 * in step with sheet-list events, empty them on a count change and redraw on list-data events. On
 * layout creation and on refresh it fetches user info and feeds over HTTP, copies the returned
 * profile into the shared UserInfo and raises red-dot hints for user-center observers.
 */
package com.soldaren.ui.mine.v2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.chat.v2.RingChatV2Activity;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.sheet.SheetListManagerActivity;
import com.soldaren.ui.sheet.dialog.SheetCreator;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.SheetLauncher;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.UserActionLog;

import app.event.ActivityEventListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ResultListener;
import app.listener.ListLoadListener;
import app.ad.callback.AdCallbackAdapter;
import app.listener.SheetListener;
import app.module.ModuleManager;
import app.core.base.log.Logger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 我的fragment
 */

public class MineFragment extends BaseFragment {
	/**
	 * Sheets with no room id from the favorite source; initViews hands this same object to the
	 * adapter, so changes made here in place show after a notify.
	 */
	private ArrayList<MideRexInfo> favoriteSheets = new ArrayList<>();
	private ArrayList<MideRexInfo> mineSheets = new ArrayList<>();
	/**
	 * Sheets that carry a room id, from both sources, with mine entries placed ahead of favorite
	 * ones; sheetIds is checked before every insert so a sheet id enters this list at most once.
	 */
	private ArrayList<MideRexInfo> allSheets = new ArrayList<>();
	private Set<Long> sheetIds = new HashSet<>();

	private SwipeRefreshLayout refreshLayout;
	private MineAdapter sheetAdapter;

	/**
	 * Each flag is set when its request starts and cleared in that request's callbacks; onRefresh
	 * starts nothing while either is set.
	 */
	private boolean userInfoLoading;
	private boolean feedsLoading;
	private ProgressDialog progressDialog;
	private SheetCreator createSheetDialog;

	/**
	 * Every handler changes the shared lists in place and then notifies the adapter, which reads
	 * those same lists directly.
	 */
	private ActivityEventListener sheetObserver = new SheetListener() {
		@Override
		public void onSheetsLoaded(String sheetType, List<MideRexInfo> sheets) {
			// A null or empty batch leaves the lists and the adapter untouched.
			if (sheets == null || sheets.isEmpty()) {
				return;
			}

			// Plain mine sheets are appended, and new mine room sheets are each inserted at index
			// 0, so a batch comes out reversed. Example: allSheets [F1] plus a mine batch of room
			// sheets [M1, M2] gives [M1, F1], then [M2, M1, F1]. Favorite room sheets below are
			// appended at the tail instead.
			if ("mine".equals(sheetType)) {
				for (MideRexInfo sheet : sheets) {
					if (TextUtils.isEmpty(sheet.getRoomId())) {
						mineSheets.add(sheet);
					} else {
						if (!sheetIds.contains(sheet.getSheetId())) {
							sheetIds.add(sheet.getSheetId());
							allSheets.add(0, sheet);
						}
					}
				}
			} else if ("favorite".equals(sheetType)) {
				for (MideRexInfo sheet : sheets) {
					if (TextUtils.isEmpty(sheet.getRoomId())) {
						favoriteSheets.add(sheet);
					} else {
						if (!sheetIds.contains(sheet.getSheetId())) {
							sheetIds.add(sheet.getSheetId());
							allSheets.add(sheet);
						}
					}
				}
			}
			sheetAdapter.notifyDataSetChanged();
		}

		@Override
		public void onSheetsRefreshed(String sheetType, List<MideRexInfo> sheets) {
			if (sheets == null || sheets.isEmpty()) {
				return;
			}

			// Incoming sheets act only as removal keys; any type other than mine is looked up in
			// favoriteSheets.
			ArrayList<MideRexInfo> curSheets;
			if ("mine".equals(sheetType)) {
				curSheets = mineSheets;
			} else {
				curSheets = favoriteSheets;
			}
			for (MideRexInfo sheet : sheets) {
				Iterator<MideRexInfo> it;
				if (TextUtils.isEmpty(sheet.getRoomId())) {
					it = curSheets.iterator();
				} else {
					it = allSheets.iterator();
				}
				while (it.hasNext()) {
					MideRexInfo curSheet = it.next();
					if (sheet.getSheetId() == curSheet.getSheetId()) {
						// Dropping the id from sheetIds lets a later load add the same room sheet
						// again.
						sheetIds.remove(curSheet.getSheetId());
						it.remove();
						break;
					}
				}
			}
			sheetAdapter.notifyDataSetChanged();
		}

		@Override
		public void onSheetLoaded(String sheetType, MideRexInfo sheet) {
			// Only mineSheets is searched. The fresh data is copied into the existing object, so
			// the adapter keeps its references. A sheet with no match, a null sheet or another
			// type changes nothing.
			if ("mine".equals(sheetType)) {
				if (sheet == null) {
					return;
				}
				for (int i = 0; i < mineSheets.size(); i++) {
					MideRexInfo sheetInfo = mineSheets.get(i);
					if (sheetInfo.getSheetId() == sheet.getSheetId()) {
						sheet.copyTo(sheetInfo);
						sheetAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}

		@Override
		public void onSheetsAppended(String sheetType, @NonNull List<MideRexInfo> sheets) {
			// The plain list of the given type is rebuilt wholesale while room sheets are merged
			// with the same id check as the cache load; any type but favorite is handled as mine.
			if ("favorite".equals(sheetType)) {
				loadFavoriteSheets(sheets);
			} else {
				loadMineSheets(sheets);
			}
			sheetAdapter.notifyDataSetChanged();
		}
	};

	private ActivityEventListener userCenterObserver = new AdCallbackAdapter() {
		@Override
		public void onCountChanged(int action) {
			super.onCountChanged(action);
			// All three lists and the id set are emptied together, so allSheets and sheetIds stay
			// matched.
			favoriteSheets.clear();
			mineSheets.clear();
			allSheets.clear();
			sheetIds.clear();
			sheetAdapter.notifyDataSetChanged();
		}

		@Override
		public void onResultReceived(int action, boolean result, String errStr, String extra) {
			super.onResultReceived(action, result, errStr, extra);
			sheetAdapter.notifyDataSetChanged();
		}
	};

	private ListLoadListener listDataObserver = new ListLoadListener() {
		@Override
		public void onListLoaded(DDList contentlist, int reqid) {
			if ("user_favorite".equals(contentlist.getListId())) {
				// Only the user_favorite list triggers a redraw, and only of adapter position 3.
				sheetAdapter.notifyItemChanged(3);
			}
		}
	};

	private void updateUserInfo(boolean isShowHint, UserData userData) {
		// The server counts are compared with the stored ones before the setters below overwrite
		// them. Example: stored fans 10 and server 12 raises the fans hint and then stores 12, so
		// an identical next response raises nothing.
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();

		// 判断是否有新的粉丝
		if (userData.followerNum > userInfo.getFansNum()) {
			Logger.d(TAG, "show fans red point");
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
				@Override
				public void call() {
					observer.onMessageReceived("fans");
				}
			});
		}

		// 判断是否有新的“关注”
		if (userData.followingNum > userInfo.getFollowNum()) {
			Logger.d(TAG, "show follow red point");
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
				@Override
				public void call() {
					observer.onMessageReceived("follow");
				}
			});
		}

		//如果具有上传资质则获取已经收藏的视频信息
		if (isShowHint && userData.uploadEnable == 1) {
			Logger.d(TAG, "具有上传资质，获取已经收藏的铃声列表");
			fetchVideoFavorites();
		}

		if (!StringUtils.isEmpty(userData.phone)) {
			//得到用户的手机信息，本地保存
			userInfo.setBindedPhoneNum(userData.phone);
		}
		//得到用户的昵称
		userInfo.setUserName(userData.userName);
		//得到用户的头像
		userInfo.setHeadPic(userData.headUrl);

		userInfo.setFollowNum(userData.followingNum);

		userInfo.setFansNum(userData.followerNum);

		userInfo.setFollowings(userData.followings);

		userInfo.setIsSuperuser(userData.isSuperUser);

		userInfo.setDDid(userData.ddid);

		userInfo.setUploadEnable(userData.uploadEnable);

		userInfo.setDDid(userData.ddid);

		userInfo.setLevel(userData.level);

		userInfo.setVerify(userData.verify);

		//保存新请求的用户信息到本地
		ModuleManager.getUserInfoManager().setUserInfo(userInfo);
	}

	private void loadMineSheets(@NonNull List<MideRexInfo> list) {
		// mineSheets is rebuilt from scratch, but allSheets is only added to and never cleared
		// here. New room sheets are gathered first and inserted as one block at the head, which
		// keeps their incoming order. Example: allSheets [F1] and a list [M1, M2] gives [M1, M2,
		// F1].
		mineSheets.clear();
		List<MideRexInfo> allList = new ArrayList<>();
		for (MideRexInfo info : list) {
			if (TextUtils.isEmpty(info.getRoomId())) {
				mineSheets.add(info);
			} else {
				if (sheetIds.contains(info.getSheetId())) {
					continue;
				}
				sheetIds.add(info.getSheetId());
				allList.add(info);
			}
		}
		allSheets.addAll(0, allList);
	}

	private void loadFavoriteSheets(@NonNull List<MideRexInfo> list) {
		// Counterpart for favorites: new room sheets are appended at the tail, and an id already
		// present from either source is skipped.
		favoriteSheets.clear();
		List<MideRexInfo> allList = new ArrayList<>();
		for (MideRexInfo info : list) {
			if (TextUtils.isEmpty(info.getRoomId())) {
				favoriteSheets.add(info);
			} else {
				if (sheetIds.contains(info.getSheetId())) {
					continue;
				}
				sheetIds.add(info.getSheetId());
				allList.add(info);
			}
		}
		allSheets.addAll(allList);
	}

	private void loadCachedSheets() {
		List<MideRexInfo> list = ModuleManager.getMideRexListManager().getMySheets();
		// Favorites load first, so a room sheet found in both cached lists stays at its favorite
		// position; the mine load then skips its id.
		loadFavoriteSheets(ModuleManager.getMideRexListManager().getFavoriteSheets());
		loadMineSheets(list);
		sheetAdapter.notifyDataSetChanged();
	}

	private void fetchFeeds() {
		// Asks for up to 25 feed items starting at the stored newest time, which is empty when
		// nothing was saved, and sends te empty. The flag is cleared on both outcomes.
		feedsLoading = true;

		final Context context = RingDDApp.getAppContext();
		String lastRefreshTimes = PrefsUtils.getStringPrefOrDefault(context, "concern_feeds_newest_time", "");
		String extraInfo = "&pagesize=25&tb=" + lastRefreshTimes + "&te=";

		HttpClient2.requestWithUserCallback(
				"getfeeds",
				extraInfo,
				new HttpClient2.StringResultCallback() {
					@Override
					public void onFailure(String e, String msg) {
						feedsLoading = false;
					}

					@Override
					public void onSuccess(String response) {
						feedsLoading = false;
						if (StringUtils.isEmpty(response)) {
							Logger.d(TAG, "RingList: httpGetRingList Failed!");
						} else {
							ListContent<MessageData> contentlist =
									UserDataParser.parseFeeds(new ByteArrayInputStream(response.getBytes()));
							if (contentlist == null) {
								return;
							} else {
								//有新的消息，显示小球
								if (contentlist.data.size() > 0) {
									ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
										@Override
										public void call() {
											observer.onMessageReceived("message");
										}
									});
									return;
								} else {
									if (contentlist.hasLetters) {
										//有新的私信，显示私信小球
										ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
											@Override
											public void call() {
												observer.onMessageReceived("private_letter");
											}
										});
									}
								}
							}

						}
					}
				}
		);
	}

	private void fetchVideoFavorites() {
		// requestWithUser blocks, so it runs off the main thread. Ids are only added here, never
		// cleared.
		ThreadUtils.runInBackground(() -> {
			// Requests the first page of at most 200 entries for the current uid; later pages are
			// not fetched.
			String ids = HttpClient2.requestWithUser("getvideofavorite",
					"&tuid=" + ModuleManager.getUserInfoManager().getUid() + "&page=" + "0" + "&pagesize=" + "200");
			if (!StringUtils.isEmpty(ids)) {
				ListContent<RingData> contentlist = UserDataParser.parseRingList(new ByteArrayInputStream(ids.getBytes()));
				if (contentlist != null && contentlist.data != null && contentlist.data.size() > 0) {
					for (RingData data : contentlist.data) {
						ModuleManager.getUserInfoManager().getUserInfo().addVideoFavorite(data.rid);
					}
				}
			}
		});
	}

	private void dismissProgressDialog() {
		// Does nothing when no dialog was ever created or it is already hidden; cancel keeps the
		// instance for showProgressDialog to reuse.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	private void fetchUserInfo(String uid, boolean syncUserInfoFlag, boolean isShowHint) {
		// With syncUserInfoFlag, the stored name and avatar URL are url-encoded and sent along
		// with the uid. Both outcomes stop the spinner and clear userInfoLoading, and a parse
		// failure leaves UserInfo unchanged. isShowHint gates the success toast and, inside
		// updateUserInfo, the video-favorite fetch.
		userInfoLoading = true;

		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		StringBuilder extra = new StringBuilder();
		extra.append("&tuid=").append(uid);
		if (syncUserInfoFlag) {
			extra.append("&username=")
					.append(HttpClient2.urlEncode(userInfo.getUserName()))
					.append("&headurl=")
					.append(HttpClient2.urlEncode(userInfo.getHeadPic()));
		}

		HttpClient2.requestWithUserCallback(
				"getuserinfo",
				extra.toString(),
				new HttpClient2.StringResultCallback() {
					@Override
					public void onFailure(String e, String msg) {
						if (refreshLayout != null) {
							refreshLayout.setRefreshing(false);
						}
						userInfoLoading = false;
						Logger.d(TAG, "user 信息获取失败");
					}

					@Override
					public void onSuccess(String response) {
						Logger.d(TAG, "userinfo:" + response);
						if (refreshLayout != null) {
							refreshLayout.setRefreshing(false);
						}

						UserData userData = UserDataParser.parseUserData(response);
						if (userData != null) {
							updateUserInfo(isShowHint, userData);
							if (isShowHint) {
								ToastUtils.show("刷新成功!");
							}
						} else {
							Logger.d(TAG, "user 解析失败");
						}
						userInfoLoading = false;
					}
				});
	}

	private void initListeners() {
		findView(R.id.settingButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingDDApp.getAppContext(), SettingActivity.class);
				startActivity(intent);
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Logger.d(TAG, "onRefresh");

				// A refresh runs only for a logged-in user with neither request in flight.
				// Otherwise the spinner is stopped here at once, because no request callback will
				// stop it. A started refresh has its spinner stopped by fetchUserInfo's callbacks.
				if (ModuleManager.getUserInfoManager().isLoggedIn()) {
					Logger.d(TAG, "user is login");
					if (!userInfoLoading && !feedsLoading) {
						Logger.d("getUserInfo", "MyRingtoneFrag, onRefresh");
						fetchUserInfo(ModuleManager.getUserInfoManager().getUid(), true, true);
						fetchFeeds();
						ModuleManager.getMideRexListManager().refresh();
					} else {
						refreshLayout.setRefreshing(false);
						Logger.d(TAG, "isRefreshing: true");
					}
				} else {
					Logger.d(TAG, "onrefresh, plesae login");
					refreshLayout.setRefreshing(false);
					ToastUtils.show("请先登录!");
				}
			}
		});

		sheetAdapter.setListener(new MineAdapter.MineSheetListener() {
			@Override
			public void onSheetClick(String sheetType, @NonNull MideRexInfo sheet) {
				Context context = getContext();
				if (context == null) {
					return;
				}

				// Plain sheets open in the sheet viewer, with any type but mine opened as
				// favorite; room sheets open the chat screen.
				if (TextUtils.isEmpty(sheet.getRoomId())) {
					String type = "mine".equals(sheetType) ? "mine" : "favorite";
					SheetLauncher.openSheet(context, type, sheet);
					UserActionLog.logClickSheet(sheet.getSheetId(), type, "");
				} else {
					RingChatV2Activity.start(context, sheet);
				}
			}

			@Override
			public void onCreateSheet() {
				if (ModuleManager.getUserInfoManager().isLoggedIn()) {
					FragmentActivity activity = getActivity();
					if (activity != null) {
						// The creator dialog is built once and reused; its callbacks show the
						// progress dialog on start and hide it on success or error. Logged-out
						// users are sent to login instead.
						if (createSheetDialog == null) {
							createSheetDialog = new SheetCreator().setListener(new SheetCreator.SheetCreateListener() {
								@Override
								public void onStart() {
									showProgressDialog();
								}

								@Override
								public void onSuccess(@NonNull MideRexInfo sheetInfo) {
									dismissProgressDialog();
								}

								@Override
								public void onError(String msg) {
									dismissProgressDialog();
									ToastUtils.show(msg);
								}

								@Override
								public void onCancel() {
								}
							});
						}
						createSheetDialog.show(activity);
					}
				} else {
					Context context = getContext();
					if (context != null) {
						Intent intent = new Intent(context, UserLoginActivity.class);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onFavoriteRingsClick() {
				Intent intent = new Intent(getContext(), RingListActivity.class);
				intent.putExtra("list_id", "user_favorite");
				intent.putExtra("title", "我收藏的铃声");
				startActivity(intent);
			}

			@Override
			public void onEditSheets(String sheetType) {
				ArrayList<MideRexInfo> curSheets;
				// Any type other than mine or favorite maps to allSheets; the manager opens only
				// for a logged-in user when the chosen list has entries.
				if ("mine".equals(sheetType)) {
					curSheets = mineSheets;
				} else if ("favorite".equals(sheetType)) {
					curSheets = favoriteSheets;
				} else {
					curSheets = allSheets;
				}
				if (ModuleManager.getUserInfoManager().isLoggedIn() && !curSheets.isEmpty()) {
					Context context = getContext();
					if (context != null) {
						SheetListManagerActivity.start(context, sheetType, curSheets);
					}
				}
			}
		});
	}

	private void showProgressDialog() {
		// Created on first use with the creation message, then shown again on later calls.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getContext(), "", "创建中，请稍候");
		} else {
			progressDialog.show();
		}
	}

	@Override
	protected void loadData() {
		// For a logged-in user this checks feeds and fills the lists from the cached sheets; the
		// user-info fetch is started in getLayoutId instead.
		if (ModuleManager.getUserInfoManager().getUserInfo().isLogin()) {
			Logger.d(TAG, "user is login, get userinfo");
			Logger.d("getUserInfo", "MyRingtoneFrag, on CreateView");
			fetchFeeds();
			loadCachedSheets();
		}
	}

	@Override
	protected int getLayoutId() {
		// Besides returning the layout, this starts both fetches for a logged-in user. isShowHint
		// is false, so no toast appears and updateUserInfo does not repeat the video-favorite
		// fetch started here.
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		if (userInfo != null && userInfo.isLogin()) {
			fetchVideoFavorites();
			fetchUserInfo(userInfo.getUid(), true, false);
		}
		return R.layout.fragment_mine_new;
	}

	@Override
	protected void initViews() {
		RecyclerView recyclerView = (RecyclerView) findView(R.id.mineList);
		refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
		// The adapter gets the fragment's own list objects, so observer changes show after a
		// notify without any copying.
		sheetAdapter = new MineAdapter(getContext(), favoriteSheets, mineSheets, allSheets);
		recyclerView.setAdapter(sheetAdapter);
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		initListeners();

		ObserverCenter.getInstance().register(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public void onDestroyView() {
		// Mirrors the three registrations in initViews before super runs, and releases the creator
		// dialog only if one was built.
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listDataObserver);

		if (createSheetDialog != null) {
			createSheetDialog.release();
		}
		super.onDestroyView();
	}
}
