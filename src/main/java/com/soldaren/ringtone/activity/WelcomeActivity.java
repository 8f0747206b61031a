package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaren.ui.utils.PrivacyProtectionDialog;
import com.soldaren.util.AdUtils;
import com.soldaren.util.SdkInitializer;
import com.soldaren.util.ServerConfig;

import app.core.base.log.Logger;
import e.o.c.a.manager.AdManager;
import e.o.c.a.splash.SplashAd2;
import e.o.c.a.splash.SplashInteractionListener;
import e.o.c.a.splash.SplashLoadCallback;

/**
 * The launcher. On the first start it asks for consent to the privacy policy and starts the SDKs
 * once the user agrees; a refusal closes it. When the server's config allows ads (splash_ad's
 * switch and the ad strategy, as for the quit ad) it shows the splash ad until the ad ends or is
 * skipped. Then it hands its extras and data (push, notification, deep links, change_charge,
 * call-show content) to RingToneMelnodexActivity, which reads them, and finishes.
 */
public class WelcomeActivity extends Activity {
    private static final String TAG = "WelcomeActivity";
    private boolean decided;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SdkInitializer.isFirstStart()) {
            showPrivacyDialog();
        } else {
            showSplash();
        }
    }

    private void showPrivacyDialog() {
        PrivacyProtectionDialog dialog = new PrivacyProtectionDialog(this, new PrivacyProtectionDialog.PrivacyCallback() {
            @Override
            public void onRefuse() {
                decided = true;
                finish();
            }

            @Override
            public void onAgree() {
                decided = true;
                SdkInitializer.initAll();
                showSplash();
            }
        });
        // The close button only cancels the dialog; it comes back until the user agrees or refuses.
        dialog.setOnCancelListener(d -> {
            if (!decided && !isFinishing()) {
                showPrivacyDialog();
            }
        });
        dialog.show();
    }

    private void showSplash() {
        if (!ServerConfig.getInstance().getBoolean("splash_ad_enable")
                || AdUtils.getAdStrategy() != AdUtils.STRATEGY_NONE) {
            startMain();
            return;
        }
        AdManager.getInstance().loadSplashAd(this, new SplashLoadCallback() {
            @Override
            public void onSplashAdLoaded(SplashAd2 ad) {
                if (ad == null) {
                    startMain();
                    return;
                }
                ad.setInteractionListener(new SplashInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        startMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        startMain();
                    }
                });
                setContentView(ad.getSplashView());
            }

            @Override
            public void onError(int code, String message) {
                startMain();
            }

            @Override
            public void onTimeout() {
                startMain();
            }
        });
    }

    private void startMain() {
        Intent intent = new Intent(this, RingToneMelnodexActivity.class);
        Intent launch = getIntent();
        if (launch != null) {
            if (launch.getExtras() != null) {
                intent.putExtras(launch.getExtras());
            }
            intent.setData(launch.getData());
        }
        // A running main screen gets the launch through onNewIntent instead of a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Logger.d(TAG, "start main, data:" + intent.getData());
        startActivity(intent);
        finish();
    }
}
