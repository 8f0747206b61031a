package com.soldaren.util.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.soldaren.ringdyd.R;

/**
 * Comment input. When a comment from the list is copied, the page tells this view the copied
 * text with setTextInClipborad; pasting exactly that text back is refused, so a comment cannot
 * be reposted by copy and paste.
 */
public class MyEditText extends AppCompatEditText {
    private String textInClipboard;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextInClipborad(String text) {
        textInClipboard = text;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText)
                && !TextUtils.isEmpty(textInClipboard)
                && textInClipboard.equals(getClipboardText())) {
            ToastUtils.show(R.string.widget_paste_comment_refused);
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    private String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).getText();
        return text == null ? null : text.toString();
    }
}
