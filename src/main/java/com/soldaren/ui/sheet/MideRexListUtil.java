/*
 * Static helpers for a user's ring sheets. Each server operation builds a JSON body, usually
 * starting with the logged-in uid, logs it and posts it asynchronously through HttpClient2.
 * Replies go either to a dedicated callback class (add, remove, delete, hide) that updates the
 * list manager and notifies ObserverCenter, or to an inline callback that calls the caller's
 * listener. List loads first check login, can answer from per-type, per-uid cache files that count
 * as fresh for five minutes, and write fresh server lists back to those files. The notify methods
 * only broadcast sheet-list changes to SheetListener observers.
 */
package com.soldaren.ui.sheet;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexDetail;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.SheetListContent;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.UserDataParser;

import app.module.ModuleManager;
import app.listener.SheetListener;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 铃单列表相关的工具类：加载、缓存、删除、编辑、收藏、屏蔽铃单，以及向铃单中添加或删除铃声<br/>
 */
public class MideRexListUtil {
	/**
	 * Log tag; the separate callback classes log under the same literal string.
	 */
	private static final String TAG = "MideRexListUtil";
	private static final String CACHE_PREFIX = "ring_sheet_list_";

	/**
	 * Not instantiable; every member is static or a nested interface.
	 */
	private MideRexListUtil() {
	}

	/**
	 * 删除指定的铃声列表
	 *
	 * @param sheetType 目前只有两个值：mine 和 favorite
	 * @param roomId    房间号
	 * @param sheets    铃声列表
	 */
	public static void deleteSheets(String sheetType, String roomId, final @NonNull List<MideRexInfo> sheets) {
		// An empty list sends nothing, so neither the manager nor any observer hears back.
		if (sheets.isEmpty()) {
			return;
		}

		JSONObject param = new JSONObject();
		try {
			param.put("uid", ModuleManager.getUserInfoManager().getUid());
			param.put("sheetType", sheetType);
			// roomId is left out when null or empty, which is always the case when called through
			// deleteSheetsByType.
			if (!TextUtils.isEmpty(roomId)) {
				param.put("roomId", roomId);
			}

			JSONArray sheetIdArray = new JSONArray();
			for (MideRexInfo info : sheets) {
				sheetIdArray.put(info.getSheetId());
			}

			param.put("sheetIds", sheetIdArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.log(TAG, "deleteRingSheets: request body - " + param);
		// The same list goes to DeleteSheetCallback, which removes it from the manager on success.
		HttpClient2.postAsyncInternal("deleteRingSheets", "", param, new DeleteSheetCallback(sheetType, sheets), true);
	}

	/**
	 * 删除指定类型的铃单列表
	 *
	 * @param sheetType 对应的是哪个列表(mine favorite)
	 * @param sheets    铃声列表
	 */
	public static void deleteSheetsByType(String sheetType, @NonNull List<MideRexInfo> sheets) {
		deleteSheets(sheetType, null, sheets);
	}

	/**
	 * 收藏铃单
	 *
	 * @param sheetInfo 铃单信息
	 */
	public static void addUserFavoriteSheet(@NonNull final MideRexInfo sheetInfo, final String from) {
		JSONObject param = new JSONObject();
		try {
			param.put("uid", ModuleManager.getUserInfoManager().getUid());
			param.put("sheetId", sheetInfo.getSheetId());
			param.put("roomId", sheetInfo.getRoomId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.log(TAG, "addUserFavoriteSheet: request body = " + param);
		HttpClient2.postAsyncInternal("favMideRex", "", param, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
				Logger.log(TAG, "addUserFavoriteSheet: response = " + result);

				try {
					JSONObject res = new JSONObject(result);
					if (res.optInt("resCode", -1) == 0) {
						// The favourite count is raised locally only after resCode 0, and then the
						// sheet joins the manager's favourites.
						sheetInfo.setFavCount(sheetInfo.getFavCount() + 1);
						ModuleManager.getMideRexListManager().addFavoriteSheet(sheetInfo);
						UserActionLog.logFavoriteSheet(sheetInfo.getSheetId(), from, "");
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Reached on a non-zero resCode or an unparsable reply; neither failure path shows
				// a toast.
				notifyFavoriteFailed();
			}

			@Override
			public void onFailure(String errCode, String errMsg) {
				notifyFavoriteFailed();
			}

			private void notifyFavoriteFailed() {
				//收藏失败，需要刷新列表
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST,
						new ObserverCenter.ObserverCallback<SheetListener>() {
							@Override
							public void call() {
								// Observers are told to reload the favourite list and are given
								// null rather than data.
								observer.onSheetsLoaded("favorite", null);
							}
						});
			}

		}, true);
	}

	/**
	 * 屏蔽铃单
	 *
	 * @param sheetInfo 铃单信息
	 */
	public static void hideSheet(final @NonNull MideRexInfo sheetInfo) {
		// The sheet id is passed as a query-style string instead of a JSON body like the other
		// requests, and HideSheetCallback compares the reply as plain text.
		HttpClient2.requestWithUserCallback("hideringsheet", "&sheetId=" + sheetInfo.getSheetId(), new HideSheetCallback(sheetInfo));
	}

	/**
	 * 编辑铃单相关信息
	 *
	 * @param sheetInfo 铃单信息
	 */
	public static void editSheetInfo(String sheetTitle, String desc, String coverImgPath, List<Long> tags, final MideRexInfo sheetInfo,
									 final SheetEditCallback callback) {
		// Editing passes no background image and orderMode 0, so every edit sends orderMode 0 and
		// no roomImg.
		uploadAndSaveSheetInfo(sheetTitle, desc, coverImgPath, null, 0, tags, sheetInfo, callback);
	}

	/**
	 * 缓存铃单信息
	 *
	 * @param listType 列表的类型， "mine" 和 "favorite"
	 * @param uid      用户的id
	 * @param list     需要缓存的铃单信息的列表
	 */
	public static void saveSheetListCache(String listType, String uid, List<MideRexInfo> list) {

		// Writes the list to the file for this type and uid, as named by cacheFileName.
		String fileName = cacheFileName(listType, uid);
		SheetCache cache = new SheetCache();
		cache.setFileName(fileName);
		cache.saveList(list);
	}

	/**
	 * 缓存用户的列表
	 *
	 * @param listType 列表的类型
	 * @param infoList 列表的内容
	 */
	public static void cacheUserSheetList(String listType, List<MideRexInfo> infoList) {

		// Writes under whichever uid is logged in at call time.
		saveSheetListCache(listType, ModuleManager.getUserInfoManager().getUid(), infoList);
	}

	public static void addRingsToSheet(final List<RingData> rings, final MideRexInfo sheetInfo, String fromPage) {
		// Non-quiet add, so toasts are shown and order 0 is sent.
		addRingsToSheetQuiet(rings, sheetInfo, fromPage, false);
	}

	public static void addRingsToSheetQuiet(final List<RingData> rings, final MideRexInfo sheetInfo, String fromPage,
											boolean quiet) {
		// A null rid and a seekTime of -1 keep both rid and seekTime out of the request.
		postAddRingsToSheet(rings, sheetInfo, fromPage, quiet, null, -1);
	}

	public static void postAddRingsToSheet(final List<RingData> rings, final MideRexInfo sheetInfo, String fromPage,
											boolean quiet, String insertBeforeRid, int seekTime) {
		// Null or empty input returns without a request or any notification.
		if (rings == null || rings.isEmpty() || sheetInfo == null) {
			return;
		}

		JSONObject param = new JSONObject();
		try {
			param.put("uid", ModuleManager.getUserInfoManager().getUid());

			JSONArray ridArrayJson = new JSONArray();
			for (RingData ringData : rings) {
				// Rings with an empty rid are skipped here, but AddRingCallback still logs every
				// ring in the list.
				if (TextUtils.isEmpty(ringData.rid))
					continue;
				// Each non-empty rid must be a decimal number; otherwise Long.parseLong throws
				// NumberFormatException, which the JSONException catch does not handle.
				ridArrayJson.put(Long.parseLong(ringData.rid));
			}
			param.put("rids", ridArrayJson);

			param.put("roomId", sheetInfo.getRoomId());
			// The quiet flag also sets order: 1 when quiet, 0 otherwise.
			param.put("order", quiet ? 1 : 0);
			param.put("sheetId", sheetInfo.getSheetId());
			// A seekTime of 0 is sent; any negative value is left out.
			if (seekTime >= 0) {
				param.put("seekTime", seekTime);
			}
			if (!TextUtils.isEmpty(insertBeforeRid)) {
				// rid names the ring to insert before and is sent only when given.
				param.put("rid", insertBeforeRid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.log(TAG, "addRingsToSheets: post body " + param.toString());
		HttpClient2.postAsyncInternal("mideRexAddRing", "", param,
				new AddRingCallback(quiet, sheetInfo, rings, fromPage), true);
	}

	/**
	 * 将指定的铃声从列表中删除
	 *
	 * @param ringData  铃声
	 * @param sheetInfo 包含铃声的列表
	 */
	public static void removeRingFromSheet(@NonNull RingData ringData, @NonNull MideRexInfo sheetInfo) {
		// Wraps the ring so single and batch removal share one request path.
		List<RingData> ringList = new ArrayList<>(1);
		ringList.add(ringData);
		removeRingsFromSheet(ringList, sheetInfo);
	}

	public static void removeRingsFromSheet(@NonNull List<RingData> ringList, @NonNull MideRexInfo sheetInfo) {
		JSONObject param = new JSONObject();
		try {
			JSONArray ridArray = new JSONArray();
			for (RingData ringData : ringList) {
				// Unlike postAddRingsToSheet, rids are sent as the strings themselves, not parsed
				// to numbers.
				ridArray.put(ringData.rid);
			}

			param.put("uid", ModuleManager.getUserInfoManager().getUid())
					.put("sheetId", sheetInfo.getSheetId())
					.put("rids", ridArray)
					.put("roomId", sheetInfo.getRoomId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.log(TAG, "removeRingFromSheet: request body = " + param.toString());
		// RemoveRingCallback ignores failures, so a failed removal leaves the UI unchanged.
		HttpClient2.postAsyncInternal("delRingFromSheet", "", param,
				new RemoveRingCallback(sheetInfo, ringList), true);
	}


	/**
	 * 上传铃单封面，并保存铃单信息
	 */
	public static void uploadAndSaveSheetInfo(final String title, final String des, final String sheetCoverImg,
											  final String roomBackgroundImg, final int orderMode,
											  final List<Long> tags, final MideRexInfo sheet, final SheetEditCallback cb) {

		// Runs on a ThreadUtils worker because the task uploads files and makes a blocking
		// request; results come back through the main handler.
		ThreadUtils.execute(new SaveSheetInfoTask(sheetCoverImg, roomBackgroundImg, des, tags, sheet, title, orderMode, cb));
	}

	/**
	 * 获取我的铃单列表
	 *
	 * @param forceRefresh true 直接从服务器获取数据；false 若缓存数据不超过5分钟，则使用缓存
	 * @param callback     请求结果的监听者
	 */
	public static void loadMySheetList(boolean forceRefresh, SheetListCallback callback) {
		// 方法执行时刻，用户还需要处于登录状态
		if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
			// When the user is not logged in, the callback gets onError at once and nothing is
			// requested.
			if (callback != null) {
				callback.onError("用户未登录");
			}
			return;
		}

		// The cache is always enabled here, so forceRefresh alone decides whether it is read.
		loadSheetListByType("mine", ModuleManager.getUserInfoManager().getUid(), true, forceRefresh, callback);
	}

	/**
	 * 获取我收藏的铃单列表
	 *
	 * @param forceRefresh true 直接从服务器获取数据；false 若缓存数据不超过5分钟，则使用缓存
	 * @param callback     请求结果的监听者
	 */
	public static void loadFavoriteSheetList(boolean forceRefresh, SheetListCallback callback) {

		if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
			if (callback != null) {
				callback.onError("用户未登录");
			}
			return;
		}

		loadSheetListByType("favorite", ModuleManager.getUserInfoManager().getUid(), true, forceRefresh, callback);
	}


	/**
	 * 获取当前用户所有的铃单列表
	 * @param forceRefresh true 直接从服务器获取数据
	 *                     false 读取缓存的数据，若缓存数据不超过5分钟，则不再从服务器获取新数据
	 * @param callback     数据返回的回调监听类
	 */
	public static void loadUserSheetList(boolean forceRefresh, SheetListCallback callback) {
		if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
			if (callback != null) {
				callback.onError("用户未登录");
			}
			return;
		}

		// Fetches mine and favorite together, using both cache files.
		loadSheetList(ModuleManager.getUserInfoManager().getUid(), true, forceRefresh, callback);
	}



	/**
	 *
	 * @param sheetId   铃单id
	 * @param type      请求的类型
	 */
	public static void getSheetDetailOfType(long sheetId, final int type, final SheetDetailCallback callback) {
		// Never bypasses the server-side cache.
		requestSheetDetail(sheetId, type, false, callback);
	}

	/**
	 * 获取铃单详细信息
	 *
	 * @param sheetId  铃单id
	 */
	public static void getSheetDetail(long sheetId, SheetDetailCallback callback) {
		getSheetDetailNoCache(sheetId, false, callback);
	}

	/**
	 * 获取铃单详细信息
	 *
	 * @param sheetId  铃单id
	 * @param noCache  获取数据时是否要使用缓存，true； 不使用缓存。
	 *                 false; 使用缓存。
	 */
	public static void getSheetDetailNoCache(long sheetId, boolean noCache, SheetDetailCallback callback) {
		// Always asks for type 0.
		requestSheetDetail(sheetId, 0, noCache, callback);
	}

	public static void requestSheetDetail(long sheetId, final int type, final boolean noCache, final SheetDetailCallback callback) {
		JSONObject param = new JSONObject();
		try {
			// noCache becomes the numeric flag nocache, set to 1 or 0.
			param.put("sheetId", sheetId).put("nocache", noCache ? 1 : 0).put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.log(TAG, "getMideRexDetail: request param = " + param.toString());
		HttpClient2.postAsyncInternal("getMideRexDetail", "", param, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
				Logger.log(TAG, "getMideRexDetail: success res = " + result);
				// A null parse result and a network failure reach the callback as the same error
				// message.
				MideRexDetail detail = UserDataParser.parseSheetDetail(result);
				if (detail != null) {
					if (callback != null) {
						callback.onDetailLoaded(detail);
					}
				} else if (callback != null) {
					callback.onError("详情获取失败");
				}
			}

			@Override
			public void onFailure(String errCode, String errMsg) {
				if (callback != null) {
					callback.onError("详情获取失败");
				}
			}
		}, true);
	}

	private static String cacheFileName(String type, String uid) {
		// Example: type favorite and uid 42 give ring_sheet_list_favorite_42.tmp.
		return CACHE_PREFIX + type + "_" + uid + ".tmp";
	}

	/**
	 * 从服务器或者本地获取铃单列表
	 *
	 * @param uid          用户的id
	 * @param cacheEnabled 是否启用铃单列表缓存
	 * @param forceRefresh true 直接从服务器获取数据
	 *                     false 读取缓存的数据，若缓存数据不超过5分钟，则不再从服务器获取新数据
	 * @param callback     数据返回的回调监听类
     */
	public static void loadSheetList(final String uid, final boolean cacheEnabled, boolean forceRefresh,
									 final SheetListCallback callback) {
		// The cache is read only when it is enabled and the load is not forced; otherwise the
		// server is asked directly.
		if (cacheEnabled && !forceRefresh) {
			String fileName = cacheFileName("mine", uid);
			final SheetCache cache = new SheetCache();
			cache.setFileName(fileName);
			final Date lastModifyDate = cache.getLastModified();
			List<MideRexInfo> mine = null;
			// Fresh means modified less than 300000 ms (5 minutes) ago: a file written 240000 ms
			// ago is used, but one written 300000 ms ago is not.
			if (lastModifyDate != null && System.currentTimeMillis() - lastModifyDate.getTime() < 300000) {
				mine = cache.getList();
			}

			fileName = cacheFileName("favorite", uid);
			final SheetCache favCache = new SheetCache();
			favCache.setFileName(fileName);
			final Date favLastModified = favCache.getLastModified();
			List<MideRexInfo> fav = null;
			// Same five-minute window as above, written as 5 * 60 * 1000.
			if (favLastModified != null && System.currentTimeMillis() - favLastModified.getTime() < 5 * 60 * 1000) {
				fav = favCache.getList();
			}

			// Both cached lists must be fresh and non-empty. If either is missing, stale or empty,
			// both lists are fetched from the server.
			if (mine != null && !mine.isEmpty() && fav != null && !fav.isEmpty()) {
				SheetListContent listContent = new SheetListContent();
				listContent.setCreateList(mine);
				listContent.setFavoriteList(fav);
				if (callback != null) {
					callback.onListLoaded(listContent);
				}
				return;
			}
		}

		//获取所有的列表
		JSONObject param = new JSONObject();
		try {
			// sheetType all asks for both lists in one reply, read below from createList and
			// favoriteList.
			param.put("uid", uid).put("sheetType", "all");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.log(TAG, "getMideRexList: request body = " + param.toString());
		HttpClient2.postAsyncInternal("getMideRexList", "", param, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
				Logger.log(TAG, "onSuccess: " + result);

				try {
					JSONObject resJson = new JSONObject(result);

					if (resJson.optInt("resCode", -1) == 0) {

						//获取成功
						ArrayList<MideRexInfo> list = UserDataParser.parseSheetList(resJson.optJSONArray("createList"));
						ArrayList<MideRexInfo> favList = UserDataParser.parseSheetList(resJson.optJSONArray("favoriteList"));
						SheetListContent listContent = new SheetListContent();
						listContent.setCreateList(list);
						listContent.setFavoriteList(favList);

						// The callback runs before the cache files are written.
						if (callback != null) {
							callback.onListLoaded(listContent);
						}

						// Each list goes to its own type file, the same files the cache check
						// above reads.
						if (cacheEnabled) {
							saveSheetListCache("mine", uid, list);
							saveSheetListCache("favorite", uid, favList);
						}

						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Reached on a non-zero resCode or an unparsable reply.
				if (callback != null) {
					callback.onError("获取铃单列表失败");
				}
			}

			@Override
			public void onFailure(String errCode, String errMsg) {
				Logger.log(TAG, "onFailure: " + errMsg);

				if (callback != null) {
					callback.onError("获取铃单列表失败");
				}
			}

		}, true);
	}

	/** 从服务器或者本地获取铃单列表，仅获取指定类型的铃单列表
	 *
	 * @param listType     "mine" 或者是 "favorite"
	 * @param uid          用户的id
	 * @param cacheEnabled 是否启用铃单列表缓存
	 * @param forceRefresh true 直接从服务器获取数据
	 *                     false 读取缓存的数据，若缓存数据不超过5分钟，则不再从服务器获取新数据
	 * @param callback     数据返回的回调监听类
	 */
	public static void loadSheetListByType(final String listType, final String uid, final boolean cacheEnabled,
										   boolean forceRefresh, final SheetListCallback callback) {
		if (cacheEnabled && !forceRefresh) {
			String fileName = cacheFileName(listType, uid);
			final SheetCache cache = new SheetCache();
			cache.setFileName(fileName);
			final Date lastModifyDate = cache.getLastModified();
			// Same five-minute freshness window as loadSheetList.
			if (lastModifyDate != null && System.currentTimeMillis() - lastModifyDate.getTime() < 300000) {
				List<MideRexInfo> cachedList = cache.getList();

				// An empty cached list counts as a miss and falls through to the server.
				if (cachedList != null && !cachedList.isEmpty()) {
					SheetListContent listContent = new SheetListContent();
					// Any listType other than mine fills the favourite slot.
					if ("mine".equals(listType)) {
						listContent.setCreateList(cachedList);
					} else {
						listContent.setFavoriteList(cachedList);
					}
					if (callback != null) {
						callback.onListLoaded(listContent);
					}
					return;
				}
			}
		}

		//获取指定类型的列表
		JSONObject param = new JSONObject();
		try {
			param.put("uid", uid).put("sheetType", listType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.log(TAG, "getMideRexList: request body" + param.toString());
		HttpClient2.postAsyncInternal("getMideRexList", "", param, new HttpClient2.StringResultCallback() {

			@Override
			public void onSuccess(String result) {
				Logger.log(TAG, "onSuccess: " + result);

				try {
					JSONObject resJson = new JSONObject(result);

					// On resCode 0 the array is read from createList for mine and from
					// favoriteList for any other type.
					if (resJson.optInt("resCode", -1) == 0) {
						//获取成功
						ArrayList<MideRexInfo> list = UserDataParser.parseSheetList(resJson.optJSONArray(
								"mine".equals(listType) ? "createList" : "favoriteList"));

						SheetListContent listContent = new SheetListContent();
						if ("mine".equals(listType)) {
							listContent.setCreateList(list);
						} else {
							listContent.setFavoriteList(list);
						}
						if (callback != null) {
							callback.onListLoaded(listContent);
						}

						if (cacheEnabled) {
							// Only this type's cache file is rewritten.
							saveSheetListCache(listType, uid, list);
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (callback != null) {
					callback.onError("获取铃单列表失败");
				}
			}

			@Override
			public void onFailure(String errCode, String errMsg) {
				Logger.log(TAG, "onFailure: " + errMsg);

				if (callback != null) {
					callback.onError("获取铃单列表失败");
				}
			}

		}, true);
	}

	/**
	 * 通知添加了一个铃单
	 *
	 * @param listType 铃单列表的类型。有效值为: mine 和 favorite
	 * @param sheetInfo 铃单信息
	 */
	public static void notifyMySheetAdded(final String listType, final MideRexInfo sheetInfo) {
		// Posted to my-sheet-list observers, which receive the single sheet through onSheetLoaded.
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST,
				new ObserverCenter.ObserverCallback<SheetListener>() {
					@Override
					public void call() {
						observer.onSheetLoaded(listType, sheetInfo);
					}
				});
	}

	/**
	 * 更新一个铃单的显示
	 *
	 * @param listType 铃单列表的类型。值为: "mine" 或者 "favorite"
	 * @param itemToUpdate 铃单信息
	 */
	public static void notifySingleSheetChanged(final String listType, final MideRexInfo itemToUpdate) {
		List<MideRexInfo> list = new ArrayList<>(1);
		list.add(itemToUpdate);
		// A single-sheet change uses the same broadcast as a full list change.
		notifySheetListChanged(listType, list);
	}

	/**
	 * 更新铃单列表的显示
	 *
	 * @param listType 铃单列表的类型。值为: "mine" 或者 "favorite"
	 * @param listToUpdate 需要更新的列表
	 */
	public static void notifySheetListChanged(final String listType, final List<MideRexInfo> listToUpdate) {
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST,
				new ObserverCenter.ObserverCallback<SheetListener>() {
					@Override
					public void call() {
						// Observers get the list through onSheetsLoaded, the same method called
						// with null when favouriting fails.
						observer.onSheetsLoaded(listType, listToUpdate);
					}
				});
	}

	/**
	 * 通知追加的铃单列表
	 *
	 * @param listType  铃单列表的类型。值为: "mine" 或者 "favorite"
	 * @param updateList 追加的铃单列表
	 */
	public static void notifySheetsUpdated(final String listType, final @NonNull List<MideRexInfo> updateList) {
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST,
				new ObserverCenter.ObserverCallback<SheetListener>() {
					@Override
					public void call() {
						// Appended sheets go to onSheetsAppended rather than replacing the list.
						observer.onSheetsAppended(listType, updateList);
					}
				});
	}

	/**
	 * 通知删除了一个铃单
	 *
	 * @param listType   铃单列表的类型。值为: "mine" 或者 "favorite"
	 * @param removedSheet 被删除的铃单
	 */
	public static void notifySingleSheetRemoved(String listType, MideRexInfo removedSheet) {
		List<MideRexInfo> list = new ArrayList<>(1);
		list.add(removedSheet);
		// Wraps the sheet so single and batch removal share one broadcast.
		notifySheetsRemoved(listType, list);
	}

	/**
	 * 通知删除了一个或者多个铃单
	 *
	 * @param listType  铃单列表的类型。值为: "mine" 或者 "favorite"
	 * @param removedSheets 被删除的铃单列表
	 */
	public static void notifySheetsRemoved(final String listType, final List<MideRexInfo> removedSheets) {
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST,
				new ObserverCenter.ObserverCallback<SheetListener>() {
					@Override
					public void call() {
						// Removal is reported through onSheetsRefreshed with the removed sheets;
						// DeleteSheetRefreshTask calls the same method with null.
						observer.onSheetsRefreshed(listType, removedSheets);
					}
				});
	}

	public interface SheetInfoCallback {
		/**
		 * 铃单信息获取失败
		 */
		void onSheetInfoFailed(String failMsg);

		/**
		 * 铃单详细信息获取成功
		 */
		void onSheetInfoLoaded(@NonNull MideRexInfo sheetInfo);
	}

	/**
	 * SaveSheetInfoTask calls these through the main handler.
	 */
	public interface SheetEditCallback {
		/**
		 * 铃单编辑保存失败
		 */
		void onSaveFailed(String failMsg);

		/**
		 * 铃单编辑保存成功
		 */
		void onSaved(@NonNull MideRexInfo sheetInfo);
	}

	/**
	 * requestSheetDetail passes a parsed detail to onDetailLoaded and reports a parse or network
	 * failure to onError; a null callback is allowed.
	 */
	public interface SheetDetailCallback {
		/**
		 * 铃单详细信息获取成功
		 */
		void onDetailLoaded(@NonNull MideRexDetail sheetDetail);

		/**
		 * 铃单信息获取失败
		 */
		void onError(String errMsg);
	}

	/**
	 * The load methods may call these synchronously, before returning, when the user is not logged
	 * in or the cache answers; server replies arrive later through HttpClient2.
	 */
	public interface SheetListCallback {
		/**
		 * 列表获取成功
		 */
		void onListLoaded(@NonNull SheetListContent listContent);

		/**
		 * 列表获取失败
		 */
		void onError(String errMsg);
	}
}
