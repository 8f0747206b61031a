/*
 * Non-cancelable privacy consent dialog whose description text carries two clickable links that
 * open the user agreement and privacy policy pages through an ACTION_VIEW intent. The close button
 * only shows a toast and logs an analytics event, leaving the dialog open. The agree and refuse
 * buttons log the same event, report to the PrivacyCallback and then cancel the dialog. That
 * callback is the only way a caller learns the user's choice.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PrivacyProtectionDialog extends ForceDarkDialog implements View.OnClickListener {
    private PrivacyCallback callback;

    public PrivacyProtectionDialog(@NonNull Context context, @NonNull PrivacyCallback callback) {
        super(context, R.style.melnodex_dialog_theme);
        this.callback = callback;
    }

    /**
     * One of these runs on each tap of the sure or refuse button, before the dialog is cancelled.
     */
    public interface PrivacyCallback {
        void onRefuse();
        void onAgree();
    }

    /**
     * Turns two fixed character ranges of the description string into links. The offsets are
     * hard-coded, so changing the string resource means moving them; a text shorter than 61
     * characters makes setSpan throw IndexOutOfBoundsException.
     */
    private SpannableStringBuilder buildPrivacyText() {
        String fullText = getContext().getResources().getString(R.string.privacy_protection_description);

        ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.ringtone-app.example/ringv1/xmldata/user_protocol_ringtone.html"));
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the standard link look: the paint's link colour plus an underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(true);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.ringtone-app.example/ringv1/xmldata/private_policy_ringtone.html"));
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(true);
            }
        };

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullText);
        // privacySpan covers characters 47 to 53 and protocolSpan 55 to 60, with the end index
        // exclusive. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        spannableStringBuilder.setSpan(privacySpan, 47, 54, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(protocolSpan, 55, 61, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    @Override
    public void onClick(View v) {
        // Each button logs the event "privacy_protection_click" with a button value of close, sure
        // or refuse. Only the close branch returns before the cancel() at the end.
        if (v.getId() == R.id.closeButton) {
            ToastUtils.show("需要点击确定后才可继续使用铃音宝");
            Map<String, String> map = new HashMap<>();
            map.put("button", "close");
            MobclickAgent.onEvent(getContext(), "privacy_protection_click", map);
            // The dialog stays until the user agrees or refuses.
            return;
        } else if (v.getId() == R.id.sureButton) {
            Map<String, String> map = new HashMap<>();
            map.put("button", "sure");
            MobclickAgent.onEvent(getContext(), "privacy_protection_click", map);
            // onAgree and onRefuse run while the dialog is still showing; cancel() follows them.
            callback.onAgree();
        } else if (v.getId() == R.id.refuseButton) {
            Map<String, String> map = new HashMap<>();
            map.put("button", "refuse");
            MobclickAgent.onEvent(getContext(), "privacy_protection_click", map);
            callback.onRefuse();
        }
        // A click from any other view also reaches this cancel().
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate applies the ForceDarkDialog force-dark setting before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_protection);
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.sureButton).setOnClickListener(this);
        findViewById(R.id.refuseButton).setOnClickListener(this);

        TextView descriptionTv = (TextView) findViewById(R.id.description);
        // The LinkMovementMethod set below is what passes taps on to the ClickableSpans; without
        // it the links are drawn but do nothing.
        descriptionTv.setText(buildPrivacyText());

        //setLinksClickable
        descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());
        //去掉点击文本时的背景色
        descriptionTv.setHighlightColor(getContext().getResources().getColor(com.melnodex.duonewslib.R.color.transparent));

        // With cancelable off, the back key cannot close the dialog; only the sure and refuse
        // buttons dismiss it.
        setCancelable(false);
    }
}
