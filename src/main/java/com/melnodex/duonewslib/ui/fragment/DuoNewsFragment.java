package com.melnodex.duonewslib.ui.fragment;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.base.BaseFragment;

/**
 * The news tab. Its articles come from an outside news feed that the app has no access to, so the
 * page only says that news is unavailable.
 */
public class DuoNewsFragment extends BaseFragment {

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
     * Reloads the list when the tab is tapped again; with no news feed there is nothing to load.
     */
    public void refresh() {
    }
}
