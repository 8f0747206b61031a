/*
 * Shows a non-cancelable dialog that explains which runtime permissions are still missing. When a
 * marker file in the cache directory is absent, it also appends clickable links to the user
 * agreement and privacy policy. buildAgreementText checks the storage group and, on API levels up
 * to P, the phone-state permission, then picks one of three texts and colours the permission
 * labels. onCreate puts that text in the tip view and hands OK clicks to the caller's
 * PermissionCallback. It passes the dialog along, so the caller decides when to close it.
 */
package com.soldaren.ui.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

/**
 * 权限说明对话框
 */

public class WelcomePermissionDialog extends ForceDarkDialog {

    /**
     * Set once in the constructor and called on every OK click.
     */
    private PermissionCallback listener;

    public interface PermissionCallback {
        void onConfirm(Dialog dialog);
    }

    public WelcomePermissionDialog(@NonNull Context context, @NonNull PermissionCallback listener) {
        super(context, R.style.MelnoDexDialog);
        this.listener = listener;
    }

    /**
     * Reads the permission state each time it is called; onCreate calls it once, so the text is
     * not refreshed while the dialog is open.
     */
    private SpannableStringBuilder buildAgreementText() {
        String storage = "(存储空间)";
        String phone = "(设备信息)";
        boolean isStoragePermissionOk = AndPermission.hasPermissions(RingDDApp.getAppContext(), Permission.Group.STORAGE);
        // android 9.0及以下版本，才判断READ_PHONE_STATE权限
        boolean isPhonePermissionOk = !(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
                !AndPermission.hasPermissions(RingDDApp.getAppContext(), Manifest.permission.READ_PHONE_STATE));
        // Both spans open CommonWebActivity with a url and a title extra, and draw in the paint's
        // link color without underline.
        ClickableSpan protocolClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(RingDDApp.getAppContext(), CommonWebActivity.class);
                intent.putExtra("url", "http://www.ringapp.example/ringv1/xmldata/user_protocol_ringtone.html");
                intent.putExtra("title", "用户协议");
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(RingDDApp.getAppContext(), CommonWebActivity.class);
                intent.putExtra("url", "http://www.ringapp.example/ringv1/xmldata/private_policy_ringtone.html");
                intent.putExtra("title", "隐私政策");
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // Three branches: both permissions missing, only storage missing, or else the phone text.
        // The last branch is taken whenever storage is granted, whatever the phone check returned.
        if (!isStoragePermissionOk && !isPhonePermissionOk) {
            String text = "铃声多多需要获取" + storage + "和" + phone + "权限，以保证铃声正常播放下载和您的账户安全. ";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // Offset 8 is the length of the fixed prefix before the first label. storage is 6
            // characters, so it spans 8 to 14; the joining character sits at 14, and phone spans
            // 15 to 21.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), 8, 8 + storage.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int storageLength = storage.length() + 8;
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), storageLength + 1, storageLength + 1 + phone.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Agreement links appear only on first launch. indexOf runs on text, which now has the
            // same tail appended as the builder, so the offsets it finds match the builder's
            // characters.
            if (isFirstLaunch()) {
                String tail = "确定代表同意《用户协议》和《隐私政策》";
                text += tail;
                String privacy = "《隐私政策》";
                String protocol = "《用户协议》";
                builder.append(tail);
                int privacyIndex = text.indexOf(privacy);
                int privacyEnd = privacyIndex + privacy.length();
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3994d3")),
                        privacyIndex, privacyEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                int protocolIndex = text.indexOf(protocol);
                int protocolEnd = protocolIndex + protocol.length();
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3994d3")),
                        protocolIndex, protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The clickable spans cover the same ranges as the colour spans; they respond to
                // taps only because onCreate sets LinkMovementMethod.
                builder.setSpan(protocolClick, protocolIndex, protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(privacyClick, privacyIndex, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        } else if (!isStoragePermissionOk) {
            // Storage-only text: a single label at the same offset 8, with no joining character.
            String text = "铃声多多需要获取" + storage + "权限，以保证铃声正常播放下载. ";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), 8, 8 + storage.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isFirstLaunch()) {
                String tail = "确定代表同意《用户协议》和《隐私政策》";
                text += tail;
                String privacy = "《隐私政策》";
                String protocol = "《用户协议》";
                builder.append(tail);
                int privacyIndex = text.indexOf(privacy);
                int privacyEnd = privacyIndex + privacy.length();
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3994d3")),
                        privacyIndex, privacyEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                int protocolIndex = text.indexOf(protocol);
                int protocolEnd = protocolIndex + protocol.length();
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3994d3")),
                        protocolIndex, protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setSpan(protocolClick, protocolIndex, protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(privacyClick, privacyIndex, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        } else {
            // Phone text, also used when storage is granted; its label starts at offset 8 like the
            // others.
            String text = "铃声多多需要获取" + phone + "权限，以保证您的账户安全. ";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), 8, 8 + phone.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isFirstLaunch()) {
                String tail = "确定代表同意《用户协议》和《隐私政策》";
                text += tail;
                String privacy = "《隐私政策》";
                String protocol = "《用户协议》";
                builder.append(tail);
                int privacyIndex = text.indexOf(privacy);
                int privacyEnd = privacyIndex + privacy.length();
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3994d3")),
                        privacyIndex, privacyEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                int protocolIndex = text.indexOf(protocol);
                int protocolEnd = protocolIndex + protocol.length();
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3994d3")),
                        protocolIndex, protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setSpan(protocolClick, protocolIndex, protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(privacyClick, privacyIndex, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }
    }

    /**
     * 这里比较tmp文件是否存在，存在则不是第一次启动
     *
     * @return true表示第一次启动
     */
    private boolean isFirstLaunch() {
        // The marker path is the cache directory path followed directly by toplist.tmp. The file
        // is checked on every call, so the answer follows the file system at the moment the text
        // is built.
        String file = DirManager.getDirPath(DirManager.CACHE_DIR_ID) + "toplist.tmp";
        return !FileUtils2.fileExists(file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_welcome_permission);
        TextView tvTip = (TextView) findViewById(R.id.permission_tip);
        findViewById(R.id.permission_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handler does not dismiss the dialog; the callback receives it and must
                // close it.
                listener.onConfirm(WelcomePermissionDialog.this);
            }
        });
        SpannableStringBuilder builder = buildAgreementText();
        tvTip.setText(builder);
        // LinkMovementMethod is what routes taps to the ClickableSpans; the transparent highlight
        // keeps a tapped link from being shaded.
        tvTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvTip.setHighlightColor(getContext().getResources().getColor(com.melnodex.duonewslib.R.color.transparent));
        // Neither touches outside nor the back key can close the dialog, so closing goes through
        // the callback.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

}
