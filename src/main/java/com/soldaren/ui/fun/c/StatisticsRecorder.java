/*
 * Keeps two recency-ordered lists of ring ids, one for plays and one for favorites. Each list
 * holds at most 30 entries with a hit count and last time, and both are saved together as JSON in
 * the cache directory. The file is loaded once, under the lock, before the first change; loadAsync
 * can start that load early. setPlayingRid arms a 5-second timer. When it fires, the play is
 * counted on the main thread only if the player is still playing that rid. Favorites are counted
 * at once. Every change rewrites the whole file.
 */
package com.soldaren.ui.fun.c;

import android.support.annotation.MainThread;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.ThreadUtils;

import app.core.base.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsRecorder {
	private static final String TAG = "RecommendStatistics";
	private final String filePath;
	private final String playKey = "play";
	private final String favKey = "fav";
	/**
	 * Used both as the queue capacity and as the trim limit, so offer never meets a full queue.
	 */
	private final int maxSize = 30;
	private final Object lock = new Object();

	/**
	 * Head holds the least recently updated entry and the tail the most recent.
	 */
	private LinkedBlockingQueue<StatisticEntry> playQueue = new LinkedBlockingQueue<>(maxSize);
	private LinkedBlockingQueue<StatisticEntry> favQueue = new LinkedBlockingQueue<>(maxSize);
	//当前正在播放的歌曲 rid
	private volatile String currentRid;
	private Timer timer;
	private volatile boolean started;

	private StatisticsRecorder() {
		filePath = DirManager.getDirPath(DirManager.CACHE_DIR_ID) + "recommend_statistics.rec";
	}

	private static class InstanceHolder {
		private static StatisticsRecorder instance = new StatisticsRecorder();
	}

	public static StatisticsRecorder getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Synchronized blocks are reentrant, so callers already holding the lock can call this.
	 */
	private void initLoad() {
		synchronized (lock) {
			if (!started) {
				readFile();
				started = true;
			}
		}
	}

	/**
	 * A missing or unparsable file leaves the queues as they are; errors are logged, not thrown.
	 */
	private void readFile() {
		File file = new File(filePath);
		if (file.exists()) {
			try {
				String content = FileUtils2.readFile(filePath);
				JSONObject jsonObject = new JSONObject(content);
				JSONArray playArr = jsonObject.optJSONArray(playKey);
				if (playArr != null) {
					loadQueue(playQueue, playArr);
				}
				JSONArray favArr = jsonObject.optJSONArray(favKey);
				if (favArr != null) {
					loadQueue(favQueue, favArr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.d(TAG, "recommend_statistics.rec 解析出错");
			}
		} else {
			Logger.d(TAG, "recommend_statistics.rec 不存在");
		}
	}

	/**
	 * Missing fields default to rid "", count 1 and timestamp 0. Items beyond maxSize are ignored.
	 */
	private void loadQueue(LinkedBlockingQueue<StatisticEntry> queue, JSONArray jsonArray) {
		for (int i = 0;i < jsonArray.length(); ++i) {
			JSONObject json = jsonArray.optJSONObject(i);
			String rid = json.optString("rid", "");
			int count = json.optInt("count", 1);
			long timeStamp = json.optLong("timestamp", 0);
			StatisticEntry entry;
			if (queue.size() < maxSize) {
				entry = new StatisticEntry(rid, count, timeStamp);
				queue.offer(entry);
			} else {
				break;
			}
		}
	}

	private class PlayTimerTask extends TimerTask {

		@Override
		public void run() {
			// Timer runs on its own thread; posting moves the work onto the main thread used by
			// addFavorite and setPlayingRid.
			RingDDApp.getMainHandler().post(() -> {
				recordPlay();
			});
		}

		private void recordPlay() {
			Logger.d(TAG, "run: time up " +  playQueue.size());
			PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
			if (service != null && service.getPlayState() == PlayerService.STATUS_PLAYING) {
				RingData ringData = service.getCurrentRingData();
				// Counts the play only if the rid armed by setPlayingRid is still the one playing
				// after the delay.
				if (ringData != null && (currentRid != null && currentRid.equals(ringData.rid))) {
					try {
						synchronized (lock) {
							initLoad();
							StatisticEntry entry = null;
							for (StatisticEntry statisticEntry : playQueue) {
								if (currentRid.equals(statisticEntry.getRid())) {
									statisticEntry.incrementCount();
									entry = statisticEntry;
									break;
								}
							}
							// A hit moves the entry to the tail. Example: [a,b,c] with b replayed
							// becomes [a,c,b], and b's count goes up by one.
							if (entry != null) {
								playQueue.remove(entry);
								playQueue.offer(entry);
								saveToFile();
								return;
							}
							// At 30 entries the oldest head is dropped before adding, so the size
							// stays at 30.
							if (playQueue.size() >= maxSize) {
								playQueue.poll();
							}
							entry = StatisticEntry.create(currentRid);
							playQueue.offer(entry);
							saveToFile();
						}
					} finally {
						// Runs even after the early return. Clearing to "" lets the same rid, set
						// again later, pass the inequality check in setPlayingRid and be counted
						// again.
						currentRid = "";
					}
				}
			}
		}
	}

	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		// One-shot task with a 5000 ms delay, not repeating.
		timer.schedule(new PlayTimerTask(), 5000);
	}

	private void stopTimer() {
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so it is dropped and startTimer creates a
			// new one.
			timer.cancel();
			timer = null;
		}
	}

	private void saveToFile() {
		try {
			String jsonObjStr = toJson().toString();
			FileUtils2.writeFile(filePath, jsonObjStr.getBytes());
			Logger.d(TAG, "writFile: success");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "writFile: file");
		}
	}

	@MainThread
	public void addFavorite(String rid) {
		if (rid == null || "".equals(rid)) {
			return;
		}
		synchronized (lock) {
			initLoad();
			StatisticEntry entry = null;
			for (StatisticEntry statisticEntry : favQueue) {
				if (rid.equals(statisticEntry.getRid())) {
					statisticEntry.incrementCount();
					entry = statisticEntry;
					break;
				}
			}
			if (entry != null) {
				favQueue.remove(entry);
				favQueue.offer(entry);
				saveToFile();
				return;
			}
			if (favQueue.size() >= maxSize) {
				favQueue.poll();
			}
			entry = StatisticEntry.create(rid);
			favQueue.offer(entry);
			saveToFile();
		}
	}

	@MainThread
	public void setPlayingRid(String rid) {
		// Repeating the current rid keeps the pending timer. A new rid cancels it: setting A at 0
		// s and B at 3 s means A is never counted.
		if (rid != null && !"".equals(rid) && !rid.equals(currentRid)) {
			stopTimer();
			currentRid = rid;
			startTimer();
		}
	}

	/**
	 * Writes the same rid/count/timestamp keys that loadQueue reads, so the file round-trips.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONArray playArr = new JSONArray();
		for (StatisticEntry statisticEntry : playQueue) {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("rid", statisticEntry.getRid());
			jsonObj.put("count", statisticEntry.getCount());
			jsonObj.put("timestamp", statisticEntry.getTimestamp());
			playArr.put(jsonObj);
		}
		jsonObject.put(playKey, playArr);
		JSONArray favArr = new JSONArray();
		for (StatisticEntry statisticEntry : favQueue) {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("rid", statisticEntry.getRid());
			jsonObj.put("count", statisticEntry.getCount());
			jsonObj.put("timestamp", statisticEntry.getTimestamp());
			favArr.put(jsonObj);
		}
		jsonObject.put(favKey, favArr);
		Logger.d(TAG, "getJSONObject: " + jsonObject);
		return jsonObject;
	}

	/**
	 * Takes up to maxNum entries from the head of each list, oldest first. Example: maxNum 1 with
	 * plays [x(count 3)] and no favorites gives "Px:3:<time>|".
	 */
	public String getSimpleString(int maxNum) {
		StringBuilder builder = new StringBuilder();
		List<StatisticEntry> entries = new ArrayList<>(playQueue);
		int playCount = Math.min(maxNum, entries.size());
		for (int i = 0; i < playCount; ++i) {
			StatisticEntry statisticEntry = entries.get(i);
			builder.append("P").append(statisticEntry.getRid()).append(":").append(statisticEntry.getCount()).append(":").append(statisticEntry.getTimestamp()).append("|");
		}

		List<StatisticEntry> favEntries = new ArrayList<>(favQueue);
		int favCount = Math.min(maxNum, favEntries.size());
		for (int i = 0; i < favCount; ++i) {
			StatisticEntry statisticEntry = favEntries.get(i);
			builder.append("F").append(statisticEntry.getRid()).append(":").append(statisticEntry.getCount()).append(":").append(statisticEntry.getTimestamp()).append("|");
		}
		String result = builder.toString();
		Logger.d(TAG, "getSimpleStatisticString: " + result);
		return result;
	}

	public void loadAsync() {
		// started is set only after readFile returns; initLoad checks it again under the lock, so a
		// call made while a load is still running reads nothing more.
		if (started) {
			return;
		}
		// Reads the file on another thread; an addFavorite or recordPlay arriving meanwhile blocks
		// on the lock until loading ends.
		ThreadUtils.runAsync(() -> initLoad());
	}
}
