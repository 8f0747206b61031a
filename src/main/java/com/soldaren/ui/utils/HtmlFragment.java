/*
 * Shows a web page, passed in the fragment arguments under "url", in a WebView, and loads it only
 * once the view exists and the fragment is visible to the user. The URL gets a channel parameter
 * when the view is built and common parameters when it is loaded. Links the app recognizes go to
 * its own URL handler, and links leading away from the loaded page open in a separate
 * WebViewActivity.
 */
package com.soldaren.ui.utils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.WebUrlUtils;
import com.soldaren.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;

public class HtmlFragment extends LazyFragment {
	private static final String TAG = "HtmlFragment";
	private WebView webView;
	private String targetUrl;
	private boolean viewCreated;
	private boolean urlLoaded;
	private String loadedUrl;
	private String billboardUrl = "http://album" +
			".example/malbum/serv/billboard.php?create=1&ddsrc=ring_gzh&needstory=1";

	@Override
	protected void lazyLoad() {
		// Both onCreateView and the LazyFragment visibility callback call this, so whichever comes
		// last does the load; urlLoaded stops later calls from reloading the same view.
		if (viewCreated && isLoadable && !urlLoaded && webView != null) {
			loadedUrl = WebUrlUtils.addCommonParams(targetUrl);
			webView.loadUrl(loadedUrl);
			Logger.d(TAG, "final url:" + loadedUrl);
			urlLoaded = true;
		}
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d(TAG, "override url:" + url);
			if (WebUrlUtils.isAppUrl(url)) {
				// For app URLs that carry this marker, any ring that is playing is stopped before
				// the handler runs.
				if (url.contains("w2c_open_webview")) {
					PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
					if (playerService != null && playerService.isPlayingNow()) {
						playerService.stopPlayback();
					}
				}

				WebUrlUtils.handleAppUrl(getActivity(), url);
				return true;
			}

			// Until a page has loaded, or for a null URL, the WebView navigates by itself. A URL
			// equal to or containing the loaded one stays in this WebView. Any other URL opens
			// WebViewActivity, and returning true cancels the load here.
			if (loadedUrl != null && url != null) {
				if (loadedUrl.equals(url) || url.contains(loadedUrl)) {
					Logger.d(TAG, "same url or refresh inside");
				} else {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", url);
					getActivity().startActivity(intent);
					return true;
				}
			}
			return false;
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		try {
			View rootView = inflater.inflate(R.layout.html_frag_layout, container, false);
			webView = (WebView) rootView.findViewById(R.id.webview_content);

			Bundle bundle = getArguments();
			if (bundle == null || bundle.getString("url") == null) {
				Logger.i(TAG, "url is null");
			} else {
				targetUrl = bundle.getString("url");
				// Adds the channel as a query parameter, so "page" becomes "page?isrc=<channel>"
				// and "page?a=1" becomes "page?a=1&isrc=<channel>".
				if(targetUrl.contains("?")){
					targetUrl += "&isrc="+ CommonUtils.getChannelInfo();
				}else {
					targetUrl += "?isrc="+CommonUtils.getChannelInfo();
				}
				Logger.d(TAG, "url:" + targetUrl);
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setDomStorageEnabled(true);
				// 设置WebView不支持缩放
				webSettings.setSupportZoom(false);
				//不保存密码
				webSettings.setSavePassword(false);
				//禁用 file协议
				webSettings.setAllowFileAccess(false);
				//同时加载 http 和 https 的内容
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
				webView.requestFocus(View.FOCUS_DOWN);
				webView.setWebViewClient(webViewClient);
			}
			// Set before calling lazyLoad so that, if the fragment is already visible, the page
			// loads now and does not wait for the next visibility change.
			viewCreated = true;
			lazyLoad();
			return rootView;
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "kuaixiu_wall_crash");
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing both flags lets a recreated view load its page again.
		viewCreated = false;
		urlLoaded = false;
	}
}
