package app.concern;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ListLoadListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * The artist chart ("hotartist"), 25 per page, fetched in the background and merged on the main
 * thread. Observers of OBSERVER_LIST_DATA get 0 for a loaded page, 1 for a failed first page and
 * 2 for a failed later page.
 */
public class ArtistList implements DDList {
    private static final String LOG_TAG = "ArtistList";
    private static final int PAGE_SIZE = 25;

    private final String listId;
    private final ArrayList<ArtistData> items = new ArrayList<>();
    private boolean hasMore = true;
    private boolean retrieving;
    private int currentPage = -1;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                @SuppressWarnings("unchecked")
                ListContent<ArtistData> content = (ListContent<ArtistData>) msg.obj;
                items.addAll(content.data);
                hasMore = content.hasMore;
                currentPage = msg.arg1;
            }
            retrieving = false;
            final int code = msg.what;
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                    new ObserverCenter.ObserverCallback<ListLoadListener>() {
                        @Override
                        public void call() {
                            observer.onListLoaded(ArtistList.this, code);
                        }
                    });
        }
    };

    public ArtistList(String listId) {
        this.listId = listId;
    }

    @Override
    public ArtistData get(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public String getListId() {
        return listId;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_artist;
    }

    @Override
    public String getBaseURL() {
        return "";
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public boolean isRetrieving() {
        return retrieving;
    }

    /**
     * An empty list loads page 0, otherwise the next page while there is more.
     */
    @Override
    public void retrieveData() {
        if (retrieving || (!items.isEmpty() && !hasMore)) {
            return;
        }
        retrieving = true;
        final int page = items.isEmpty() ? 0 : currentPage + 1;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                fetchPage(page);
            }
        });
    }

    @Override
    public void reloadData() {
        if (retrieving) {
            return;
        }
        items.clear();
        hasMore = true;
        currentPage = -1;
        retrieveData();
    }

    @Override
    public void refreshData() {
        reloadData();
    }

    /**
     * The chart comes from the server only; single entries are not removed.
     */
    @Override
    public void del(int index) {
    }

    private void fetchPage(int page) {
        int failCode = page == 0 ? 1 : 2;
        String buffer = HttpClient2.requestWithUser(HttpClient2.HOT_ARTIST,
                "&page=" + page + "&pagesize=" + PAGE_SIZE);
        if (StringUtils.isEmpty(buffer)) {
            Logger.debug(LOG_TAG, "request failed, page:" + page);
            handler.sendEmptyMessage(failCode);
            return;
        }
        ListContent<ArtistData> content = UserDataParser.parseArtistList(new ByteArrayInputStream(buffer.getBytes()));
        if (content == null) {
            Logger.debug(LOG_TAG, "parse failed, page:" + page);
            handler.sendEmptyMessage(failCode);
            return;
        }
        handler.sendMessage(handler.obtainMessage(0, page, 0, content));
    }
}
