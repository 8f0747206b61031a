package com.melnodex.duonewslib.ui.fragment;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.base.BaseFragment;

/**
 * News results for a search. They come from an outside news feed that the app has no access to,
 * so the page only says that news is unavailable.
 */
public class SearchResultFragment extends BaseFragment {
    private String keyword;
    private String source;

    @Override
    protected int getLayoutId() {
        return R.layout.duonews_fragment_unavailable;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadData() {
    }

    /**
     * Searches the news for keyword; source says where the search started.
     */
    public void search(String keyword, String source) {
        this.keyword = keyword;
        this.source = source;
    }
}
