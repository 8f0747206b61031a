/*
 * Implements the news library's NewsAppProxy callbacks so the library can reach app features. It
 * can stop the app's player, get search hot words, fetch one feed ad wrapped as a news item, and
 * log opened landing pages. getFeedAd asks AdUtils.isFeedAdShown first and returns null when ads
 * are off or none is available.
 */
package com.soldaren.util;

import android.view.View;
import android.view.ViewGroup;

import ad.feed.FeedAdManager;

import app.module.ModuleManager;

import com.melnodex.duonewslib.ad.AdData;
import com.melnodex.duonewslib.ad.NewsAppProxy;
import com.melnodex.duonewslib.bean.HotWordBean;
import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.http.gsoncompat.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.soldaren.player.PlayerService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppProxy implements NewsAppProxy {
    private static final String TAG = "AppProxy";

    @Override
    public void stopAppPlayer() {
        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        if (ps != null && ps.isPlayingNow()) {
            ps.stopPlayback();
        }
    }

    @Override
    public List<HotWordBean> getHotWords() {
        List<HotWordBean> hotWordBeans = new ArrayList<>();
        // An empty or missing keyword list gives an empty list, not null.
        if (ModuleManager.getSearchManager().getKeywords() == null || ModuleManager.getSearchManager().getKeywords().isEmpty()) {
            return hotWordBeans;
        }
        
        Gson gSon = GsonFactory.getGson();
        // Keyword objects are converted to HotWordBean by serialising them to JSON and parsing
        // them back, which relies on the field names matching.
        String json = gSon.toJson(ModuleManager.getSearchManager().getKeywords());
        JsonElement element = new JsonParser().parse(json);
        // getAsJsonArray throws if the serialised keywords are not a JSON array.
        for (JsonElement jsonElement : element.getAsJsonArray()) {
            HotWordBean hotWordBean = gSon.fromJson(jsonElement, HotWordBean.class);
            hotWordBeans.add(hotWordBean);
        }
        return hotWordBeans;
    }

    @Override
    public AdData getFeedAd() {
        if (AdUtils.isFeedAdShown()) {
            // A null item means no ad is available, and the method then returns null.
            final FeedAdManager.FeedAdItem feedAdItem = ModuleManager.getAdManager().fetchAd(1);
            if (feedAdItem != null) {
                NewsBean.NewsItem adBean = new NewsBean.NewsItem();
                // Item type 3 is the default; it becomes 2 with the multi-picture list only when
                // the ad has three or more image URLs.
                adBean.setItemType(3);
                List<String> urls = feedAdItem.getImageUrls();
                if (urls != null && urls.size() >= 3) {
                    adBean.setItemType(2);
                    adBean.setMultiPicUrls(urls);
                }
                adBean.setAd(true);
                adBean.setTitle(feedAdItem.getTitle() + " : " + feedAdItem.getDescription());
                adBean.setSource("广告");
                adBean.setSummary(feedAdItem.getDescription());
                // An empty main image URL falls back to the ad's icon as the cover.
                String imgUrl = feedAdItem.getImageUrl();
                if (StringUtils.isEmpty(imgUrl)) {
                    adBean.setCoverImage(feedAdItem.getIconUrl());
                } else {
                    adBean.setCoverImage(imgUrl);
                }
                long time = System.currentTimeMillis();
                adBean.setPublishTime(time);
                // The same instant is stored in milliseconds and seconds, for example
                // 1,700,000,000,123 ms becomes 1,700,000,000 s.
                adBean.setPublishTimeSeconds((int) (time / 1000));
                // The callbacks forward to the captured feedAdItem, so clicks and view binding go
                // through the ad manager's item.
                adBean.setAdEvent(new AdData.AdEvent() {
                    @Override
                    public boolean isAdTypeOne() {
                        return feedAdItem.getAdType() == 1;
                    }

                    @Override
                    public void onAdClick(View v) {
                        feedAdItem.handleClick(v);
                    }

                    @Override
                    public void bindAdView(ViewGroup frameLayout, View labelView) {
                        feedAdItem.bindView(frameLayout, labelView);
                    }
                });

                return adBean;
            }
        }
        
        return null;
    }

    @Override
    public void onLandingPageOpened(String title, String pageUrl, String category) {
        // All three values must be non-empty, or nothing is logged.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(pageUrl) || StringUtils.isEmpty(category)) {
            return;
        }

        try {
            // Single-argument URLEncoder.encode uses the platform default charset. If one call
            // throws, the later values stay unencoded.
            title = URLEncoder.encode(title);
            pageUrl = URLEncoder.encode(pageUrl);
            category = URLEncoder.encode(category);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The content starts with "&", so it can be appended to an existing query string.
        String content = "&title=" + title + "&url=" + pageUrl + "&category=" + category;
        HttpClient2.sendLogAsync("news_landing_page", "success", content);
    }
}
