// A stand-in for the outside news feed service the news tab (DuoNewsFragment) reads; the service
// and the news library's client of it can't be had. It serves the small list of articles in
// stubs/newsfeed/news.txt (the setting ringdd.news.data names another file), a page at a time.
package com.melnodex.duonewslib.http;

import com.melnodex.duonewslib.bean.NewsBean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The news feed: pages of articles, newest first.
 */
public final class NewsFeed {
    private NewsFeed() {
    }

    /**
     * The articles of page (from 0), at most pageSize; an empty list past the end. Throws when the
     * feed can't be read.
     */
    public static List<NewsBean.NewsItem> load(int page, int pageSize) throws IOException {
        File data = new File(System.getProperty("ringdd.news.data", "stubs/newsfeed/news.txt"));
        List<NewsBean.NewsItem> all = new ArrayList<>();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 4) {
                continue;
            }
            NewsBean.NewsItem item = new NewsBean.NewsItem();
            item.setItemType(3);
            item.setTitle(f[0]);
            item.setSource(f[1]);
            item.setSummary(f[2]);
            item.setPublishTimeSeconds(Integer.parseInt(f[3].trim()));
            item.setPublishTime(Long.parseLong(f[3].trim()) * 1000);
            all.add(item);
        }
        int from = Math.min(all.size(), page * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
}
