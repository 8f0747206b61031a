/*
 * Builds the quit confirmation dialog, which offers home, cancel and exit actions and, when server
 * config allows, loads one native ad from one of three ad networks and shows it above the buttons.
 * onCreate reads the network type and the ad switch from ServerConfig, checks shouldShowAd, and
 * loadAd starts the matching network loader. Each loader's callback wraps the results in AdItem,
 * appends them to adItems and sends MSG_SHOW_AD to the handler, which calls showQuitAd. showQuitAd
 * picks a layout by image mode, and the add methods size the container, inflate views and call
 * AdItem.registerAdView so the network can track impressions and clicks. AdItem reads quitAdType
 * to know which SDK class its adData holds, so quitAdType must be set in onCreate before any
 * AdItem method runs.
 */
package com.soldaren.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.AdUtils;
import com.soldaren.util.ScreenUtils2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.AdContainerView;
import com.umeng.analytics.MobclickAgent;

import ad.feed.AdConfig;
import e.o.c.a.manager.AdManager;
import app.core.base.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示退出时原生广告对话框
 */
public class QuitAdDialog extends ForceDarkDialog {
    private static final String TAG = "QuitDialog";
    private static final String BAIDU_TYPE = "baidu";
    private static final String GDT_TYPE = "gdt";
    private static final String TOUTIAO_TYPE = "toutiao";
    private static boolean adClosed = false;  // 用户关闭过广告后，本进程内不再加载退出广告
    /**
     * Message code that every load callback sends and handleMessage matches to start showQuitAd.
     */
    private static int MSG_SHOW_AD = 1;

    private Context context;
    private AdContainerView adContainer;
    private LinearLayout titleLayout;
    private TextView downloadButton;
    private ImageView adCloseButton;
    private ImageView adHintIcon;
    private TextView tipsText;
    private Button cancelButton;
    private Button okButton;
    /**
     * Read from config in onCreate and forced to false there when no ad is loaded; showQuitAd
     * checks it again, so a late load result cannot show an ad the dialog turned off.
     */
    private boolean quitAdEnabled;
    /**
     * After onCreate this always holds one of the three type constants, so the equals calls on it
     * throughout the class never see null.
     */
    private String quitAdType;

    /**
     * Filled by the load callbacks and never cleared here; showQuitAd only ever displays the first
     * element.
     */
    private List<AdItem> adItems = new ArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so
     * showQuitAd runs there rather than inside the SDK callback.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_SHOW_AD){
                showQuitAd();
            }
        }
    };

    /**
     * The context is kept for the ad SDK constructors, the gdt view binding and startActivity in
     * onHomeClick.
     */
    public QuitAdDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 显示退出广告
     */
    private void showQuitAd(){
        // Checked again when the result arrives because loading is asynchronous and the cache
        // setting is read at call time.
        if(quitAdEnabled && !AdUtils.isAdCacheDisabled()){
            Logger.debug(TAG, "showQuitAD");
            // With no items nothing changes, and the ad views keep the visibility they had.
            if(adItems != null && adItems.size() > 0){
                final AdItem adItem = adItems.get(0);
                Logger.debug(TAG, "ad title:" + adItem.getTitle());
                Logger.debug(TAG, "ad image:" + adItem.getImageUrl());
                adContainer.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.VISIBLE);
                adHintIcon.setVisibility(View.VISIBLE);

                tipsText.setText(adItem.getTitle());
                // Clears any views from an earlier display so the newly inflated layout is the
                // only content.
                adContainer.removeAllViews();

                // The guard is set before the ad views are added; it posts its work, so the mask
                // is applied after layout.
                setupAdClickGuard();
                // 按图片模式显示：4为组图，5为广告自带View，其余按单图处理
                int imageType = adItem.getImageMode();
                switch (imageType) {
                    case 4: {
                        addImageGroupAd(adItem);
                        break;
                    }
                    case 5: {
                        addFeedAdView(adItem);
                        break;
                    }
                    default: {
                        addSingleImageAd(adItem);
                        break;
                    }
                }
            }
        } else {
            Logger.debug(TAG, "can not showQuitAD");
        }
    }

    private void addSingleImageAd(final AdItem adItem) {
        // Sets the container height to 9/16 of its layout width, e.g. width 720 px gives 720 * 9 /
        // 16 = 405 px; this relies on params.width holding a pixel size.
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        int imgHeight = params.width * 9 / 16;
        params.height = imgHeight;
        adContainer.setLayoutParams(params);

        // The findViewById calls search the dialog window and find the views just inflated into
        // the container.
        if(quitAdType.equals(GDT_TYPE)){
            LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_single_img_gdt, adContainer, true);
            ImageView adIcon = findViewById(R.id.ad_icon);
            ImageView adImg = findViewById(R.id.ad_img);
            // This local shadows the field; the inflated ad_container is what gets registered, and
            // registerAdView casts it to NativeAdContainer for gdt binding.
            ViewGroup adContainer = findViewById(R.id.ad_container);
            adIcon.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(adItem.getImageUrl(), adImg,  ImageOptions.getInstance().getPlainOptions());
            adItem.registerAdView(adContainer, adImg);
        } else if(quitAdType.equals(BAIDU_TYPE)){
            LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_single_img, adContainer, true);
            ImageView adIcon = findViewById(R.id.ad_icon);
            ImageView adImg = findViewById(R.id.ad_img);
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageResource(R.drawable.icon_baidu_ad);
            ImageLoader.getInstance().displayImage(adItem.getImageUrl(), adImg,  ImageOptions.getInstance().getPlainOptions());
            adItem.registerAdView(adContainer, adImg);
            adImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adItem.handleClick(v);
                }
            });
        } else if(quitAdType.equals(TOUTIAO_TYPE)){
            LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_single_img, adContainer, true);
            ImageView adIcon = findViewById(R.id.ad_icon);
            ImageView adImg = findViewById(R.id.ad_img);
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageResource(R.drawable.icon_toutiao_ad);
            ImageLoader.getInstance().displayImage(adItem.getImageUrl(), adImg,  ImageOptions.getInstance().getPlainOptions());
            adItem.registerAdView(adContainer, adImg);
        }
    }

    /**
     * 添加广告自带的View，只有广告提供View时才显示
     * @param adItem 广告对象
     */
    private void addFeedAdView(AdItem adItem){
        // Only toutiao ads return a view, so for other types this method adds nothing.
        View adView = adItem.getAdView();
        if(adView != null){
            ViewGroup.LayoutParams viewParams = adView.getLayoutParams();
            ViewGroup.LayoutParams params = adContainer.getLayoutParams();
            // Same 9/16 rule as the single image, applied to both the container and the ad view so
            // they match.
            int imgHeight = params.width * 9 / 16;
            params.height = imgHeight;

            // An ad view without layout params gets new FrameLayout params of full width and the
            // computed height; otherwise only its height is replaced.
            if(viewParams == null) {
                viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight);
            } else {
                viewParams.height = imgHeight;
            }
            adView.setLayoutParams(viewParams);
            adContainer.setLayoutParams(params);
            adContainer.addView(adView);
            adItem.registerAdView(adContainer, adView);
        }

    }

    /**
     * Besides returning the decision, this sends an "ad_strategy_effect" event and sets the close
     * button's visibility. It returns true only when adBlock is false and
     * AdUtils.isAdCacheDisabled() is false.
     */
    private boolean shouldShowAd(){
        // adBlock is true only when the SDK reports ready and the strategy is non-zero.
        boolean sdkReady = AdUtils.isAdSdkReady();
        int adStrategy = AdUtils.getAdStrategy();
        boolean adBlock = sdkReady && adStrategy != 0;
        if (getContext() != null) {
            Map<String, String> params = new HashMap<>(1);
            params.put("quit_ad", adBlock ? "block" : "show");
            MobclickAgent.onEvent(getContext(), "ad_strategy_effect", params);
        }
        // Close button is hidden whenever adBlock holds, even though no ad is loaded in that case.
        adCloseButton.setVisibility(adBlock ? View.GONE : View.VISIBLE);
        if(!adBlock && !AdUtils.isAdCacheDisabled()){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载百度Feed广告
     */
    private void loadBaiduAd(){
        Logger.debug(TAG, "initBaiduFeed");
        // Both ids are read from server config on every load, and the app sid is set on the
        // application context before the BaiduNative instance is built.
        String appId = ServerConfig.getInstance().getString("baidu_ad_app_id");
        String adId = ServerConfig.getInstance().getString("baidu_ad_quit_ad_id");
        BaiduNative.setAppSid(RingDDApp.getAppContext(), appId);
        BaiduNative baiduNative = new BaiduNative(context, adId,
                new BaiduNative.BaiduNativeNetworkListener() {

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        Logger.warn(TAG, "baidu feed, onNativeFail reason:" + errorCode.name());
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> responses) {
                        // An empty result is only logged, so the dialog stays without an ad.
                        if(responses.size() > 0){
                            Logger.debug(TAG, "baidu feed, onNativeLoad, ad size:" + responses.size());
                            for(NativeResponse adData : responses){
                                adItems.add(new AdItem(adData));
                            }
                            // Results reach the UI only through the handler message.
                            handler.sendEmptyMessage(MSG_SHOW_AD);
                        } else {
                            Logger.debug(TAG, "baidu feed, onNativeLoad, ad size is 0");
                        }
                    }
                });
        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        baiduNative.makeRequest(requestParameters);
    }

    /**
     * 加载gdt广告
     */
    private void loadGdtAd(){
        Logger.debug(TAG, "fetchGdtFeed");
        String gdtId = ServerConfig.getInstance().getString("gdt_ad2_app_id");
        String adId = ServerConfig.getInstance().getString("gdt_ad2_quit_ad_id");
        // Requests a single ad from gdt.
        int adCount = 1;
        NativeUnifiedAD nativeAd = new NativeUnifiedAD(context, gdtId, adId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> adList) {
                // An empty list or onNoAD only logs; no retry or fallback network is tried.
                if(adList.size() > 0){
                    Logger.debug(TAG, "fetchGdtFeed feed, onNativeLoad, ad size:" + adList.size());
                    for(NativeUnifiedADData adData : adList){
                        adItems.add(new QuitAdDialog.AdItem(adData));
                    }
                    handler.sendEmptyMessage(MSG_SHOW_AD);
                } else {
                    Logger.debug(TAG, "fetchGdtFeed feed, onNativeLoad, ad size is 0");
                }
            }
            @Override
            public void onNoAD(AdError error) {
                Logger.debug(TAG, "fetchGdtFeed feed, onNoAD, error " + error.getErrorMsg());
            }
        } );
        nativeAd.loadData(adCount);
    }

    /**
     * 根据配置的广告类型加载广告
     */
    private void loadAd() {
        // Called only from onCreate after type normalization, which maps every config value to one
        // of the three types, so the final branch is not reached from there.
        if(quitAdType.equals(BAIDU_TYPE)){
            loadBaiduAd();
        } else if(quitAdType.equals(GDT_TYPE)){
            loadGdtAd();
        } else if(quitAdType.equals(TOUTIAO_TYPE)){
            loadToutiaoAd();
        } else {
            Logger.warn(TAG, "not support");
        }
    }

    /**
     * 加载头条广告
     */
    private void loadToutiaoAd(){
        TTAdNative ttAdNative = AdManager.getInstance().createAdNative(getContext());
        // Requested image size is 80% of screen width at a 16:9 ratio, e.g. 1080 px wide gives 864
        // x 486.
        double widthTmp = ScreenUtils2.getScreenWidth();
        int width = (int)(widthTmp * 0.8);
        int height = (int) (width * 9 / 16.0);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getQuitAdId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setAdCount(1)
                .build();
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int code, String message) {
                Logger.debug(TAG, "tt feed onError : code:" + code + ", msg:" + message);
                Map<String, String> params = new HashMap<>();
                params.put("loadAd", "error");
                params.put("error", "code: " + code + ", msg: " + message);
                // Load failures are reported to analytics under the same event name as success and
                // interaction events.
                MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", params);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                Map<String, String> params = new HashMap<>();
                params.put("loadAd", "success");
                // The success event is sent before the size check, so it also counts loads that
                // returned no ads.
                MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", params);
                if (ads == null || ads.isEmpty() ) {
                    Logger.debug(TAG, "tt feed onFeedAdLoad size 0 .");
                } else {
                    Logger.debug(TAG, "tt feed onFeedAdLoad size " + ads.size());
                    for(TTFeedAd ad : ads){
                        adItems.add(new QuitAdDialog.AdItem(ad));
                    }
                    handler.sendEmptyMessage(MSG_SHOW_AD);
                }
            }
        });
    }

    /**
     * 添加组图广告，最多显示3张图
     * @param adItem 广告对象
     */
    private void addImageGroupAd(AdItem adItem){
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        int containerWidth = params.width;
        // Container height covers one of three images in a row at 16:9, e.g. width 720 gives 720 /
        // 2.5 = 288, then 288 * 9 / 16 = 162.
        int height = (int) (containerWidth / 2.5 * 9 / 16);
        params.height = height;
        adContainer.setLayoutParams(params);

        // Because inflate attaches to adContainer, it returns adContainer itself, so the whole
        // container is registered as the ad view.
        View groupAdView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_img_group, adContainer, true);

        ImageView[] imgViews = new ImageView[3];
        imgViews[0] = findViewById(R.id.group_img1);
        imgViews[1] = findViewById(R.id.group_img2);
        imgViews[2] = findViewById(R.id.group_img3);
        List<String> imgUrls = adItem.getImageUrls();
        // Shows at most three images; with five URLs the first three are shown, with two URLs the
        // third view stays empty.
        int imgNumToShow = 3;
        if (imgUrls.size() <= 3) {
            imgNumToShow = imgUrls.size();
        }
        for (int i = 0; i < imgNumToShow; i++) {
            String imgUrl = imgUrls.get(i);
            if (!StringUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, imgViews[i], ImageOptions.getInstance().getWhiteOptions());
            }
        }
        adItem.registerAdView(adContainer, groupAdView);
    }

    /**
     * 以下载按钮为目标设置广告容器的点击限制
     */
    private void addClickMask(){
        adContainer.limitClickTo(downloadButton);
    }

    private void onAdCloseClick(View v){
        // The static flag makes onCreate of every later dialog in this process skip ad loading.
        adClosed = true;
        titleLayout.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
    }

    private void onAdsReset(){
    }

    private void onAdsCleared(){

    }

    private void onHomeClick(View v){
        trackQuitClick("home");
        dismiss();
        // Sends the user to the home screen, leaving the app running, after dismissing the dialog.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    private void onCancelClick(View v){
        Logger.debug(TAG, "quit dialog click cancel");
        trackQuitClick("cancel");
        dismiss();
    }

    private void onExitClick(View v){
        trackQuitClick("exit");
        // The app exit runs before dismiss, so dismiss is the last call on this dialog.
        RingDDApp.exitApp();
        dismiss();
    }

    private void setupAdClickGuard() {
        // The guard applies when config forces it or when the SDK is ready and the strategy is
        // zero.
        boolean forceGuard = ServerConfig.getInstance().getBoolean("common_limit_ad_click");
        boolean sdkReady = AdUtils.isAdSdkReady();
        int adStrategy = AdUtils.getAdStrategy();
        boolean shouldBlockAd = sdkReady && adStrategy == 0;
        if (forceGuard || shouldBlockAd) {
            // Posting delays the mask until downloadButton has been attached and laid out.
            downloadButton.post(() -> addClickMask());
        }
    }

    private void trackQuitClick(String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        // Uses the application context so the event can be sent while the dialog is being
        // dismissed.
        MobclickAgent.onEvent(RingDDApp.getAppContext(), "user_quit_click", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        // All view fields are looked up here, so no ad method may run before onCreate.
        setContentView(R.layout.dialog_quit_app);
        downloadButton = (TextView) findViewById(R.id.btn_down_apk);
        okButton = findViewById(R.id.ok);
        adCloseButton = findViewById(R.id.ad_close);
        cancelButton = findViewById(R.id.cancel);
        tipsText = findViewById(R.id.tips);
        adContainer = findViewById(R.id.ad_view);
        adHintIcon = findViewById(R.id.ad_hint);
        titleLayout = findViewById(R.id.title_layout);

        adCloseButton.setOnClickListener(this::onAdCloseClick);
        findViewById(R.id.home).setOnClickListener(this::onHomeClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        okButton.setOnClickListener(this::onExitClick);

        // Any missing or unknown config value falls back to gdt.
        quitAdType = ServerConfig.getInstance().getString("quit_ad_type");
        if(BAIDU_TYPE.equals(quitAdType)){
            quitAdType = BAIDU_TYPE;
        } else if(GDT_TYPE.equals(quitAdType)) {
            quitAdType = GDT_TYPE;
        } else if(TOUTIAO_TYPE.equals(quitAdType)){
            quitAdType = TOUTIAO_TYPE;
        } else {
            quitAdType = GDT_TYPE;
        }
        Logger.debug(TAG, "quit ad type:" + quitAdType);
        quitAdEnabled = ServerConfig.getInstance().getBoolean("quit_ad_enable");
        Logger.debug(TAG, "quit ad switch:" + quitAdEnabled);

        // The order matters: shouldShowAd logs an analytics event and changes the close button,
        // and short-circuiting means it runs only when the ad was not closed and the switch is on.
        if(!adClosed && quitAdEnabled && shouldShowAd()) {
            loadAd();
        } else {
            // Turning the switch off here also makes any later showQuitAd call refuse to show an
            // ad.
            quitAdEnabled = false;
            titleLayout.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Non-static inner class so each item can read the dialog's quitAdType and context to cast and
     * bind adData.
     */
    private class AdItem{
        //  百度类型为：NativeResponse， gdt类型为：NativeUnifiedADData，头条类型为：TTFeedAd
        private Object adData;

        public AdItem(Object adData){
            this.adData = adData;
        }

        /**
         * 获取广告标题
         * @return 标题
         */
        public String getTitle(){
            // Baidu supplies the title, while gdt and toutiao supply their description text; any
            // other type yields "".
            if(quitAdType.equals(BAIDU_TYPE)){
                NativeResponse ad = (NativeResponse)adData;
                return ad.getTitle();
            } else if(quitAdType.equals(GDT_TYPE)){
                NativeUnifiedADData ad = (NativeUnifiedADData)adData;
                return ad.getDesc();
            } else if(quitAdType.equals(TOUTIAO_TYPE)){
                TTFeedAd ad = (TTFeedAd)adData;
                return ad.getDescription();
            }
            return "";
        }

        /**
         * 获取广告图片url
         * @return 图片url
         */
        public String getImageUrl(){
            if(quitAdType.equals(BAIDU_TYPE)){
                NativeResponse ad = (NativeResponse)adData;
                return ad.getImageUrl();
            } else if(quitAdType.equals(GDT_TYPE)){
                NativeUnifiedADData ad = (NativeUnifiedADData)adData;
                return ad.getImgUrl();
            } else if(quitAdType.equals(TOUTIAO_TYPE)){
                TTFeedAd ad = (TTFeedAd)adData;
                // Returns the URL of the first valid image whose URL is non-empty; otherwise the
                // URL of the last valid image, or "" when no image is valid.
                List<TTImage> images = ad.getImageList();
                String url = "";
                if(images != null && !images.isEmpty()){
                    for(TTImage image : images){
                        if(image.isValid()) {
                            url = image.getImageUrl();
                            if (!StringUtils.isEmpty(url)) {
                                break;
                            }
                        }
                    }
                }
                return url;
            }
            return "";
        }

        private int getImageMode(){
            // Baidu and gdt always give 3, so showQuitAd takes the single-image path for them;
            // only toutiao can reach the group or ad-view layouts.
            if(quitAdType.equals(BAIDU_TYPE)){
                return 3;
            } else if(quitAdType.equals(GDT_TYPE)){
                return 3;
            } else if(quitAdType.equals(TOUTIAO_TYPE)){
                TTFeedAd ad = (TTFeedAd)adData;
                return ad.getImageMode();
            }
            return 3;
        }

        /**
         * Returns only the non-empty toutiao image URLs; other types get an empty list, which
         * addImageGroupAd would leave without images.
         */
        private List<String> getImageUrls() {
            List<String> urls = new ArrayList<>();
            if(quitAdType.equals(TOUTIAO_TYPE)){
                TTFeedAd ad = (TTFeedAd)adData;
                List<TTImage> images = ad.getImageList();
                if(images != null && !images.isEmpty()) {
                    for (TTImage image : images) {
                        String url = image.getImageUrl();
                        if (!StringUtils.isEmpty(url)) {
                            urls.add(url);
                        }
                    }
                }
            }
            return urls;
        }

        /**
         * 获取广告View,仅仅部分类型广告支持
         */
        private View getAdView(){
            if(quitAdType.equals(TOUTIAO_TYPE)){
                TTFeedAd ad = (TTFeedAd)adData;
                return ad.getAdView();
            }
            return null;
        }

        /**
         * 处理广告点击
         * @param v，广告点击控件
         */
        public void handleClick(View v) {
            // Only Baidu clicks are forwarded here; the other networks detect clicks through their
            // own view registration.
            if(quitAdType.equals(BAIDU_TYPE)){
                NativeResponse ad = (NativeResponse)adData;
                ad.handleClick(v);
            }
        }

        public void registerAdView(ViewGroup container, View adview) {
            // Baidu only records the impression on the given view.
            if(quitAdType.equals(BAIDU_TYPE)){
                NativeResponse ad = (NativeResponse)adData;
                ad.recordImpression(adview);
            } else if(quitAdType.equals(GDT_TYPE)){
                NativeUnifiedADData ad = (NativeUnifiedADData)adData;
                // For gdt the view list names the clickable views, and the container must be a
                // NativeAdContainer because of the cast.
                List<View> views = new ArrayList<>();
                views.add(adview);
                ad.bindAdToView(context, (NativeAdContainer) container, null, views);
                ad.setNativeAdEventListener(new NativeADEventListener() {
                    @Override
                    public void onADExposed() {
                        Logger.debug(TAG, "gdt ad, onADExposed");
                    }

                    @Override
                    public void onADClicked() {
                        Logger.debug(TAG, "gdt ad, onADClicked");
                    }

                    @Override
                    public void onADError(AdError error) {
                        Logger.debug(TAG, "gdt ad, onADError, code:" + error.getErrorCode() + ", msg:" + error.getErrorMsg());
                    }

                    @Override
                    public void onADStatusChanged() {
                    }
                });
            } else if(quitAdType.equals(TOUTIAO_TYPE)){
                TTFeedAd ad = (TTFeedAd)adData;
                // For toutiao the SDK handles clicks itself; the listener only logs and reports
                // show and click events to analytics.
                ad.registerViewForInteraction(container, adview, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        Logger.debug(TAG, "onAdShow: ");
                        Map<String, String> params = new HashMap<>();
                        params.put("event", "onAdShow");
                        MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", params);
                    }

                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        Logger.debug(TAG, "onAdClicked: ");
                        Map<String, String> params = new HashMap<>();
                        params.put("event", "onAdClicked");
                        MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", params);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        Logger.debug(TAG, "onAdCreativeClick: ");
                        Logger.debug(TAG, "onAdShow: ");
                        Map<String, String> params = new HashMap<>();
                        params.put("event", "onAdCreativeClick");
                        MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", params);
                    }
                });
            }
        }
    }
}
