/*
 * Handles a tap on a push notification. The superclass passes the message to onMessage, which
 * takes type, para and action from the "extra" object of the JSON body. It then starts
 * WelcomeActivity with those three values as string extras. The activity shows nothing of its own:
 * onResume finishes it at once, and the launch is posted to the UI thread. If the body is empty or
 * parsing fails, all three values stay empty, but the launch still happens.
 */
package com.soldaren.ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldaren.ringtone.activity.WelcomeActivity;
import com.umeng.message.UmengNotifyClickActivity;

import app.core.base.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 接受友盟的推送消息，并启动主应用。
 */
public class PushLaunchActivity extends UmengNotifyClickActivity {
    private static String TAG = PushLaunchActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        // A null or empty body skips parsing entirely, so type, para and action stay as empty
        // strings.
        String body = intent.getStringExtra("body");
        Logger.i(TAG, body);
        JSONTokener jsonParser;
        JSONObject jsonObject;
        String type = "";
        String action = "";
        String para = "";
        if (!TextUtils.isEmpty(body)) {
            jsonParser = new JSONTokener(body);
            try {
                jsonObject = (JSONObject) jsonParser.nextValue();
                if (jsonObject != null) {
                    // optString returns "" for a missing key, so a body of {"extra":{"type":"1"}}
                    // gives type "1" with para and action empty.
                    jsonObject = jsonObject.optJSONObject("extra");
                    if (jsonObject != null) {
                        type = jsonObject.optString("type");
                        para = jsonObject.optString("para");
                        action = jsonObject.optString("action");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG, "push, type:" + type + " ,para:" + para);
        final String typeValue = type;
        final String paraValue = para;
        final String actionValue = action;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "启动主应用");
                // The intent is built from the application context but started through this
                // activity, so no new-task flag is set here.
                Intent launchIntent = new Intent(RingDDApp.getAppContext(), WelcomeActivity.class);
                launchIntent.putExtra("type", typeValue);
                launchIntent.putExtra("para", paraValue);
                launchIntent.putExtra("action", actionValue);
                startActivity(launchIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        // Finishing in onResume means this activity never stays on screen; it exists only to
        // receive the tap and hand off to WelcomeActivity.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop");
    }
}
