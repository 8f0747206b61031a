package com.soldaren.ui.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soldaren.base.bean.DDList;

public abstract class RingListAdapter extends BaseAdapter {
    public abstract int getCount();
    public abstract Object getItem(int position);
    public abstract long getItemId(int position);
    public abstract View getView(int position, View convertView, ViewGroup parent);
    public abstract void register();
    public abstract void unregister();
    public abstract void setData(DDList list);
    public abstract void setLoading(boolean loading);

    public void onPositionChanged(int position) {}

    protected ListView listView = null;
    private boolean flagged = false;

    public boolean isMarked() {
        return marked;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    private boolean marked = false;

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private boolean scrolling = false;
    private boolean flinging = false;

    /**
     * Set by the list's scroll listener: true while the list is moving.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Set by the list's scroll listener: true while the list flies on after a fling. Adapters
     * skip costly work (such as loading ad images) meanwhile.
     */
    public void setFlinging(boolean flinging) {
        this.flinging = flinging;
    }

    public boolean isFling() {
        return flinging;
    }
}
