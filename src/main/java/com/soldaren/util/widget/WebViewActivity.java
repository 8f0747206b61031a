package com.soldaren.util.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.ringdyd.R;

import app.core.base.log.Logger;

/**
 * Shows a web page. Extras: "url" (required), "title" (else the page's own title is shown) and
 * "header_bkg", the title bar's background: a colour such as #ff5500 or an image URL.
 * Links open inside; a link with another scheme is handed to the app that handles it.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private boolean fixedTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_activity_web_view);
        webView = findViewById(R.id.widget_web_view);
        titleView = findViewById(R.id.widget_web_title);
        progressBar = findViewById(R.id.widget_web_progress);
        findViewById(R.id.widget_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        fixedTitle = !TextUtils.isEmpty(title);
        titleView.setText(title);
        setHeaderBackground(intent.getStringExtra("header_bkg"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.w(TAG, "no app for " + url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!fixedTitle) {
                    titleView.setText(title);
                }
            }
        });

        if (TextUtils.isEmpty(url)) {
            Logger.w(TAG, "no url");
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    private void setHeaderBackground(String background) {
        if (TextUtils.isEmpty(background)) {
            return;
        }
        final View header = findViewById(R.id.widget_web_header);
        if (background.startsWith("#")) {
            try {
                header.setBackgroundColor(Color.parseColor(background));
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, "bad header colour " + background);
            }
        } else if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().loadImage(background, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null && !isFinishing()) {
                        header.setBackground(new BitmapDrawable(getResources(), loadedImage));
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
