/*
 * Declares the operations a ring-tone backend exposes: initialization and state checks, opening an
 * order page or building an order WebView, setting a ring tone, querying orders through an
 * OnResultListener, and the resume, reset and destroy lifecycle calls.
 */
package com.soldaren.util.cmcc;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.telecom.OnResultListener;

public interface CmccRingApi {

	void init();

	RingData getCurrentRing();
	boolean isInited();

	void openOrderPage(Context con, @NonNull RingData rd, @NonNull String scenetype);

	WebView createOrderWebView(Activity activity);

	void resume();

	void reset();

	void destroy();

	void setRingTone(Context activity, String flag, @NonNull RingData rd, String floorTag);

	void requestOrderRing(OnResultListener listener, String ringType, boolean requestCurrOrder);

	void setListener(OnResultListener l);

}
