package com.melnodex.duonewslib.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.http.NewsFeed;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The news tab: the news feed's articles (title and source), newest first. When the feed can't be
 * read the page says that news is unavailable.
 */
public class DuoNewsFragment extends BaseFragment {
    private static final int PAGE_SIZE = 20;

    private final List<NewsBean.NewsItem> items = new ArrayList<>();
    private ListView listView;
    private TextView messageView;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : View.inflate(parent.getContext(),
                    android.R.layout.simple_list_item_2, null);
            NewsBean.NewsItem item = items.get(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
            ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSource());
            return row;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.duonews_fragment;
    }

    @Override
    protected void initViews() {
        listView = findView(R.id.duonews_list);
        messageView = findView(R.id.duonews_message);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        ThreadUtils.runAsync(() -> {
            List<NewsBean.NewsItem> loaded;
            try {
                loaded = select(NewsFeed.load(0, PAGE_SIZE));
            } catch (Exception e) {
                loaded = null;
            }
            final List<NewsBean.NewsItem> result = loaded;
            RingDDApp.getMainHandler().post(() -> show(result));
        });
    }

    private void show(List<NewsBean.NewsItem> loaded) {
        if (listView == null) {
            return;
        }
        items.clear();
        if (loaded != null) {
            items.addAll(loaded);
        }
        adapter.notifyDataSetChanged();
        messageView.setVisibility(loaded == null ? View.VISIBLE : View.GONE);
    }

    /**
     * The articles this page lists out of those the feed gave; the news tab lists them all.
     */
    protected List<NewsBean.NewsItem> select(List<NewsBean.NewsItem> articles) {
        return articles;
    }

    /**
     * Reloads the list when the tab is tapped again.
     */
    public void refresh() {
        if (listView != null) {
            loadData();
        }
    }
}
