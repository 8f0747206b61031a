package com.soldaren.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.ringdyd.R;

/**
 * The app's message dialog: a title, a message or a custom view, and up to two buttons. Parts
 * that are not set stay hidden. A button runs its listener and then dismisses the dialog, as
 * AlertDialog does. Usually built with {@link DialogBuilder}.
 */
public class MessageDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentContainer;
    private final View buttonBar;
    private final View buttonDivider;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public MessageDialog(@NonNull Context context) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.widget_dialog_message);
        titleView = findViewById(R.id.widget_dialog_title);
        messageView = findViewById(R.id.widget_dialog_message);
        contentContainer = findViewById(R.id.widget_dialog_content);
        buttonBar = findViewById(R.id.widget_dialog_buttons);
        buttonDivider = findViewById(R.id.widget_dialog_button_divider);
        positiveButton = findViewById(R.id.widget_dialog_positive);
        negativeButton = findViewById(R.id.widget_dialog_negative);

        showText(titleView, null);
        showText(messageView, null);
        contentContainer.setVisibility(View.GONE);
        setButton(DialogInterface.BUTTON_POSITIVE, null, null);
        setButton(DialogInterface.BUTTON_NEGATIVE, null, null);
    }

    @Override
    public void setTitle(CharSequence title) {
        showText(titleView, title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        showText(messageView, message);
    }

    /**
     * Puts view where the message goes. A view that still has a parent is taken out of it first.
     */
    public void setView(View view) {
        contentContainer.removeAllViews();
        if (view == null) {
            contentContainer.setVisibility(View.GONE);
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        contentContainer.addView(view);
        contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. A null text hides the button;
     * a null listener makes it only dismiss the dialog.
     */
    public void setButton(final int which, CharSequence text, final DialogInterface.OnClickListener listener) {
        TextView button = which == DialogInterface.BUTTON_POSITIVE ? positiveButton : negativeButton;
        showText(button, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(MessageDialog.this, which);
                }
                dismiss();
            }
        });

        boolean positiveShown = positiveButton.getVisibility() == View.VISIBLE;
        boolean negativeShown = negativeButton.getVisibility() == View.VISIBLE;
        buttonBar.setVisibility(positiveShown || negativeShown ? View.VISIBLE : View.GONE);
        buttonDivider.setVisibility(positiveShown && negativeShown ? View.VISIBLE : View.GONE);
    }

    private static void showText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Collects the parts of a MessageDialog; create() builds it. Each setter returns the builder.
     */
    public static class DialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public DialogBuilder(@NonNull Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public DialogBuilder setTitleText(CharSequence title) {
            return setTitle(title);
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public DialogBuilder setMessageText(CharSequence message) {
            return setMessage(message);
        }

        public DialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public DialogBuilder setContentView(View view) {
            return setView(view);
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public DialogBuilder setPositiveButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public DialogBuilder setNegativeButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public MessageDialog create() {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setView(view);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            return dialog;
        }
    }
}
