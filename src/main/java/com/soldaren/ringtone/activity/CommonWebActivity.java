package com.soldaren.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldaren.util.HttpClient2;
import com.soldaren.util.widget.WebViewActivity;

/**
 * A web page (extras "url", "title") that may be a carrier's second-confirm page of an order.
 * Such a page also carries "order_id", "order_type" (1 VIP, 2 ringback tone), "ring_id" and
 * "log_params"; its opening and closing are logged with them, so the server can match the order.
 */
public class CommonWebActivity extends WebViewActivity {
    private String orderLogParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String orderId = intent.getStringExtra("order_id");
        if (!TextUtils.isEmpty(orderId)) {
            String ringId = intent.getStringExtra("ring_id");
            String logParams = intent.getStringExtra("log_params");
            orderLogParams = "&orderid=" + HttpClient2.urlEncode(orderId)
                    + "&ordertype=" + intent.getIntExtra("order_type", 0)
                    + (TextUtils.isEmpty(ringId) ? "" : "&rid=" + ringId)
                    + (logParams == null ? "" : logParams);
            HttpClient2.sendLogAsync("order_confirm_page", "open", orderLogParams);
        }
    }

    @Override
    protected void onDestroy() {
        if (orderLogParams != null) {
            HttpClient2.sendLogAsync("order_confirm_page", "close", orderLogParams);
        }
        super.onDestroy();
    }
}
