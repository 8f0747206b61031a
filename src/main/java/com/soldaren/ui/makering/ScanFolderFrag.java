/*
 * Shows the folders found by the shared music scan as rows of name and path, and opens a folder's
 * music list when a row is tapped. The list is filled in onCreateView if a scan has already run,
 * or otherwise when the scan observer fires. That observer is registered in onCreateView and
 * removed in onDestroyView. Each row is a map whose "name", "path" and "img" keys feed a
 * SimpleAdapter, and a click reads the path and name back from that same row.
 */
package com.soldaren.ui.makering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.LocalMusic.FolderMusicListActivity;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;

import app.core.base.log.Logger;
import app.localmusic.LocalMusicSource;
import app.listener.SearchListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanFolderFrag extends Fragment implements AdapterView.OnItemClickListener {

    private String logTag = "ScanFolderFrag";
    private String audioSuffix = ".mp3";
    private String currentPath = "";
    private List<Map<String, Object>> folderItems;
    private ArrayList<LocalMusicSource.MusicFolder> folderInfos;
    private ListView folderListView;
    /**
     * Only onSearchStart rebuilds the list; the other callbacks just log or do nothing.
     */
    private SearchListener scanObserver = new SearchListener() {

        @Override
        public void onSearchStart() {
            Logger.log(logTag, "scan complete");
            refreshFolderList();
        }

        @Override
        public void onSearchEnd() {
            Logger.log(logTag, "scan start");
        }

        @Override
        public void onSearchError(String errMsg) {

        }
    };

    // 目录排在文件前面，同类按名称排序
    static Comparator<File> fileOrder = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            if (f1 == null || f2 == null) {
                // When exactly one side is null, the null one sorts first.
                return f1 == null ? -1 : 1;
            }

            if (f1.isDirectory() && f2.isDirectory()) {
                // Names compare ignoring case, so "alarm" sorts before "Bells".
                return f1.getName().compareToIgnoreCase(f2.getName());
            } else if (f1.isDirectory() && !f2.isDirectory()) {
                return -1;
            } else if (f2.isDirectory() && !f1.isDirectory()) {
                return 1;
            } else {
                // Two plain files fall back to the same case-insensitive name order.
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        }

    };

    private List<Map<String, Object>> listDirectory(String dirPath) {
        File dirFile = new File(dirPath);
        File[] files = dirFile.listFiles();
        Arrays.sort(files, fileOrder);
        List<Map<String, Object>> fileList = new ArrayList<>(files.length);
        for (File file : files) {
            Map<String, Object> item = new HashMap<>();
            if (!file.isDirectory()) {
                String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                if (audioSuffix.contains(suffix)) {
                    item.put("name", file.getName());
                    item.put("path", file.getPath());
                    fileList.add(item);
                }
            }
        }

        Map<String, Object> item = new HashMap<>();
        item.put("name", "..");
        item.put("img", R.drawable.icon_folder);
        item.put("path", "返回上一级目录");
        fileList.add(0, item);
        return fileList;
    }

    /**
     * Builds a fresh list on each call and replaces folderInfos as well. Only folders whose path
     * passes FileUtils2.isUsable become rows, so a row position need not equal the folder's index
     * in folderInfos.
     */
    private List<Map<String, Object>> loadFolderItems() {
        List<Map<String, Object>> itemList = new ArrayList<>();
        // Kept in a field; onItemClick reads folder path and name from the shown rows instead.
        folderInfos = ModuleManager.getScanMusicManager().getFolders();
        for (int i = 0; i < folderInfos.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("img", R.drawable.icon_folder);
            item.put("name", folderInfos.get(i).folderName);
            String path = folderInfos.get(i).folderPath;
            if (FileUtils2.isUsable(path)) {
                item.put("path", path);
                itemList.add(item);
            }
            // Every folder is logged, including those skipped as unusable.
            Logger.log(logTag, "path:" + folderInfos.get(i).folderPath);
        }
        return itemList;
    }

    private void refreshFolderList() {
        folderItems = loadFolderItems();
        // Keys bind to views pairwise: "name" to R.id.name, "path" to R.id.desc, "img" to
        // R.id.img.
        SimpleAdapter folderItemAdapter = new SimpleAdapter(
                getActivity(),
                folderItems,
                R.layout.listitem_local_folder,
                new String[]{"name", "path", "img"},
                new int[]{R.id.name, R.id.desc, R.id.img}
                );
        // A new adapter is set on every refresh, and the selection then returns to the top row.
        folderListView.setAdapter(folderItemAdapter);
        folderListView.setOnItemClickListener(this);
        folderListView.setSelection(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_scan_folder, container, false);
        folderListView = layout.findViewById(R.id.file_list);
        currentPath = DirManager.getDirPath(DirManager.ROOT_DIR_ID);

        // Before any scan has finished, the list stays empty until the observer fires.
        if (ModuleManager.getScanMusicManager().hasScanned()) {
            refreshFolderList();
        }

        // Paired with the unregister in onDestroyView, so callbacks stop once the ListView is
        // gone.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
        Logger.log(logTag, "onCreateView");
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped folder's path and name go to FolderMusicListActivity as "folder_path" and
        // "title".
        Intent intent = new Intent(RingDDApp.getAppContext(), FolderMusicListActivity.class);
        // position indexes the shown rows in folderItems.
        intent.putExtra("folder_path", (String) folderItems.get(position).get("path"));
        intent.putExtra("title", (String) folderItems.get(position).get("name"));
        startActivity(intent);
    }
}
