/*
 * Bottom sheet for choosing which cards, which sound and which contacts a call show applies to,
 * with a cover preview sized to the screen's aspect ratio. Radio changes write straight into one
 * CallshowOptions instance. Contact picking is launched through the listener, and its result
 * returns through onContactsSelected. The set button cancels the dialog and then passes the
 * options to onConfirm, and every cancel calls onDismiss.
 */
package com.soldaren.ui.video.callshow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingData;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ScreenUtils2;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;

import java.util.ArrayList;

/**
 * 来电秀设置的 Dialog
 */

class CallshowSettingDialog extends AlertDialog {
    /**
     * Must differ from request code 1, because BaseCallshowImpl.onActivityResult checks this code
     * first.
     */
    public static final int CONTACTS_REQUEST_CODE = 11;
    private SettingDialogListener listener;
    private CallshowOptions options;
    private TextView contactsTextView;
    private VideoCoverImageView coverImage;
    private RingData ringData;

    CallshowSettingDialog(Context context, RingData ringData, SettingDialogListener listener) {
        super(context, R.style.melnodex_dialog_theme);
        this.listener = listener;
        // A fresh instance per dialog, so every opening starts from the defaults.
        this.options = new CallshowOptions();
        this.ringData = ringData;
    }

    private void setupCardSelection() {
        RadioGroup cardGroup = findViewById(R.id.selectionCard);
        Context ctx = getContext();
        // When the two card slots cannot be told apart, the card section is hidden and the card
        // type keeps its CARD_ALL default.
        if (!CallShowHelper.isSlotDistinguishEnabled(ctx.getApplicationContext())) {
            findViewById(R.id.selectCardTitle).setVisibility(View.GONE);
            cardGroup.setVisibility(View.GONE);
        } else {
            cardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Any checked id other than cardAll or cardOne maps to CARD_TWO.
                    if (checkedId == R.id.cardAll) {
                        options.setCardType(CallshowOptions.CARD_ALL);
                    } else if (checkedId == R.id.cardOne) {
                        options.setCardType(CallshowOptions.CARD_ONE);
                    } else {
                        options.setCardType(CallshowOptions.CARD_TWO);
                    }
                }
            });
        }
    }

    private void bindListeners() {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        View contacts = findViewById(R.id.selectedContacts);
        if (contacts != null) {
            contacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectContacts();
                    }
                }
            });
        }

        View setting = findViewById(R.id.setButton);
        if (setting != null) {
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first also fires the cancel listener, so onDismiss runs for a
                    // confirmed setting as well.
                    cancel();
                    if (listener != null) {
                        listener.onConfirm(options);
                    }
                }
            });
        }

        RadioGroup radioGroup = findViewById(R.id.choseRingtone);
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Every id other than videoVoice means VOICE_OTHER.
                    if (checkedId == R.id.videoVoice) {
                        options.setVoiceType(CallshowOptions.VOICE_VIDEO);
                    } else {
                        options.setVoiceType(CallshowOptions.VOICE_OTHER);
                    }
                }
            });
        }
    }

    /**
     * The result code is ignored, and a null intent leaves both options and label unchanged. A
     * missing or empty list is stored as-is and labelled as all contacts. Names A and B become the
     * label "A  B  ", with two spaces after each name.
     */
    void onContactsSelected(int requestCode, int resultCode, Intent data) {
        if (requestCode == CallshowSettingDialog.CONTACTS_REQUEST_CODE) {
            if (data != null) {
                ArrayList<SimpleContact> contacts = data.getParcelableArrayListExtra("contacts_key");
                options.setContacts(contacts);
                String text = "所有联系人";
                if (contacts != null && !contacts.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (SimpleContact contact : contacts) {
                        sb.append(contact.getName()).append("  ");
                    }
                    text = sb.toString();
                }
                if (contactsTextView != null) {
                    contactsTextView.setText(text);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_callshow_set_menu);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // 添加动画
            params.windowAnimations = R.style.mypopwindow_anim_style;
            // 设置位置
            params.gravity = android.view.Gravity.BOTTOM;
            // 一定要重新设置, 才能生效
            window.setAttributes(params);
        }
        contactsTextView = findViewById(R.id.contactsList);

        // 计算视频 ImageView 高度
        coverImage = findViewById(R.id.coverImage);
        FrameLayout container = findViewById(R.id.previewContainer);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = CommonUtils.dp2px(144.0F);
        // The height follows the screen's aspect ratio. On a 1080x2160 screen where 144dp is
        // 432px, the height is 2160 / 1080 * 432 = 864.
        lp.height = (int) (1.0 * ScreenUtils2.getScreenHeight() / ScreenUtils2.getScreenWidth() * lp.width);
        container.setLayoutParams(lp);

        // Without ring data the preview is left empty.
        if (ringData != null) {
            coverImage.setAspect(ringData.aspect);
            ImageLoader.loadUrlNoPlaceholder(getContext(), ringData.getVideoCoverUrl(), coverImage);
        }

        // Listeners are bound only after setContentView has inflated the views they look up.
        setupCardSelection();
        bindListeners();
    }

    public interface SettingDialogListener {

        void onSelectContacts();

        void onDismiss();

        void onConfirm(@NonNull CallshowOptions results);
    }
}
