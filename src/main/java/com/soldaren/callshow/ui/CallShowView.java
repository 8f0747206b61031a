/*
 * Full-screen call-show frame with a close button and three slots: the call-show content, the
 * contact info view and the phone button view. Each setter ignores null, keeps a reference and
 * posts the swap, so the slot is emptied and refilled from the view's message queue and holds one
 * child at a time. The close button reports to a CloseListener, and detaching posts a clear of all
 * slots and references.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.soldaren.callshow.R;

class CallShowView extends FrameLayout {
    private AbstractContentView contentView;
    private ContactContentView infoView;
    private PhoneButtonView phoneView;

    private FrameLayout callShowContainer;
    private FrameLayout infoContainer;
    private FrameLayout phoneContainer;

    /**
     * Callback for the close button; with no listener set, the tap does nothing.
     */
    interface CloseListener {
        void onClose();
    }

    private CloseListener closeListener;

    void setCloseListener(CloseListener l) {
        closeListener = l;
    }
    
    public CallShowView(@NonNull Context context) {
        this(context, null);
    }

    public CallShowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallShowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull final Context context) {
        LayoutInflater.from(context).inflate(R.layout.callshow_layout_call_show_view, this);
        View closeView = findViewById(R.id.closeButton);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        // Pushes the close button down by the status bar height so the status bar does not cover
        // it; this relies on the layout giving the button margin params.
        MarginLayoutParams params = (MarginLayoutParams) closeView.getLayoutParams();
        params.setMargins(0, CallShowUtils.getStatusBarHeight(context), 0, 0);
        closeView.setLayoutParams(params);

        callShowContainer = (FrameLayout) findViewById(R.id.callShowContent);
        infoContainer = (FrameLayout) findViewById(R.id.infoView);
        phoneContainer = (FrameLayout) findViewById(R.id.phoneButton);
    }


    /**
     * The swap is deferred to the message queue; several calls run in order, so the last one
     * posted decides the slot's content.
     */
    void setContentView(final AbstractContentView content) {
        if (content != null) {
            contentView = content;
            post(new Runnable() {
                @Override
                public void run() {
                    callShowContainer.removeAllViews();
                    callShowContainer.addView(content);
                }
            });
        }
    }


    void setInfoView(final ContactContentView info) {
        if (info != null) {
            infoView = info;
            // getFitsSystemWindows exists from API 16; ContactContentView sets it true, so its
            // content starts below the status bar, while older versions keep the layout's own
            // padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int top = 0;
                if (info.getFitsSystemWindows()) {
                    top = CallShowUtils.getStatusBarHeight(getContext());
                }
                infoContainer.setPadding(0, top, 0, 0);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    infoContainer.removeAllViews();
                    infoContainer.addView(info);
                }
            });
        }
    }

    void setPhoneView(final PhoneButtonView view) {
        if (view != null) {
            phoneView = view;
            post(new Runnable() {
                @Override
                public void run() {
                    phoneContainer.removeAllViews();
                    phoneContainer.addView(view);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The clear runs later from the message queue, so any setter swap queued before it runs
        // first and is then removed.
        post(new Runnable() {
            @Override
            public void run() {
                callShowContainer.removeAllViews();
                infoContainer.removeAllViews();
                phoneContainer.removeAllViews();
                infoView = null;
                contentView = null;
                phoneView = null;
            }
        });
    }
}
