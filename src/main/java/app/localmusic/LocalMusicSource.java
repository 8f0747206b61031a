package app.localmusic;

import app.module.Module;

import com.soldaren.base.bean.RingData;

import java.util.ArrayList;
import java.util.HashSet;

public interface LocalMusicSource extends Module {

	/**
	 * A folder shown to users: display name plus absolute path.
	 */
	public class MusicFolder {
		public String folderName;
		public String folderPath;
	}

	/**
	 * 获取全部手机本地音乐列表
	 *
	 * @return 音乐列表
	 */
	ArrayList<RingData> getMusicList();

	/**
	 * 获取收藏的铃声中，保存在手机上的列表
	 *
	 * @return 音乐列表
	 */
	ArrayList<RingData> getFavoriteList();

	/**
	 * 获取扫描到的含有音乐的文件夹列表
	 * 
	 * @return 文件夹列表
	 */
	ArrayList<MusicFolder> getFolders();

	/**
	 * 获取指定文件夹内的音乐列表
	 *
	 * @param folder 文件夹
	 * @return 音乐列表
	 */
	ArrayList<RingData> getMusicInFolder(String folder);

	/**
	 * Parent directories of the scanned music files.
	 */
	HashSet<String> getMusicDirs();

	/**
	 * 是否已经扫描过了
	 *
	 */
	boolean hasScanned();

	void startScan();

	void stopScan();
}
