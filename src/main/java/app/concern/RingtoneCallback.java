package app.concern;

import com.soldaren.base.bean.ChatData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.UserDataParser;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ListLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The private messages with one user (setTargetUid), oldest first. retrieveData loads the latest
 * messages once; the chat screen adds newer ones itself (addChat, addChatList). Observers of
 * OBSERVER_LIST_DATA get 0 after a change and 1 when the first load fails.
 */
public class RingtoneCallback implements DDList {
    private final ArrayList<ChatData> items = new ArrayList<>();
    private String targetUid = "";
    private boolean retrieving;
    private boolean loaded;

    public void setTargetUid(String uid) {
        targetUid = uid == null ? "" : uid;
    }

    /**
     * Date of the newest message, or "" when there is none; the server sends what came after it.
     */
    public String getLastTime() {
        return items.isEmpty() ? "" : items.get(items.size() - 1).date;
    }

    public void addChat(ChatData chat) {
        items.add(chat);
        notifyLoaded(0);
    }

    public void addChatList(List<ChatData> chats) {
        items.addAll(chats);
        notifyLoaded(0);
    }

    @Override
    public Object get(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public String getListId() {
        return "chat_" + targetUid;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_private_chat;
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
        if (retrieving || loaded) {
            return;
        }
        retrieving = true;
        String param = "&tuid=" + targetUid + "&tb=" + ValueUtils.urlEncode(getLastTime());
        // The callbacks arrive on the main thread.
        HttpClient2.requestWithUserCallback("getmessage", param, new HttpClient2.StringResultCallback() {
            @Override
            public void onSuccess(String response) {
                retrieving = false;
                loaded = true;
                ArrayList<ChatData> chats = StringUtils.isEmpty(response) ? null : UserDataParser.parseChatList(response);
                if (chats != null) {
                    items.addAll(chats);
                }
                notifyLoaded(0);
            }

            @Override
            public void onFailure(String code, String response) {
                retrieving = false;
                notifyLoaded(1);
            }
        });
    }

    @Override
    public void reloadData() {
        retrieveData();
    }

    @Override
    public void refreshData() {
        retrieveData();
    }

    /**
     * Messages are not removed one by one here.
     */
    @Override
    public void del(int index) {
    }

    private void notifyLoaded(final int code) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                new ObserverCenter.ObserverCallback<ListLoadListener>() {
                    @Override
                    public void call() {
                        observer.onListLoaded(RingtoneCallback.this, code);
                    }
                });
    }
}
