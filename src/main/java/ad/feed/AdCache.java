package ad.feed;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.ThreadUtils;

import app.listener.ListLoadListener;

import java.util.ArrayList;

/**
 * 自家软件推广横幅的广告：从缓存文件(SoftDataCache 的格式)读出，读完后回调 listener。
 * 没有缓存文件时没有广告。
 */
public class AdCache implements DDList {
    /** 读到了广告 */
    private static final int LOAD_SUCCESS = 0;
    /** 没有广告 */
    private static final int LOAD_EMPTY = 1;

    private final String fileName;
    private final SoftDataCache cache;
    private volatile ArrayList<MelnodexSoftData> ads = new ArrayList<>();
    private volatile boolean retrieving;
    private ListLoadListener listener;

    public AdCache(String fileName) {
        this.fileName = fileName;
        this.cache = new SoftDataCache(fileName);
    }

    public void setListener(ListLoadListener listener) {
        this.listener = listener;
    }

    /**
     * 在后台读缓存文件，结果在主线程回调给 listener。
     */
    public void load() {
        if (retrieving) {
            return;
        }
        retrieving = true;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<MelnodexSoftData> list = cache.loadData();
                final ArrayList<MelnodexSoftData> loaded = list != null ? list : new ArrayList<MelnodexSoftData>();
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ads = loaded;
                        retrieving = false;
                        if (listener != null) {
                            listener.onListLoaded(AdCache.this, loaded.isEmpty() ? LOAD_EMPTY : LOAD_SUCCESS);
                        }
                    }
                });
            }
        });
    }

    @Override
    public MelnodexSoftData get(int index) {
        ArrayList<MelnodexSoftData> list = ads;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Override
    public int size() {
        return ads.size();
    }

    @Override
    public String getListId() {
        return fileName;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_simple;
    }

    @Override
    public String getBaseURL() {
        return "";
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public boolean isRetrieving() {
        return retrieving;
    }

    @Override
    public void retrieveData() {
        load();
    }

    @Override
    public void reloadData() {
        load();
    }

    @Override
    public void refreshData() {
        load();
    }

    /**
     * 广告只从缓存文件读出，不能逐条删除。
     */
    @Override
    public void del(int index) {
    }
}
