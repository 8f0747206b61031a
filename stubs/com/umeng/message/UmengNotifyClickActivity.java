// A stand-in for Umeng push's com.umeng.message.UmengNotifyClickActivity, which no registry
// serves: the screen a vendor push channel opens when its notification is tapped. The SDK hands
// the push message to onMessage; here the intent that started the screen is handed over as it is.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    /**
     * The push message; its "body" extra holds the message JSON.
     */
    public void onMessage(Intent intent) {
    }
}
