/*
 * Shows the songs the scan manager finds in one folder and plays one when a row is tapped.
 * onCreate reads the folder path and title from the launching intent, fetches that folder's
 * RingData list, and makes it the storage of an inner DDList. The LocalMusicAdapter and the
 * PlayerService both read that one list, so playback order follows the rows shown. The adapter is
 * registered at the end of onCreate and unregistered in onDestroy.
 */
package com.soldaren.ui.mine.LocalMusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.LocalMusicAdapter;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.IndexListView;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.util.ArrayList;

/**
 * 某个文件夹下的音乐列表页面，可播放列表中的音乐
 */
public class FolderMusicListActivity extends BaseFragmentActivity {
	private String TAG = "FolderMusicListActivity";
	private IndexListView listView;
	private LocalMusicAdapter adapter;

	private FolderMusicList playList = new FolderMusicList();

	/**
	 * Fixed in-memory DDList over the folder's songs: it never loads more, so hasMoreData and
	 * isRetrieving return false and the retrieve, refresh and reload hooks do nothing.
	 */
	private class FolderMusicList implements DDList {
		private ArrayList<RingData> items = new ArrayList<>();

		@Override
		public void del(int index) {
			// Out-of-range indexes are ignored; with 3 items, del(3) or del(-1) leaves the list
			// unchanged, while get has no such check and throws.
			if (index >= 0 && index< items.size())
				items.remove(index);
		}

		@Override
		public Object get(int position) {
			return items.get(position);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		public boolean hasMoreData() {
			return false;
		}

		@Override
		public void retrieveData() {

		}

		@Override
		public void refreshData() {

		}

		@Override
		public void reloadData() {

		}

		@Override
		public boolean isRetrieving() {
			return false;
		}


		@Override
		public ListType.LIST_TYPE getListType() {
			return ListType.LIST_TYPE.list_folder_music;
		}

		@Override
		public String getBaseURL() {
			return "";
		}

		/**
		 * The same id is returned whatever folder is shown.
		 */
		@Override
		public String getListId() {
			return "local_music_folder";
		}
	}

	private ArrayList<RingData> folderMusic;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_music_list);
		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.bkg_green), 0);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		listView = findViewById(R.id.lv_music_list);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new FolderItemClickListener());
		String title = "";
		String folderPath = "";

		Intent intent = getIntent();
		// Without an intent both values stay empty strings; an absent extra makes the value null
		// instead.
		if (intent != null){
			folderPath = intent.getStringExtra("folder_path");
			title = intent.getStringExtra("title");
		}
		((TextView)findViewById(R.id.title)).setText(title);

		folderMusic = ModuleManager.getScanMusicManager().getMusicInFolder(folderPath);
        Logger.debug(TAG,"folder path:"+folderPath);
        Logger.debug(TAG,"list size:"+ folderMusic.size());

        // Assigns the scan result's reference, not a copy, so the adapter and player see the same
        // items.
        playList.items = folderMusic;

		adapter = new LocalMusicAdapter(this);
		adapter.setData(playList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.register();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter!=null) {
			adapter.unregister();
		}
	}

	private class FolderItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A negative row id means there is nothing to play; otherwise the row id, not the
			// position argument, is narrowed to int and used as the index into playList.
			if (playList == null || id < 0) {
				return;
			}
			int itemId = (int) id;
			PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
			// If the player service is not available, the tap does nothing.
			if (ps != null) {
				ps.playFromList(playList, itemId);
			}
		}
	}
}
