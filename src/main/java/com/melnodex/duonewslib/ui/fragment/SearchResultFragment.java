package com.melnodex.duonewslib.ui.fragment;

import com.melnodex.duonewslib.bean.NewsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * News results for a search: the news feed's articles whose title holds the keyword,
 * listed as the news tab lists them. When the feed can't be read the page says that news is
 * unavailable.
 */
public class SearchResultFragment extends DuoNewsFragment {
    private String keyword;
    private String source;

    @Override
    protected List<NewsBean.NewsItem> select(List<NewsBean.NewsItem> articles) {
        List<NewsBean.NewsItem> matches = new ArrayList<>();
        for (NewsBean.NewsItem item : articles) {
            if (keyword != null && item.getTitle().contains(keyword)) {
                matches.add(item);
            }
        }
        return matches;
    }

    /**
     * Searches the news for keyword; source says where the search started.
     */
    public void search(String keyword, String source) {
        this.keyword = keyword;
        this.source = source;
        refresh();
    }
}
