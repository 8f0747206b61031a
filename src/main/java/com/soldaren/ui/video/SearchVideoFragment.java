package com.soldaren.ui.video;

import android.os.Bundle;
import android.support.annotation.NonNull;

import app.concern.RingList;

public class SearchVideoFragment extends VideoHomeFragment {

    private void refreshSearchResults() {
        adapter.setDataList(list);
    }

    /**
     * Before the view exists the new list is simply kept and loaded when the view is created;
     * afterwards the grid switches to it and its first page is requested at once.
     */
    @Override
    public void setList(@NonNull RingList ringList) {
        list = ringList;
        if (adapter != null) {
            recyclerView.scrollToPosition(0);
            recyclerView.post(this::refreshSearchResults);
            loadData();
        }
    }

    public static SearchVideoFragment newInstance() {
        return new SearchVideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = "search";
    }

}
