package com.soldaren.ui.video;

import android.os.Bundle;
import android.support.annotation.NonNull;

import app.concern.RingList;

public class SearchVideoFragment extends VideoHomeFragment {

    private void refreshSearchResults() {
        adapter.setData(list);
    }

    @Override
    public void setList(@NonNull RingList ringList) {
        list = ringList;
        if (adapter != null) {
            recyclerView.scrollToPosition(0);
            recyclerView.post(this::refreshSearchResults);
        }
        pendingRefresh = false;
        refreshList();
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
