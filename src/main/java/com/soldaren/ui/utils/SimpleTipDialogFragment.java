package com.soldaren.ui.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringdyd.R;

/**
 * A message with two buttons, shown as a fragment. Without setNegativeButton the left button is
 * a plain Cancel. When both buttons are actions (report / contact us, say), newInstance(msg, true)
 * adds a close mark, so the user can also choose neither.
 *
 * Each button runs its listener with this fragment, then closes the dialog. Texts and the message
 * survive a re-creation of the screen; listeners do not, so the buttons then only close it.
 */
public class SimpleTipDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CLOSABLE = "closable";
    private static final String ARG_GRAVITY = "gravity";
    private static final String ARG_POSITIVE_TEXT = "positive_text";
    private static final String ARG_NEGATIVE_TEXT = "negative_text";

    public interface OnButtonClickListener {
        void onClick(DialogFragment dialog);
    }

    private OnButtonClickListener positiveListener;
    private OnButtonClickListener negativeListener;

    public static SimpleTipDialogFragment newInstance(String message) {
        return newInstance(message, false);
    }

    public static SimpleTipDialogFragment newInstance(String message, boolean closable) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CLOSABLE, closable);
        SimpleTipDialogFragment fragment = new SimpleTipDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SimpleTipDialogFragment setPositiveButton(String text, OnButtonClickListener listener) {
        getArguments().putString(ARG_POSITIVE_TEXT, text);
        positiveListener = listener;
        return this;
    }

    public SimpleTipDialogFragment setNegativeButton(String text, OnButtonClickListener listener) {
        getArguments().putString(ARG_NEGATIVE_TEXT, text);
        negativeListener = listener;
        return this;
    }

    /**
     * gravity is a Gravity constant for the message text; it is centred by default.
     */
    public SimpleTipDialogFragment setMessageGravity(int gravity) {
        getArguments().putInt(ARG_GRAVITY, gravity);
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, "SimpleTipDialogFragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Dialog dialog = new Dialog(requireContext(), R.style.melnodex_dialog_theme);
        dialog.setContentView(R.layout.simple_tip_dialog);

        TextView messageView = dialog.findViewById(R.id.simple_tip_message);
        messageView.setText(args.getString(ARG_MESSAGE));
        messageView.setGravity(args.getInt(ARG_GRAVITY, Gravity.CENTER));

        setupButton(dialog.findViewById(R.id.simple_tip_positive), args.getString(ARG_POSITIVE_TEXT),
                getString(R.string.ok), true);
        setupButton(dialog.findViewById(R.id.simple_tip_negative), args.getString(ARG_NEGATIVE_TEXT),
                getString(R.string.cancel), false);

        View closeView = dialog.findViewById(R.id.simple_tip_close);
        closeView.setVisibility(args.getBoolean(ARG_CLOSABLE) ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(v -> dismiss());
        return dialog;
    }

    private void setupButton(TextView button, String text, String defaultText, final boolean positive) {
        button.setText(TextUtils.isEmpty(text) ? defaultText : text);
        button.setOnClickListener(v -> {
            OnButtonClickListener listener = positive ? positiveListener : negativeListener;
            if (listener != null) {
                listener.onClick(this);
            }
            dismiss();
        });
    }
}
