/*
 * A banner container that rotates ad views in the order and for the durations given by
 * ServerConfig's ad sources. Melnodex and Baidu views are created here, while the Tencent and
 * Taobao slots are only hidden or sized. start() loads adOrders, creates the views whose AdUtils
 * checks return true, picks the first entry and registers the config and scene observers; stop()
 * cancels the timer and unregisters them. SDK callbacks and timer ticks all post messages to
 * adHandler, which records readiness, shows the current source and, on each tick, moves
 * currentOrder on through getNextAdSource. closeAds removes every child and sets adHidden, so
 * onMeasure stops resizing the container.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.VipCallbackHolder;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverType;
import app.core.module.observer.ObserverCenter;
import app.listener.ProgressListener;
import app.listener.RefreshToggleListener;
import app.listener.PrepareListener;
import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MelnodexAdContainer extends RelativeLayout implements PrepareListener{
	private static String LOG_TAG = MelnodexAdContainer.class.getSimpleName();
	private static final String AD_APP_ID = "YOUR_AD_APP_ID";
	private static final String AD_SLOT_ID_1 = "YOUR_AD_SLOT_ID_1";
	private static final String AD_SLOT_ID_2 = "YOUR_AD_SLOT_ID_2";
	private Context context;

	/**
	 * One child per platform; closeAds and the handler hide or null these, and onMeasure sizes the
	 * container from whichever one matches currentAdSource.
	 */
	private View tencentAdView = null;
	private View baiduAdView = null;
	private RelativeLayout taobaoAdLayout = null;
	private MelnodexAdView melnodexAdView = null;
	/**
	 * Set by MSG_AD_READY and read by getNextAdSource; nothing in this class resets them to false.
	 */
	private boolean baiduReady = false;
	private boolean tencentReady = false;
	private boolean taobaoReady = false;
	private ImageButton closeButton = null;

	/**
	 * Each entry carries a platform, an order and a duration in seconds; configObserver swaps in a
	 * fresh list whenever the config refreshes.
	 */
	private ArrayList<ServerConfig.AdSource> adOrders;
	/**
	 * A single timer drives rotation; every reschedule cancels it and makes a new Timer, because a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	private Timer adTimer = new Timer();
	private ServerConfig.AdPlatform currentAdSource;

	private int sceneId;
	/**
	 * Makes sure the Baidu failure analytics event is sent at most once per container, while every
	 * failure still posts MSG_AD_FAILED.
	 */
	private boolean baiduFailedReported;
	/**
	 * Set by showAd and cleared by start; while it is true, MSG_AD_FAILED never forces an
	 * immediate switch.
	 */
	private boolean adShowing;
	private boolean turboEnabled;
	/**
	 * Set by closeAds; once set, onMeasure no longer replaces the container's height.
	 */
	private boolean adHidden;

	private static final int MSG_NEXT_AD = 1104;
	private static final int MSG_AD_READY = 1105;
	private static final int MSG_AD_FAILED = 1106;
	private boolean observersRegistered;

	/**
	 * Holds the index into adOrders, not the entry's order field; getNextAdSource wraps it with a
	 * modulo.
	 */
	private int currentOrder; // 当前显示的广告的order值

	public MelnodexAdContainer(Context context) {
		super(context);
		this.context = context;
	}

	public MelnodexAdContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MelnodexAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	// 广告配置更新时，重新读取广告顺序
	private RefreshToggleListener configObserver = new RefreshToggleListener() {
		@Override
		public void onRefreshToggled(boolean isRefreshSuccess) {
			Logger.debug(LOG_TAG, "ad config is update, init ad then");
			adOrders = ServerConfig.getInstance().getAdSources();
			for (ServerConfig.AdSource s : adOrders){
				Logger.debug(LOG_TAG, "order:" + s.order + " duration:" + s.duration + " source:" + s.platform);
			}
		}
	};

	/**
	 * Stores the latest value reported by the scene observer.
	 */
	private ProgressListener sceneObserver = new ProgressListener() {
		@Override
		public void onProgressChanged(int progress) {
			sceneId = progress;
		}
	};

	/*
	* 初始化被启用的广告
	* */
	private void initAds() {
		// The same three AdUtils checks gate view creation here, the first pick in chooseFirstAd
		// and each rotation step in getNextAdSource.
		if (AdUtils.isInterstitialAdDisabled()) {
			initMelnodexAd();
		}
		if (AdUtils.isAdBlocked()) {
			initBaiduAd(false);
		}
		if (AdUtils.isInternalAdOff()) {
			initTencentAd();
		}

		Logger.debug(LOG_TAG, "finish initialize AD");
	}

	/*
	* 在adOrders中选出被启用的第一个广告，赋值给currentAdSource
	 */
	private void chooseFirstAd() {
		boolean fFound = false;
		Logger.debug(LOG_TAG, "original banner ad size:" + adOrders.size());
		// The scan does not stop at a match, but fFound keeps the first enabled entry. For
		// example, with [BAIDU, MELNODEX] and the Baidu check false, this picks order 1, MELNODEX.
		for (int i = 0; i < adOrders.size(); i++) {
			switch (adOrders.get(i).platform) {
				case MELNODEX:
					// 多多广告被启用，并且还未选出广告
					if (AdUtils.isInterstitialAdDisabled()
							&& !fFound) {
						currentOrder = i;
						currentAdSource = ServerConfig.AdPlatform.MELNODEX;
						fFound = true;
						Logger.debug(LOG_TAG, "first show AD : " + currentAdSource + " order:" + currentOrder);
					}
					break;
				case BAIDU:
					// 百度广告被启用，并且还未选出广告
					if (AdUtils.isAdBlocked() && !fFound) {
						currentOrder = i;
						currentAdSource = ServerConfig.AdPlatform.BAIDU;
						fFound = true;
						Logger.debug(LOG_TAG, "first show AD : " + currentAdSource + " order:" + currentOrder);
					}
					break;
				case TENCENT:
					if (AdUtils.isInternalAdOff() && !fFound) {
						currentOrder = i;
						currentAdSource = ServerConfig.AdPlatform.TENCENT;
						fFound = true;
						Logger.debug(LOG_TAG, "first show AD : " + currentAdSource + " order:" + currentOrder);
					}
					break;
			}
		}
		Logger.debug(LOG_TAG, "finally banner ad size:" + adOrders.size());
		// With no match, currentAdSource stays null, so onMeasure keeps the default size, and a
		// ready message cannot show anything because it has to match a non-null currentAdSource.
		if (!fFound) {
			Logger.debug(LOG_TAG, "no ad when adview first initialized");
			currentAdSource = null;
		}
	}

	/*
 * visible: 初始化完成后的可见性状态
 * */
	private void initBaiduAd(boolean visible) {
		Logger.debug(LOG_TAG, "initialize baidu Ad");
		// The visible argument decides whether the new view starts GONE; start passes false, and
		// reloadBaiduAd passes true.
		baiduAdView = new AdView(context, "YOUR_BAIDU_AD_PLACE_ID");
		AdSettings.setKey(new String[] { "baidu", "中 国 " });
		final long startTime = System.currentTimeMillis();
		((AdView)baiduAdView).setListener(new AdViewListener() {
			// Kept per listener instance, so only the first onAdReady posts MSG_AD_READY; a view
			// recreated by reloadBaiduAd gets a new listener and can report again.
			boolean firstReady = true; // 只处理第一次ready

			@Override
			public void onAdSwitch() {
				Logger.debug(LOG_TAG, "onAdSwitch baidu");
			}

			@Override
			public void onAdShow(JSONObject info) {
				Logger.debug(LOG_TAG, "onAdShow baidu," + info.toString());
			}

			@Override
			public void onAdReady(AdView adView) {
				Logger.debug(LOG_TAG, "onAdReady baidu");
				if (firstReady) {
					firstReady = false;
					Message msg = adHandler.obtainMessage(MSG_AD_READY, ServerConfig.AdPlatform.BAIDU);
					adHandler.sendMessage(msg);
				}
			}

			@Override
			public void onAdFailed(String reason) {
				Logger.debug(LOG_TAG, "onAdFailed baidu, resson:" + reason);
				if (!baiduFailedReported) {
					baiduFailedReported = true;
					Map<String, String> map = new HashMap<>();
					map.put("reason", reason);
					// The event value is the time in milliseconds from the view's creation to its
					// first failure.
					MobclickAgent.onEventValue(RingDDApp.getAppContext(), "BAIDU_BANNER_FAILED", map, (int)(System.currentTimeMillis() - startTime));
				}
				// Callbacks only post messages, so all ad state changes run on adHandler's thread,
				// the one that created this container.
				Message msg = adHandler.obtainMessage(MSG_AD_FAILED, ServerConfig.AdPlatform.BAIDU);
				adHandler.sendMessage(msg);
			}

			@Override
			public void onAdClick(JSONObject info) {
				Logger.info("", "onAdClick " + info.toString());
			}

			@Override
			public void onAdClose(JSONObject info) {
			}
		});
		addView(baiduAdView);
		if (!visible){
			baiduAdView.setVisibility(GONE);
		}
	}

	private void initMelnodexAd() {
		Logger.debug(LOG_TAG, "initialize melnodex Ad");
		melnodexAdView = new MelnodexAdView(context);
		// The Melnodex view starts GONE and reports readiness through onPrepared, because this
		// container is its listener.
		melnodexAdView.setVisibility(GONE);
		melnodexAdView.setAdListener(this);
		addView(melnodexAdView);
	}

	private void initTencentAd() {
	}

	/**
	 * Hides and detaches every ad view for good: the timers stop, children are removed and their
	 * references are cleared, and only initBaiduAd or initMelnodexAd called later would add views
	 * back.
	 */
	private void closeAds() {
		Logger.debug(LOG_TAG, "ad close thread id: " + Thread.currentThread().getId());

		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
		if (melnodexAdView != null) {
			melnodexAdView.stopTimer();
		}
		if (closeButton != null) {
			closeButton.setVisibility(GONE);
		}
		if (melnodexAdView != null) {
			melnodexAdView.setVisibility(GONE);
		}
		if (baiduAdView != null) {
			baiduAdView.setVisibility(GONE);
		}
		if (tencentAdView != null) {
			tencentAdView.setVisibility(GONE);
		}
		if (taobaoAdLayout != null){
			taobaoAdLayout.setVisibility(GONE);
		}

		this.removeAllViews();

		closeButton = null;
		melnodexAdView = null;
		baiduAdView = null;
		tencentAdView = null;
		taobaoAdLayout = null;
		adHidden = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// After the children are measured, the height is replaced with the current ad view's
		// height and the width comes from the spec; for example, a 1080 width spec and a 150 px
		// Baidu view give 1080x150.
		if (currentAdSource == null){
			return;
		}

		// 已经被关闭的广告，则不需要再计算View的尺寸了
		if (adHidden){
			return;
		}

		switch (currentAdSource) {
			case MELNODEX:
				if (melnodexAdView == null){
					return;
				}
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), melnodexAdView.getMeasuredHeight());
				break;
			case BAIDU:
				if (baiduAdView == null)
					return;
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), baiduAdView.getMeasuredHeight());
				break;
			case TENCENT:
				if (tencentAdView == null)
					return;
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), tencentAdView.getMeasuredHeight());
				break;
			case TAOBAO:
				if (taobaoAdLayout == null){
					return;
				}
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), taobaoAdLayout.getMeasuredHeight());
				break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	private class CloseClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// For the ct carrier, a non-VIP user's first three clicks show a VIP dialog, and from
			// the fourth click the ads close at once; other carriers always close at once.
			if(CommonUtils.getCarrier().equals(CommonUtils.Carrier.ct)){ //天翼关闭广告入口
				int times=PrefsUtils.getIntPref(context,"close_banner_ad_times",0);
				Logger.debug(LOG_TAG, "close ad times:" + times);

				if(times<3&& !ModuleManager.getUserInfoManager().getUserInfo().isVip()){
					MessageDialog.DialogBuilder dialogBuilder =new MessageDialog.DialogBuilder(context).setTitle("关闭广告").
							setMessage("开通VIP会员可永久去除广告，同时尊享20万免费彩铃等多项特权.");

					MessageDialog dialog = dialogBuilder.setPositiveButton("了解会员", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new VipCallbackHolder(context,
											CommonUtils.Carrier.ct,
											null,
											"close_banner_ad",
											true,
											false,
											new VipCallbackHolder.VipResultListener() {
												@Override
												public void onResult(boolean succ) {
													if(succ) {
														ToastUtils.show("您已成为尊贵的VIP会员，已为您去除广告 ！");

													}
												}
											}).show();
									dialog.dismiss();
								}
							}).setNegativeButton("关闭一次", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									closeAds();
									dialog.dismiss();
								}
							}).create();

					dialog.show();
					// The counter goes up each time the dialog is shown, whichever button the user
					// then picks.
					PrefsUtils.putIntPref(context, "close_banner_ad_times", ++times);
				}else {
					closeAds();
				}
			}else {
				closeAds();
			}
		}
	}

	private Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_NEXT_AD:
					// When no source is ready, every view is hidden and the same message is posted
					// again after 10 seconds, so polling goes on until an ad becomes ready.
					currentAdSource = getNextAdSource();
					Logger.debug(LOG_TAG, "next ad source = " + currentAdSource);
					if (currentAdSource == null) {
						if (baiduAdView != null) {
							baiduAdView.setVisibility(GONE);
						}
						if (melnodexAdView != null) {
							melnodexAdView.setVisibility(GONE);
						}
						if (tencentAdView != null) {
							tencentAdView.setVisibility(GONE);
						}
						if (closeButton != null) {
							closeButton.setVisibility(GONE);
						}
						if (taobaoAdLayout != null) {
							taobaoAdLayout.setVisibility(GONE);
						}

						if (adTimer != null) {
							adTimer.cancel();
							adTimer = null;
						}
						adTimer = new Timer();
						// 10秒后重新查询显示的广告
						adTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (adHandler != null) {
									adHandler.sendEmptyMessage(MSG_NEXT_AD);
								}
							}
						}, 10000);
					} else {
						showAd();
					}
					break;
				case MSG_AD_READY:
					{
						ServerConfig.AdPlatform source = (ServerConfig.AdPlatform) msg.obj;
						Logger.debug(LOG_TAG, source + " ad ready.");
						if (source == ServerConfig.AdPlatform.BAIDU) {
							baiduReady = true;
						} else if (source == ServerConfig.AdPlatform.TENCENT) {
							tencentReady = true;
						} else if(source == ServerConfig.AdPlatform.TAOBAO){
							taobaoReady = true;
						}
						// A ready message for any other platform only records its flag, which
						// getNextAdSource picks up later; Melnodex sets no flag, because rotation
						// checks isStarted() instead.
						if (currentAdSource != null && source == currentAdSource) {
							currentAdSource = source;
							showAd();
						}
					}
					break;
				case MSG_AD_FAILED:
					{
						ServerConfig.AdPlatform source = (ServerConfig.AdPlatform) msg.obj;
						// 广告失败，没有正在显示广告，并且失败的广告就是当前要显示的广告，则立刻查找下一个广告
						if (!adShowing && source == currentAdSource) {
							if (adHandler != null) {
								adHandler.sendEmptyMessage(MSG_NEXT_AD);
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * requestLayout makes onMeasure run again, so the container takes the newly shown ad's height
	 * before the next rotation is scheduled.
	 */
	private void showAd() {
		Logger.debug(LOG_TAG, "[banner]showAd");
		adShowing = true;

		setVisibility(VISIBLE);
		applyAdVisibility(currentAdSource);

		requestLayout();
		invalidate();
		scheduleNextAd();
	}

	private void scheduleNextAd() {
		try {
			String duration = null;

			// The bounds check is needed because configObserver may have replaced adOrders with a
			// shorter list; a duration of "30" gives a 30000 ms delay.
			if (currentOrder < adOrders.size()){
				duration = adOrders.get(currentOrder).duration;
				Logger.debug(LOG_TAG, "show ad:" + adOrders.get(currentOrder).platform + " duration:" + duration);
			}

			if (duration != null) {
				if (adTimer != null) {
					adTimer.cancel();
					adTimer = null;
				}
				adTimer = new Timer();

				adTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (adHandler != null) {
							adHandler.sendEmptyMessage(MSG_NEXT_AD);
						}
					}
				}, Integer.valueOf(duration) * 1000);
			}
		} catch (IllegalStateException e){}
	}

	// 显示当前的广告，同时隐藏其它的广告view
	private void applyAdVisibility(ServerConfig.AdPlatform platform){
		// Only when turboEnabled is set and ServerConfig's "adturbo_enable" equals "1" are all the
		// ad views made INVISIBLE. Otherwise only the current platform's view is VISIBLE, and the
		// rest become INVISIBLE rather than GONE, so they keep taking part in layout.
		if (turboEnabled && ServerConfig.getInstance().getString("adturbo_enable").equals("1")){
			if (baiduAdView != null) {
				baiduAdView.setVisibility(View.INVISIBLE);
			}
			if (melnodexAdView != null) {
				melnodexAdView.setVisibility(View.INVISIBLE);
			}
			if (tencentAdView != null) {
				tencentAdView.setVisibility(View.INVISIBLE);
			}
			if (taobaoAdLayout != null){
				taobaoAdLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			if (baiduAdView != null) {
				baiduAdView.setVisibility(platform == ServerConfig.AdPlatform.BAIDU ? View.VISIBLE : View.INVISIBLE);
			}
			if (melnodexAdView != null) {
				melnodexAdView.setVisibility(platform == ServerConfig.AdPlatform.MELNODEX ? View.VISIBLE : View.INVISIBLE);
			}
			if (tencentAdView != null) {
				tencentAdView.setVisibility(platform == ServerConfig.AdPlatform.TENCENT ? View.VISIBLE : View.INVISIBLE);
			}
			if (taobaoAdLayout != null){
				taobaoAdLayout.setVisibility(platform == ServerConfig.AdPlatform.TAOBAO ? View.VISIBLE: View.INVISIBLE);
			}
		}

		if (closeButton != null) {
			closeButton.setVisibility(VISIBLE);
			// Brought to the front so it draws above whichever ad view became visible.
			closeButton.bringToFront();
		}
	}

	/**
	 * Moves currentOrder forward cyclically for at most adOrders.size() steps and returns the
	 * first platform that is ready. With 3 entries and currentOrder 2, it checks indexes 0, 1,
	 * then 2. A platform whose view is missing gets created and is skipped this round. If it
	 * returns null after a full loop, currentOrder is back where it started; with an empty list it
	 * changes nothing and returns null.
	 */
	private ServerConfig.AdPlatform getNextAdSource() {
		ServerConfig.AdPlatform source = null;
		if (adOrders.size() > 0) {
			for (int i=0; i<adOrders.size(); i++){ // 查找新的显示的广告
				currentOrder++;

				currentOrder = currentOrder % adOrders.size();
				Logger.debug(LOG_TAG, "morder:" + currentOrder);
				source = adOrders.get(currentOrder).platform;

				switch (source) {
					case MELNODEX:
						if (AdUtils.isInterstitialAdDisabled()) {
							if (melnodexAdView == null) {
								Logger.debug(LOG_TAG, "initializeMelnodexAd");
								initMelnodexAd();
								break;
							}
							// The Melnodex ad counts as ready when its view reports isStarted().
							// Baidu and Tencent rely on flags set by MSG_AD_READY.
							if (melnodexAdView.isStarted()) {
								return source;
							}
						}
						break;
					case BAIDU:
						if (AdUtils.isAdBlocked()) {
							if (baiduAdView == null) {
								Logger.debug(LOG_TAG, "initializeBaiduAd");
								initBaiduAd(false);
								break;
							}
							if (baiduReady) {
								return source;
							}
						}
						break;
					case TENCENT:
						if (AdUtils.isInternalAdOff()) {
							if (tencentAdView == null) {
								Logger.debug(LOG_TAG, "initializeTencentAd");
								initTencentAd();
								break;
							}
							if (tencentReady) {
								return source;
							}
						}
						break;
				}
			}
		}
		return null;
	}

	@Override
	public void onPrepared() {
		if (adHandler != null) {
			Message msg = adHandler.obtainMessage(MSG_AD_READY, ServerConfig.AdPlatform.MELNODEX);
			adHandler.sendMessage(msg);
		}
	}

	public void start() {
		// The container itself is set GONE here. showAd makes it visible again along with the
		// current ad's view.
		this.setVisibility(GONE);
		// start needs close_ad_button to be found inside this container, so the layout must be
		// inflated first; the ct carrier gets a different close icon.
		closeButton = (ImageButton) findViewById(R.id.close_ad_button);
		closeButton.setOnClickListener(new CloseClickListener());
		if (CommonUtils.getCarrier().equals(CommonUtils.Carrier.ct)){
			closeButton.setImageResource(R.drawable.ad_close);
		}

		adShowing = false;
		if (ServerConfig.getInstance().isCacheLoaded()) {
			Logger.debug(LOG_TAG, "ad config is updated");
		} else {
			Logger.debug(LOG_TAG, "ad config is not updated");
		}
		// If getAdSources returns null, no ad views are created and no first ad is chosen, but the
		// observers are still registered.
		adOrders = ServerConfig.getInstance().getAdSources();
		if (adOrders != null){
			initAds();
			chooseFirstAd();
		}

		ObserverCenter.getInstance().register(ObserverType.OBSERVER_CONFIG, configObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_SCENE, sceneObserver);
		observersRegistered = true;
	}

	// 重新创建百度广告并显示
	public void reloadBaiduAd(){
		// Acts only when a Baidu view already exists: it swaps that view for a new, visible one,
		// and baiduReady keeps its earlier value.
		if (AdUtils.isAdBlocked()){
			if (baiduAdView != null){
				removeView(baiduAdView);
				initBaiduAd(true);
			}
		}
	}

	/**
	 * The counterpart to start: it stops timers and observers but leaves the child views, adHidden
	 * and the readiness flags as they are.
	 */
	public void stop() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
		if (melnodexAdView != null) {
			melnodexAdView.stopTimer();
		}
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_CONFIG, configObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SCENE, sceneObserver);
	}
}
