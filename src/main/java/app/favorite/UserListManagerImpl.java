package app.favorite;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;

import com.soldaren.util.DirManager;

import app.core.base.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 用户列表模块：创建并初始化“我喜欢”、收藏、下载、播放历史和制作视频列表，按模块 key 把调用转给对应的列表。
 * 模块 key（如 "favorite_ring_list"）与列表自己的 listId（如 "user_favorite"）不同，只认模块 key。
 */
public class UserListManagerImpl implements RingListRepository {
	private static final String TAG = "UserListManagerImpl";

	private FavoriteRingList favoriteList;
	private CollectRingList collectList;
	private DownloadRingList downloadList;
	private PlayHistoryRingList historyList;
	private MakeVideoList makeVideoList;
	private MakeVideoList makeRingList;

	@Override
	public void init() {
		Logger.i(TAG, "init user lists");
		favoriteList = new FavoriteRingList();
		favoriteList.registerObservers();
		favoriteList.initFavorites();

		historyList = new PlayHistoryRingList();
		historyList.initialize();
		historyList.registerObservers();

		collectList = new CollectRingList();
		collectList.loadAsync();

		downloadList = new DownloadRingList();
		downloadList.registerPermissionObserver();
		downloadList.loadAsync();

		makeVideoList = new MakeVideoList();
		makeVideoList.registerPermissionListener();
		makeVideoList.initData();

		makeRingList = new MakeVideoList(DirManager.MAKERINGXML_FILE_ID, "make_ring");
		makeRingList.registerPermissionListener();
		makeRingList.initData();
	}

	/**
	 * DownloadRingList 和 MakeVideoList 没有注销方法，它们的权限监听在释放后仍然留在 ObserverCenter 里。
	 */
	@Override
	public void release() {
		Logger.i(TAG, "release user lists");
		favoriteList.unregisterObservers();
		historyList.unregisterObservers();
		collectList.release();
	}

	@Override
	public DDList getDefaultList() {
		return favoriteList;
	}

	@Override
	public DDList getListById(String listId) {
		if (FAVORITE_RING_LIST.equals(listId)) {
			return favoriteList;
		} else if (COLLECT_RING_LIST.equals(listId)) {
			return collectList;
		} else if (DOWNLOAD_RING_LIST.equals(listId)) {
			return downloadList;
		} else if (PLAY_HISTORY_RING_LIST.equals(listId)) {
			return historyList;
		} else if (MAKE_VIDEO_LIST.equals(listId)) {
			return makeVideoList;
		} else if (MAKE_RING_LIST.equals(listId)) {
			return makeRingList;
		}
		Logger.e(TAG, "no user list for key:" + listId);
		return null;
	}

	/**
	 * 所有列表都读完本地数据后才算准备好。
	 */
	@Override
	public boolean isReady() {
		return favoriteList.isLoaded() && collectList.isLoaded() && downloadList.isLoaded()
				&& historyList.isReady() && makeVideoList.isDataReady() && makeRingList.isDataReady();
	}

	@Override
	public boolean isLoading() {
		return !isReady();
	}

	@Override
	public boolean removeAtIndex(int index) {
		return removeRingAt(FAVORITE_RING_LIST, index);
	}

	/**
	 * index 是界面上的位置，即 get(index) 的位置。我喜欢、下载和播放历史的 get() 按从新到旧读，
	 * 它们的删除方法却按存储顺序计数，所以这里先换算成存储位置。
	 */
	@Override
	public boolean removeRingAt(String listId, int index) {
		if (FAVORITE_RING_LIST.equals(listId)) {
			return favoriteList.removeAt(toStoredIndex(favoriteList, index));
		} else if (COLLECT_RING_LIST.equals(listId)) {
			return collectList.removeAt(index);
		} else if (DOWNLOAD_RING_LIST.equals(listId)) {
			return downloadList.removeAt(toStoredIndex(downloadList, index));
		} else if (PLAY_HISTORY_RING_LIST.equals(listId)) {
			return historyList.removeAt(toStoredIndex(historyList, index));
		} else if (MAKE_VIDEO_LIST.equals(listId)) {
			return makeVideoList.removeRingAt(index);
		} else if (MAKE_RING_LIST.equals(listId)) {
			return makeRingList.removeRingAt(index);
		}
		return false;
	}

	@Override
	public boolean removeRingsAt(String listId, Collection<Integer> indexes) {
		if (FAVORITE_RING_LIST.equals(listId)) {
			return favoriteList.removeIndices(toStoredIndexes(favoriteList, indexes));
		} else if (COLLECT_RING_LIST.equals(listId)) {
			return collectList.removeAtIndexes(indexes);
		} else if (DOWNLOAD_RING_LIST.equals(listId)) {
			return downloadList.removeAtIndexes(toStoredIndexes(downloadList, indexes));
		} else if (PLAY_HISTORY_RING_LIST.equals(listId)) {
			return historyList.removeAtIndices(toStoredIndexes(historyList, indexes));
		} else if (MAKE_VIDEO_LIST.equals(listId)) {
			return makeVideoList.removeRings(indexes);
		} else if (MAKE_RING_LIST.equals(listId)) {
			return makeRingList.removeRings(indexes);
		}
		return false;
	}

	@Override
	public boolean removeRingsByIndexes(Collection<Integer> indexes) {
		return removeRingsAt(FAVORITE_RING_LIST, indexes);
	}

	/**
	 * 用户列表是固定的，不能删除。
	 */
	@Override
	public boolean deleteRingList(String listId) {
		return false;
	}

	/**
	 * 用户列表是固定的，不能改名。
	 */
	@Override
	public boolean renameRingList(String listId, String name) {
		return false;
	}

	@Override
	public boolean removeRingFromList(RingData rd, String listId) {
		if (FAVORITE_RING_LIST.equals(listId)) {
			return favoriteList.removeRing(rd);
		} else if (DOWNLOAD_RING_LIST.equals(listId)) {
			return downloadList.removeRing(rd);
		} else if (PLAY_HISTORY_RING_LIST.equals(listId)) {
			return historyList.removeRing(rd);
		} else if (MAKE_VIDEO_LIST.equals(listId)) {
			return makeVideoList.removeRingData(rd);
		}
		return false;
	}

	@Override
	public boolean addRingToList(RingData ringData, String listId) {
		if (FAVORITE_RING_LIST.equals(listId)) {
			return favoriteList.appendRing(ringData);
		} else if (DOWNLOAD_RING_LIST.equals(listId)) {
			return downloadList.addRing(ringData);
		} else if (PLAY_HISTORY_RING_LIST.equals(listId)) {
			return historyList.addPlayedRing(ringData);
		} else if (MAKE_VIDEO_LIST.equals(listId) && ringData instanceof MakeRingData) {
			return makeVideoList.addRing((MakeRingData) ringData);
		} else if (MAKE_RING_LIST.equals(listId) && ringData instanceof MakeRingData) {
			return makeRingList.addRing((MakeRingData) ringData);
		}
		Logger.e(TAG, "can not add ring to list:" + listId);
		return false;
	}

	/**
	 * 依次在我喜欢、下载和播放历史里按 rid 查找。
	 */
	@Override
	public RingData findRingById(String ringId) {
		RingData ring = favoriteList.findRing(ringId);
		if (ring == null) {
			ring = downloadList.findByRid(ringId);
		}
		if (ring == null) {
			ring = historyList.findByRid(ringId);
		}
		return ring;
	}

	/**
	 * listId 的列表里有没有 rid 为 ringId 的铃声；没有这个列表时为 false。
	 */
	@Override
	public boolean containsInList(String ringId, String listId) {
		if (FAVORITE_RING_LIST.equals(listId)) {
			return favoriteList.containsRid(ringId);
		}
		DDList list = getListById(listId);
		if (list == null) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			if (item instanceof RingData && ringId.equals(((RingData) item).rid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 用户列表只能逐条增删，不支持整体替换。
	 */
	@Override
	public boolean setRings(String listId, List<RingData> rings) {
		return false;
	}

	@Override
	public boolean insertRing(String listId, RingData ringData) {
		return addRingToList(ringData, listId);
	}

	@Override
	public boolean addCollectData(CollectData collectData) {
		return collectList.addCollect(collectData);
	}

	@Override
	public boolean removeCollect(CollectData collectData) {
		return collectList.removeCollect(collectData);
	}

	@Override
	public boolean removeCollectsList(List<CollectData> collectDatas) {
		return collectList.removeCollects(collectDatas);
	}

	// 把 get() 的位置（从新到旧）换算成存储顺序中的位置
	private static int toStoredIndex(DDList list, int index) {
		return list.size() - 1 - index;
	}

	private static List<Integer> toStoredIndexes(DDList list, Collection<Integer> indexes) {
		if (indexes == null) {
			return null;
		}
		List<Integer> stored = new ArrayList<>();
		for (Integer index : indexes) {
			stored.add(toStoredIndex(list, index));
		}
		return stored;
	}
}
