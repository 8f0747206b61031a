/*
 * Keeps a live radio room's playlist in step with the server's schedule and drives the shared
 * player from it. enterRoom registers a play-status listener, fetches the list off the calling
 * thread and starts a periodic play report. Responses go through handleCommand, which parses them
 * with parseRingList and then starts, replaces or extends the RadioRingList. The listener asks for
 * more entries as playback nears the end, and startPolling can refetch on a fixed period. All
 * state lives in one process-wide instance, and exitRoom tears down the player, list, listener and
 * timers.
 */
package com.soldaren.util;

import android.text.TextUtils;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;

import app.core.base.log.Logger;
import app.concern.RadioRingList;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.PlayerListener;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRadioManager {

	private final static long MAX_TIME_DIFF_MS = 20 *1000; //最大播放误差 20 秒
	private final static long PLAY_REPORT_INTERVAL_MS = 30 * 1000;
	/**
	 * Written by the play-status listener and read and written by the report timer thread; a
	 * report is sent only after this has been idle longer than PLAY_REPORT_INTERVAL_MS.
	 */
	private volatile long lastActiveTime;

	private final static String LOG_TAG = "LiveRadioUtils";
	private int online;
	/**
	 * changeTime, seekTime and online hold the latest parsed response. playSeekTime, curChangeTime
	 * and curOnline hold the values the active playlist was built from, and handleCommand compares
	 * the two sets to decide whether to refresh.
	 */
	private long changeTime;
	private long seekTime;
	private String radioId;
	private long playSeekTime;
	private long curChangeTime;
	private int curOnline;
	private RadioListener radioListener;
	private String lastPlayedId;
	private RadioRingList playList = new RadioRingList();
	private String roomImg;
	private int orderMode = 0;
	private Timer reportTimer;
	private Timer fetchTimer;
	private Timer pollTimer;

	private PlayerListener playStatusListener = new PlayerListener() {
		@Override
		public void onNoticeShown(String id, int pos) {
			// Reacts only to notices for the radio list. Example: with 10 entries, showing
			// position 8 leaves 10 - 8 = 2, which triggers a fetch.
			if(id.equals(playList.getListId())){
				lastActiveTime = System.currentTimeMillis();
				if(playList.size() - pos <= 2){
					Logger.info(LOG_TAG, "当前列表剩余1首待播放，请求更多数据");
					if (fetchTimer == null) {
						fetchTimer = new Timer();
					}
					// The random delay of 0 to 4999 ms spreads the fetches out. fetchTimer is
					// created lazily because exitRoom cancels it and sets it to null.
					fetchTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							fetchRadioList(radioId);
						}
					},  new Random().nextInt(5000));
				}
			}
		}

		@Override
		public void onNoticeHidden(String id, int pos) {
		}

		@Override
		public void onRangeChanged(String id, int start, int end) {

		}

		@Override
		public void onPlayModeChanged(PlayerService.PlayMode mode) {

		}
	};


	/**
	 * Runs at once and then every 30 s. Because lastActiveTime starts at 0, the first tick sends a
	 * report. Later ticks send only when no notice for this list has been shown for over 30 s, and
	 * they stamp the time so reports don't repeat within the interval.
	 */
	private void startPlayReport() {
		reportTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				if ((now - lastActiveTime) > PLAY_REPORT_INTERVAL_MS) {
					lastActiveTime = now;
					String params = "&listid=radio_" + radioId + '&' + "listtype=" + playList.getListType().toString();
					HttpClient2.sendLogAsync("radio_playing", "play", params);
				}
			}
		};
		reportTimer.schedule(task, 0, PLAY_REPORT_INTERVAL_MS);
	}

	private LiveRadioManager() {
	}

	/**
	 * The holder defers creating the single instance until getInstance is first called; class
	 * initialization runs only once.
	 */
	private static class SingletonHolder {
		private static final LiveRadioManager INSTANCE = new LiveRadioManager();
	}

	public static LiveRadioManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Makes a blocking request on the calling thread, so callers go through ThreadUtils or a Timer
	 * thread. An empty result is dropped; any other result reaches handleCommand through an
	 * ObserverCenter callback.
	 */
	private void fetchRadioList( final String radioId) {
		String cmd = "getRadioList";
		String content = "&radioId=" + radioId;
		final String finalResult = HttpClient2.requestWithUser(cmd, content);
		if (!StringUtils.isEmpty(finalResult)) {
			ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
				@Override
				public void run() {
					handleCommand(radioId, finalResult);
				}
			});
		}
	}

	private void requestRadioList(final String radioId){
		fetchRadioList(radioId);
	}

	/**
	 * Restarts the player at index 0 and playSeekTime when the current list is not a
	 * RadioRingList, when lastPlayedId differs from radioId, or when the play state is not 3.
	 * Otherwise it leaves the running playback alone, and without a player service it does
	 * nothing.
	 */
	private void setPlaylistAndPlay(DDList playlist){
		Logger.info(LOG_TAG, "setPlaylistAndPlay: songId = " + lastPlayedId + " , id = " + radioId);
		PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
		if (service == null) {
			return;
		}
		if (!(service.getCurrentList() instanceof RadioRingList)) {
			service.playFromListAt(playlist, 0, (int) playSeekTime);
			lastPlayedId = radioId;
		} else {
			if(lastPlayedId == null || !(lastPlayedId.equals(radioId))){
				//last played id differs from current, force to change playlist
				service.playFromListAt(playlist, 0, (int) playSeekTime);
				lastPlayedId = radioId;
			} else {
				if (service.getPlayState() != 3) {
					// player is not playing, change playlist and play
					service.playFromListAt(playlist, 0, (int) playSeekTime);
					lastPlayedId = radioId;
				}
			}
		}
	}

	public void enterRoom(String id) {
		Logger.info(LOG_TAG, "init， radio id:" + id);
		// Must be set before any response arrives, because handleCommand ignores responses whose
		// id doesn't match it.
		playList.setRadioId(id);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);

		// 获取列表
		ThreadUtils.execute(() ->requestRadioList(id));

		// 定时上报正在播放
		startPlayReport();
	}

	/**
	 * Clearing roomImg makes the next parse report the room image again, even if the image is
	 * unchanged.
	 */
	public void reset(){
		roomImg = null;
		radioListener = null;
	}



	/**
	 * Sample response in the shape parseRingList reads: changeTime, seekTime, and a list whose
	 * entries are arrays of start time, duration in ms, ring id, mp3 path and name.
	 */
	private String sampleRadioJson = "{\n" +
			"  \"changeTime\": 1616387328,\n" +
			"  \"seekTime\": 655,\n" +
			"  \"list\": [\n" +
			"    [\n" +
			"      7500345,\n" +
			"      23000,\n" +
			"      138019526,\n" +
			"      \"/ringres/userv1/m96/526/138019526.mp3\",\n" +
			"      \"陈晓-  天下    \\\" 此生若能重来过 勿逢明月勿逢君 \\\"\"\n" +
			"    ],\n" +
			"    [\n" +
			"      7523345,\n" +
			"      28000,\n" +
			"      138019585,\n" +
			"      \"/ringres/userv1/m96/585/138019585.mp3\",\n" +
			"      \"听澜 - 典狱司 · 是风动 双声道  \\\" 两情若是长久时 又岂在朝朝暮暮 \\\"\"\n" +
			"    ],\n" +
			"    [\n" +
			"      7551345,\n" +
			"      213000,\n" +
			"      154713185,\n" +
			"      \"/ringres/userv1/m96/185/154713185.mp3\",\n" +
			"      \"星河-辞九门回忆\"\n" +
			"    ],\n" +
			"    [\n" +
			"      7764345,\n" +
			"      32467,\n" +
			"      68208165,\n" +
			"      \"/ringres/userv1/m96/165/68208165.mp3\",\n" +
			"      \"晚晴🌸——『热播古风曲』芳华慢+霜雪千年🌴.\"\n" +
			"    ],\n" +
			"    [\n" +
			"      7796812,\n" +
			"      15650,\n" +
			"      69619655,\n" +
			"      \"/ringres/userv1/m96/655/69619655.mp3\",\n" +
			"      \"阿木.❗黄沙——故乡外伴卷黄沙 将士整装待发.🌾\"\n" +
			"    ],\n" +
			"    [\n" +
			"      7812462,\n" +
			"      15001,\n" +
			"      83466124,\n" +
			"      \"/ringres/userv1/m96/124/83466124.mp3\",\n" +
			"      \"何一舟.♡——「古风曲」你同星光一样浪漫.🌴\"\n" +
			"    ],\n" +
			"    [\n" +
			"      7827463,\n" +
			"      30000,\n" +
			"      117475877,\n" +
			"      \"/ringres/userv1/m96/877/117475877.mp3\",\n" +
			"      \"远山——朝朝暮暮终离恨，一往而顾才情深🌙\"\n" +
			"    ],\n" +
			"    [\n" +
			"      7857463,\n" +
			"      42000,\n" +
			"      136982713,\n" +
			"      \"/ringres/userv1/m96/713/136982713.mp3\",\n" +
			"      \"云间客 - \\\"想带一人回云深不知处 带回去  藏起来\\\"\"\n" +
			"    ],\n" +
			"    [\n" +
			"      7899463,\n" +
			"      17000,\n" +
			"      138019545,\n" +
			"      \"/ringres/userv1/m96/545/138019545.mp3\",\n" +
			"      \"孙一航 - 画皮 \\\" 花开花败总归尘 阴阳化生 清浊自分\\\"\"\n" +
			"    ],\n" +
			"    [\n" +
			"      0,\n" +
			"      131000,\n" +
			"      159704448,\n" +
			"      \"/ringres/userv1/m96/448/159704448.mp3\",\n" +
			"      \"《吴孟达》一路走好℡世上再无黄金配角，在无人能配周星驰，总有一天我们的掌声，会盖过世俗的骂名\"\n" +
			"    ],\n" +
			"    [\n" +
			"      131000,\n" +
			"      13000,\n" +
			"      158884898,\n" +
			"      \"/ringres/userv1/m96/898/158884898.mp3\",\n" +
			"      \"青灯.【美人画卷】“我见过你爱我的样子，你不爱我我一眼就看出来了”\"\n" +
			"    ]\n" +
			"  ]\n" +
			"}";

	/**
	 * 解析列表，成功返回列表，失败返回 null
	 */
	public  ArrayList<RingData> parseRingList(String jsonStr){
		// Besides returning entries, this updates changeTime, seekTime, online, orderMode and
		// roomImg and fires listener callbacks. Those side effects happen before the list is
		// checked, so they also happen when the list is missing.
		if (StringUtils.isEmpty(jsonStr)) {
			return null;
		}

		try {
			JSONObject respJson = new JSONObject(jsonStr);
			int seekTime = respJson.optInt("seekTime");
			int changeTime = respJson.optInt("changeTime");
			int online = respJson.optInt("online");
			int orderMode = respJson.optInt("orderMode");
			String roomImg = respJson.optString("roomImg");
			this.changeTime = changeTime;
			this.seekTime = seekTime;
			this.online = online;

			// The room image callback fires only on a change, or on the first parse after reset or
			// exitRoom; the order mode callback below fires on every parse.
			if(this.roomImg == null || !this.roomImg.equals(roomImg)){
				if(radioListener != null){
					radioListener.onRoomImageChanged(radioId, roomImg);
				}
			}
			if(radioListener != null){
				radioListener.onOrderModeChanged(radioId, orderMode);
			}
			this.orderMode = orderMode;
			this.roomImg = roomImg;

			Logger.info(LOG_TAG, "seekTime:" + seekTime + ",changeTime:" + changeTime + ", roomImg:" + roomImg);
			JSONArray ringList = respJson.optJSONArray("list");
			if (ringList == null) {
				return null;
			}
			ArrayList<RingData> elems = new ArrayList<RingData>();
			for (int i = 0; i < ringList.length(); i++) {
				JSONArray jsonarray = ringList.optJSONArray(i);
				if (jsonarray == null) {
					continue;
				}
				Logger.info(LOG_TAG, "jsonarray:" + jsonarray.toString());
				RingData ringData = new RingData();
				// Entries are read by position: 0 start time, 1 duration in ms truncated to whole
				// seconds (23000 becomes 23), 2 rid, 3 mp3 URL, 4 name, 5 cdnvthumb. Later
				// positions are ignored, and short arrays leave the remaining fields at their
				// defaults.
				for (int f = 0; f < jsonarray.length(); f++) {
					String value = jsonarray.getString(f);
					switch (f) {
						case 0:
							ringData.liveStartTime = ValueUtils.parseLong(value, 0L);
							break;

						case 1:
							int durationMs = ValueUtils.parseInt(value, 0);
							ringData.duration = (int) (durationMs / 1000d);
							break;
						case 2:
							ringData.rid = value;
							break;
						case 3:
							ringData.setMp3URL(value);
							break;
						case 4:
							ringData.name = value;
							break;
						case 5:
							ringData.cdnvthumb = value;
							break;
						default:
					}
				}
				elems.add(ringData);
			}
			// An empty result, a missing list or any JSONException all return null, which
			// handleCommand treats as a failed parse.
			if (elems.size() > 0) {
				return elems;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean handleCommand(String id, String content) {
		Logger.info(LOG_TAG, "processCommand: " + content);
		// Drops any response whose id differs from the room set by enterRoom.
		if (TextUtils.isEmpty(playList.getRadioId()) || !playList.getRadioId().equals(id)) {
			return false;
		}

		this.radioId = playList.getRadioId();

		ArrayList<RingData> ringList = parseRingList(content);
		if (ringList == null) {
			Logger.info(LOG_TAG, "parse content failed!");
			return false;
		}
		if (radioListener != null) {
			radioListener.onRadioInfo(radioId, online, seekTime, changeTime, ringList);
		}

		// First response for this room: adopt the list and start playback at the server's seek
		// time.
		if (playList.size() == 0){
			playSeekTime = this.seekTime;
			curChangeTime = this.changeTime;
			curOnline = this.online;
			playList.setRingList(ringList);
			setPlaylistAndPlay(playList);
		} else {
			// compare current change time with new change time, if change times are not same, then
			// we clear old playlist, replace it with new playlist
			long newTimestamp = ringList.get(0).liveStartTime + this.seekTime;
			PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
			long curMediaTime = 0l;
			if(service != null){
				int position = service.getCurrentPosition();
				if(service.getCurrentRingData() != null){
					curMediaTime = service.getCurrentRingData().liveStartTime;
				}
				curMediaTime += position;
			}
			Logger.info(LOG_TAG, "curChangeTime:" + curChangeTime + ",newChangeTime:" + this.changeTime);
			Logger.info(LOG_TAG, "curTimestamp:" + curMediaTime + ",newTimestamp:" + newTimestamp);
			// Compares the server position (first entry's start plus seekTime) with the player
			// position (current entry's start plus playback position). Example: 7500345 + 655 =
			// 7501000 against 7500345 + 30000 = 7530345 gives a diff of 29345, which exceeds
			// 20000, so the list is replaced.
			long diff = newTimestamp - curMediaTime;
			Logger.info(LOG_TAG, "play time diff:" + Math.abs(diff));
			if( (curChangeTime != this.changeTime) || (Math.abs(diff) > MAX_TIME_DIFF_MS)){
				Logger.info(LOG_TAG, "时钟差距过大或者列表有修改，refresh playlist");
				playSeekTime = this.seekTime;
				curChangeTime = this.changeTime;
				curOnline = this.online;
				playList.setRingList(ringList);
				setPlaylistAndPlay(playList);
			}else{
				Logger.info(LOG_TAG, "时钟误差正常，将新歌曲添加到列表尾部");
				Logger.info(LOG_TAG, "old playlist size:" + playList.size());
				// 将后面的比当前最后一首歌曲靠后的歌曲添加到列表后面
				boolean needAdd = false;
				// The else branch guarantees a non-empty list here. Only entries after the current
				// last rid are appended: with last rid B and a new list A, B, C, D, C and D are
				// added, and if B is absent nothing is added.
				RingData last = playList.get(playList.size() - 1);
				for(RingData data : ringList){
					if(data.rid.equals(last.rid)){
						needAdd = true;
						continue;
					}
					if(needAdd){
						playList.addRing(data);
					}
				}

				Logger.info(LOG_TAG, "new play list size:" + playList.size());
			}
		}
		return true;

	}

	/**
	 * The fetch and poll timers are set to null after cancelling, because a cancelled Timer can't
	 * schedule again; the listener and startPolling then create new ones.
	 */
	public void exitRoom() {
		Logger.info(LOG_TAG, "quit room, radio id:" + radioId);
		if (PlayerServiceManager.getInstance().getPlayerService() != null){
			PlayerServiceManager.getInstance().getPlayerService().reset();
		}
		if (playList != null) {
			playList.clearRings();
		}
		playSeekTime = 0;
		curChangeTime = 0;
		roomImg = null;
		orderMode = 0;
		radioListener = null;
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
		if (reportTimer != null){
			reportTimer.cancel();
		}
		if (fetchTimer != null){
			fetchTimer.cancel();
			fetchTimer = null;
		}
		if (pollTimer != null){
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	/**
	 * Receives the room image and order mode from parseRingList, and the parsed list with its
	 * online count, seek time and change time from handleCommand.
	 */
	public interface RadioListener {
		void onRadioInfo(String id, int online, long seekTimeMs, long changeTimeStamp, ArrayList<RingData> ringItems);
		void onRoomImageChanged(String id, String imgUrl);
		void onOrderModeChanged(String id, int orderMode);
	}

	public void setRadioListener(RadioListener listener){
		this.radioListener = listener;
	}

	/**
	 * 定时拉取电台列表
	 */
	public void startPolling( final String radioId){
		String TAG = "TAG";
		int period = 30 * 1000; //polling period in ms
		int delay = 1000;
		Timer timer = new Timer();
		// Kept in pollTimer so that exitRoom can cancel it.
		pollTimer = timer;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				String url = "http://www.radioapp.example/ring_dev.php?type=getRadioList&radioId=" + radioId;
				// Each result goes to handleCommand through the singleton. Failures are ignored,
				// and the next tick, 30 s later, tries again.
				HttpClient2.getWithCallback(url, new HttpClient2.StringResultCallback() {
					@Override
					public void onSuccess(String s) { // s : result string
						Logger.info(TAG, "cmd:" + s);
						LiveRadioManager.getInstance().handleCommand(radioId, s);
					}
					@Override
					public void onFailure(String errCode, String errMsg) {
						//do nothing
					}
				});
			}
		};
		timer.schedule(timerTask, delay, period);   // 首次延迟 delay 毫秒，之后每 period 毫秒执行一次
	}
}
