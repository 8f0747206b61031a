package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldaren.ui.utils.PrivacyProtectionDialog;
import com.soldaren.util.SdkInitializer;

import app.core.base.log.Logger;

/**
 * The launcher. On the first start it asks for consent to the privacy policy and starts the SDKs
 * once the user agrees; a refusal closes it. Then it hands its extras and data (push, notification,
 * deep links, change_charge, call-show content) to RingToneMelnodexActivity, which reads them, and
 * finishes.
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
            startMain();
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
                startMain();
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
