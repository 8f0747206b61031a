/*
 * Builds a view with two ad slots from one inflated layout, fills each slot from a SearchAd and
 * opens the app market when a filled slot is tapped. Callers bind an ad with bindPrimaryAd or
 * bindSecondaryAd, then show or hide that slot with the matching set...Visible call. A slot starts
 * hidden and stays hidden for VIP users whatever the caller asks. Taps read the ad that the
 * matching bind stored, so a slot tapped before any bind does nothing.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.MarketInstallUtil;
import com.umeng.analytics.MobclickAgent;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.module.ModuleManager;
import app.core.model.ad.search.SearchAd;

import java.util.HashMap;
import java.util.Map;

public class AdHeaderView {
    private Context context;

    private View rootView;
    private RelativeLayout headerLayout, headerLayout2;
    private TextView appName, appName2, desc, desc2;
    private ImageView adIcon, adIcon2;
    private Button installButton, installButton2;

    /**
     * Ads last bound to each slot; null until the matching bind call, and read by the click
     * handlers.
     */
    private SearchAd primaryAd;
    private SearchAd secondaryAd;

    public AdHeaderView(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the caller takes the root from getView and attaches it
        // itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.listitem_header_search_ad, null, false);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
        headerLayout2 = (RelativeLayout) rootView.findViewById(R.id.header_layout1);
        // Both slots start hidden, so nothing shows until an ad is bound and a set...Visible call
        // is made.
        headerLayout.setVisibility(View.GONE);
        headerLayout2.setVisibility(View.GONE);
        appName = (TextView) rootView.findViewById(R.id.app_name);
        appName2 = (TextView) rootView.findViewById(R.id.app_name1);
        desc = (TextView) rootView.findViewById(R.id.des);
        desc2 = (TextView) rootView.findViewById(R.id.des1);
        adIcon = (ImageView) rootView.findViewById(R.id.ad_icon);
        adIcon2 = (ImageView) rootView.findViewById(R.id.ad_icon1);
        installButton = (Button) rootView.findViewById(R.id.btn_install);
        installButton2 = (Button) rootView.findViewById(R.id.btn_install1);

        // The click target is the whole slot layout, not only its install button.
        headerLayout.setOnClickListener(this::onPrimaryAdClick);
        headerLayout2.setOnClickListener(this::onSecondaryAdClick);
    }

    private void onPrimaryAdClick(View view) {
        // A tap before bindPrimaryAd has stored an ad is ignored.
        if (primaryAd == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("package", primaryAd.packageName);
        map.put("app", primaryAd.appName);
        // The search-location ad cache entry for this package is reset before the market opens,
        // and the analytics event carries the package and the app name.
        MarketInstallUtil.resetAdCache(primaryAd.packageName, MarketInstallUtil.AdLocation.search);
        MarketInstallUtil.openMarketWithSource(primaryAd.packageName, primaryAd.source, primaryAd.appName);
        MobclickAgent.onEvent(RingDDApp.getAppContext(), "melnodex_app_ad_click", map);
    }

    private void onSecondaryAdClick(View view) {
        // Same steps as the primary handler, using the second slot's ad.
        if (secondaryAd == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("package", secondaryAd.packageName);
        map.put("app", secondaryAd.appName);
        MarketInstallUtil.resetAdCache(secondaryAd.packageName, MarketInstallUtil.AdLocation.search);
        MarketInstallUtil.openMarketWithSource(secondaryAd.packageName, secondaryAd.source, secondaryAd.appName);
        MobclickAgent.onEvent(RingDDApp.getAppContext(), "melnodex_app_ad_click", map);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Stores the ad for the click handler and fills the first slot's name, description and icon;
     * visibility is not changed here. The ad and its packageName must be non-null.
     */
    public void bindPrimaryAd(SearchAd ad) {
        primaryAd = ad;
        appName.setText(ad.appName);
        desc.setText(ad.desc);
        // Two package names use icons bundled as drawables; any other package gets its icon from
        // iconUrl through the shared image loader with the white display options.
        if (ad.packageName.equals("com.melnodex.child.story")) {
            adIcon.setImageResource(R.drawable.child_story_logo);
        } else if (ad.packageName.equals("com.soldaren.wallpaper")) {
            adIcon.setImageResource(R.drawable.wallpaper_logo);
        } else {
            ImageLoader.getInstance().displayImage(ad.iconUrl, adIcon,
                    ImageOptions.getInstance().getWhiteOptions());
        }
    }

    /**
     * Mirror of bindPrimaryAd for the second slot's views.
     */
    public void bindSecondaryAd(SearchAd ad) {
        secondaryAd = ad;
        appName2.setText(ad.appName);
        desc2.setText(ad.desc);
        if (ad.packageName.equals("com.melnodex.child.story")) {
            adIcon2.setImageResource(R.drawable.child_story_logo);
        } else if (ad.packageName.equals("com.soldaren.wallpaper")) {
            adIcon2.setImageResource(R.drawable.wallpaper_logo);
        } else {
            ImageLoader.getInstance().displayImage(ad.iconUrl, adIcon2,
                    ImageOptions.getInstance().getWhiteOptions());
        }
    }

    /**
     * VIP status is checked on every call and wins over the argument, so for a VIP user the slot
     * is hidden even when visible is true.
     */
    public void setPrimaryVisible(boolean visible) {
        if (ModuleManager.getUserInfoManager().getUserInfo().isVip()) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSecondaryVisible(boolean visible) {
        if (ModuleManager.getUserInfoManager().getUserInfo().isVip()) {
            headerLayout2.setVisibility(View.GONE);
        } else {
            headerLayout2.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
