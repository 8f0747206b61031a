/*
 * Loads the whole private-message session list in one HttpClient2 request. Gson parses the JSON
 * reply into SessionData items, and a successful parse replaces the list. Observers get code 0 on
 * success and code 1 on a network or parse failure. hasMore starts false and nothing here changes
 * it, so hasMoreData always reports false.
 */
package app.concern;

import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.SessionData;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ThreadUtils;

import app.listener.ListLoadListener;
import app.core.base.log.Logger;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LetterSessionList implements DDList {
    private static final String logTag = "LetterSessionList";
    private ArrayList<SessionData> sessions = new ArrayList<>();
    private boolean hasMore = false;
    private boolean retrieving = false;
    private boolean dirty = false;

    //获取会话列表
    private void fetchSessions(){
        ModuleManager.getUserInfoManager();
        // The callbacks clear retrieving before notifying, so observers already see isRetrieving
        // as false.
        HttpClient2.requestWithUserCallback("getsession", "", new HttpClient2.StringResultCallback() {
            @Override
            public void onFailure(String code, String msg) {
                Logger.log(logTag, "fail, msg:" + msg);
                retrieving = false;
                final int what = 1;
                ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
                    @Override
                    public void call() {
                        observer.onListLoaded(LetterSessionList.this, what);
                    }
                });
            }

            @Override
            public void onSuccess(String s) {
                Logger.log(logTag, "res:" + s);
                retrieving = false;
                Type type = new com.google.gson.reflect.TypeToken<ArrayList<SessionData>>(){}.getType();
                try {
                    // Gson gives null for empty input, so an empty reply falls through to failure
                    // code 1, just as malformed JSON does through the caught exception.
                    ArrayList<SessionData> parsed = new com.google.gson.Gson().fromJson(s, type);
                    if (parsed != null) {
                        // Swaps in the parsed list whole; on failure the previous sessions stay.
                        sessions = parsed;
                        Logger.log(logTag, "session list size:" + sessions.size());
                        final int what = 0;
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
                            @Override
                            public void call() {
                                observer.onListLoaded(LetterSessionList.this, what);
                            }
                        });
                        return;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                final int what = 1;
                ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
                    @Override
                    public void call() {
                        observer.onListLoaded(LetterSessionList.this, what);
                    }
                });
            }
        });
    }

    @Override
    public void refreshData() {

    }

    @Override
    public Object get(int i) {
        // Out-of-range indices return null instead of throwing.
        if ((i >= 0) && (i < sessions.size())) {
            return sessions.get(i);
        }
        return null;
    }

    @Override
    public void del(int i) {

    }

    @Override
    public int size() {
        return sessions.size();
    }

    @Override
    public String getListId() {
        return "session_list";
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_private_session;
    }

    @Override
    public String getBaseURL() {
        return null;
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public boolean isRetrieving() {
        return retrieving;
    }

    @Override
    public void reloadData() {
        retrieving = true;
        dirty = false;
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                fetchSessions();
            }
        });
    }

    @Override
    public void retrieveData() {
         // Fetches only while nothing is loaded, so repeated calls after a success do nothing.
         if ((sessions == null) || (sessions.size() == 0)) {
             retrieving = true;
             dirty = false;
             ThreadUtils.runAsync(new Runnable() {
                 @Override
                 public void run() {
                     fetchSessions();
                 }
             });
        }
    }
}
