/*
 * Holds an in-memory list of RingData behind the DDList interface under a fixed list id; items are
 * added only through addItem and removed only by clearItems. A position lookup returns null
 * outside the valid range. The load, refresh and delete callbacks do nothing, and the list always
 * reports no retrieval in progress, no more data, the simple list type and an empty base URL.
 */
package app.concern;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;

import java.util.ArrayList;

public class SimpleRingList implements DDList {
    private String listId;
    private ArrayList<RingData> items = new ArrayList<RingData>();

    public SimpleRingList(String listId) {
        this.listId = listId;
    }

    public void addItem(RingData ring) {
        items.add(ring);
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public Object get(int position) {
        // A negative position, or one at or past size(), returns null instead of throwing; for
        // example, position 3 on a two-item list gives null.
        if (position < 0 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void reloadData() {

    }

    @Override
    public void retrieveData() {

    }

    @Override
    public void del(int pos) {
    }

    @Override
    public boolean isRetrieving() {
        return false;
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public int size() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public String getListId() {
        return listId;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_simple;
    }

    @Override
    public String getBaseURL() {
        return "";
    }
}
