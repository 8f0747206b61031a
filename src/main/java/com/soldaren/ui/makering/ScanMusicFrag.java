/*
 * Lists scanned local songs, or the favorite list when opened with type "ring", and plays a tapped
 * song through the player service. A LocalSongList wraps the current song list as a DDList, so the
 * player and LocalMusicAdapter share one source; its id and type follow listKind. The view either
 * shows cached scan results at once or starts a scan, then reacts to scan observer callbacks.
 * Pull-to-refresh starts another scan unless the scanning flag is set. Both observers and the
 * adapter are registered in onCreateView and released in onDestroyView.
 */
package com.soldaren.ui.makering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.widget.PullRefreshLayout;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.LocalMusicAdapter;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.IndexListView;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.listener.PlayerListener;
import app.listener.SearchListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.ArrayList;

public class ScanMusicFrag extends Fragment implements PullRefreshLayout.OnRefreshListener {

    private static String logTag = "ScanMusicFrag";

    // 扫描状态回调
    private SearchListener scanObserver = new SearchListener() {

        @Override
        public void onSearchStart() {
            // This callback fills the list, stops the pull-refresh spinner and clears the scanning
            // flag that onRefresh checks.
            updateSongList();
            refreshLayout.setRefreshing(false);
            scanning = false;
        }

        @Override
        public void onSearchEnd() {
            // This callback marks a scan as running and swaps the list for the loading view until
            // updateSongList shows the list again.
            scanning = true;
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSearchError(String errMsg) {
            // On error only the loading view is hidden; the list keeps whatever visibility it had.
            loadingView.setVisibility(View.INVISIBLE);
            ToastUtils.showToast("检索音乐失败");
            scanning = false;
        }
    };

    private void updateSongList() {
        // The music kind reads the full scan result; the ring kind reads the favorite list.
        if (listKind == ListKind.music) {
            ringDataList = ModuleManager.getScanMusicManager().getMusicList();

        } else {
            ringDataList = ModuleManager.getScanMusicManager().getFavoriteList();
        }

        // The player click handler uses this same listAdapter, so a tap plays from exactly the
        // list on screen.
        listAdapter.songs = ringDataList;
        songAdapter.setData(listAdapter);
        listView.setAdapter(songAdapter);
        songAdapter.notifyDataSetChanged();
        // The loading view is hidden and the list revealed only after the new data is in the
        // adapter.
        loadingView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    // 播放状态改变回调
    private PlayerListener playStatusObserver = new PlayerListener() {
        @Override
        public void onRangeChanged(String listId, int oldRangeSize, int newRangeSize) {

        }

        @Override
        public void onNoticeShown(String listId, final int position) {
            PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
            // Reacts only to this screen's music list id, and only when the service is in
            // auto-play mode.
            if (ps != null && "local_music_song".equals(listId) && ps.isAutoPlay()) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the scroll runs on the list's thread after pending work; for
                        // position 10, row 6 goes to the top, leaving the playing row about four
                        // rows down.
                        listView.setSelection(position - 4);
                    }
                });
            }
        }

        @Override
        public void onNoticeHidden(String listId, int position) {

        }

        @Override
        public void onPlayModeChanged(PlayerService.PlayMode mode) {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so they outlive view recreation; getActivity is already attached at
        // this point.
        ringDataList = new ArrayList<>();
        listAdapter = new LocalSongList();
        songAdapter = new LocalMusicAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_scanmusic, container, false);
        listView = v.findViewById(R.id.lv_choose_music_list);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new SongClickListener());
        // Hidden until updateSongList fills it.
        listView.setVisibility(View.INVISIBLE);

        loadingView = v.findViewById(R.id.layout_scan_loading);

        refreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        // Paired with unregister in onDestroyView.
        songAdapter.register();

        Bundle arguments = getArguments();
        if (arguments != null) {
            String type = arguments.getString("type");
            // Any other value, including a missing "type", selects music; without arguments
            // listKind keeps its default of music.
            if ("ring".equals(type)) {
                listKind = ListKind.ring;
            } else {
                listKind = ListKind.music;
            }
        }

        boolean isReady = ModuleManager.getScanMusicManager().hasScanned();
        if (isReady) {
            Logger.log(logTag, "scan ready ");
            updateSongList();
        } else {
            Logger.log(logTag, "scan unready ");
            // Set before startScan, so a pull-to-refresh during the first scan does not start a
            // second one.
            scanning = true;
            ModuleManager.getScanMusicManager().startScan();
        }

        ObserverCenter.getInstance().register(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (songAdapter != null) {
            songAdapter.unregister();
        }
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
    }

    @Override
    public void onRefresh() {
        // While a scan runs the pull is ignored, and onSearchStart later turns the spinner off.
        if (scanning) {
            Logger.log(logTag, "onRefresh, is scaning, do nothing");
        } else {
            Logger.log(logTag, "onRefresh, scan again");
            ModuleManager.getScanMusicManager().startScan();
        }
    }

    // 音乐列表 adapter 需要的数据列表类
    private class LocalSongList implements DDList {

        private ArrayList<RingData> songs;

        public LocalSongList() {
            songs = new ArrayList<>();
        }

        @Override
        public String getBaseURL() {
            return "";
        }

        @Override
        public String getListId() {
            // "local_music_song" is the id onNoticeShown checks, so only the music kind
            // auto-scrolls to the playing row.
            if (listKind == ListKind.music) {
                return "local_music_song";
            } else {
                return "local_ring";
            }
        }

        @Override
        public ListType.LIST_TYPE getListType() {
            if (listKind == ListKind.music) {
                return ListType.LIST_TYPE.list_local_music;
            } else {
                return ListType.LIST_TYPE.list_local_ring;
            }
        }

        @Override
        public void retrieveData() {

        }

        @Override
        public void reloadData() {

        }

        @Override
        public void refreshData() {

        }

        @Override
        public boolean hasMoreData() {
            return false;
        }

        @Override
        public boolean isRetrieving() {
            return false;
        }

        @Override
        public int size() {
            return songs.size();
        }

        @Override
        public Object get(int index) {
            // An out-of-range index returns null instead of throwing; del likewise ignores such
            // indexes.
            if (index < 0 || index >= songs.size()) {
                return null;
            }

            return songs.get(index);
        }

        @Override
        public void del(int index) {
            if (index >= 0 && index < songs.size()) {
                songs.remove(index);
            }
        }
    }

    // 音乐列表歌曲被点击后播放音乐
    private class SongClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id) {
            // Negative ids are ignored, and id rather than pos is the index passed to
            // playFromList.
            if (listAdapter == null || id < 0) {
                return;
            }

            PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
            if (ps != null) {
                ps.playFromList(listAdapter, (int) id);
            }
        }
    }

    // 枚举，点开是音乐还是铃声。
    private enum ListKind {music, ring}

    private IndexListView listView;
    private LocalSongList listAdapter;
    private LocalMusicAdapter songAdapter;

    private View loadingView;
    private ListKind listKind = ListKind.music;

    private ArrayList<RingData> ringDataList;
    /**
     * Set in onCreateView before the first scan and in onSearchEnd; cleared in onSearchStart and
     * onSearchError.
     */
    private boolean scanning;
    private PullRefreshLayout refreshLayout;
}
