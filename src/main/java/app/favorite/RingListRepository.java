/*
 * Declares the module contract for the user's ring lists: looking lists up by string id, editing
 * their rings by index or by object, checking membership, and managing collect entries.
 */
package app.favorite;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;

import app.module.Module;

import java.util.Collection;
import java.util.List;

public interface RingListRepository extends Module {
	/**
	 * String ids for the built-in lists, for use as listId in the methods below.
	 */
	String FAVORITE_RING_LIST = "favorite_ring_list"; // 我喜欢的铃声列表
	String MAKE_RING_LIST = "make_ring_list"; // 我制作的铃声列表
	String COLLECT_RING_LIST = "collect_ring_list"; // 我收藏的列表
	String DOWNLOAD_RING_LIST = "download_ring_list"; // 我下载的列表
	String PLAY_HISTORY_RING_LIST = "play_history_ring_list"; // 播放历史列表
	String MAKE_VIDEO_LIST = "make_video_list"; // 我制作的视频列表

	DDList getDefaultList();

	DDList getListById(String listId);

	boolean isReady();
	
	boolean isLoading();

	/**
	 * removeAtIndex and removeRingsByIndexes name no list, unlike removeRingAt and removeRingsAt,
	 * which take the target list's id.
	 */
	boolean removeAtIndex(int index);

	boolean removeRingAt(String listId, int index);

	boolean removeRingsAt(String listId, Collection<Integer> indexes);

	boolean removeRingsByIndexes(Collection<Integer> indexes);

	boolean deleteRingList(String listId);

	boolean renameRingList(String listId, String name);
	
	boolean removeRingFromList(RingData rd, String listId);
	
	boolean addRingToList(RingData ringData, String listId);
	
	RingData findRingById(String ringId);

	boolean containsInList(String ringId, String listId);
	
	boolean setRings(String listId, List<RingData> rings);
	
	boolean insertRing(String listId, RingData ringData);
	
	boolean addCollectData(CollectData collectData);

	boolean removeCollect(CollectData collectData);
	
	boolean removeCollectsList(List<CollectData> collectDatas);
}
