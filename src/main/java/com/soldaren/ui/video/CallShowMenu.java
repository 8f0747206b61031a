/*
 * Shows a small transparent popup with two choices, setting a ringtone or a call show, placed to
 * the left of an anchor view. A tap logs an analytics event for the chosen choice and passes it to
 * the listener. The popup then closes. With no listener set, a tap only closes the popup.
 */
package com.soldaren.ui.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class CallShowMenu extends PopupWindow implements View.OnClickListener {
    private CallShowMenuListener listener;
    private Context context;

    public CallShowMenu(@NonNull Context ctx) {
        context = ctx;

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.layout_call_show_menu, null);
        view.findViewById(R.id.set_ringtone).setOnClickListener(this);
        view.findViewById(R.id.set_call_show).setOnClickListener(this);

        setContentView(view);
        // Fixed 180 by 60 dp size; the offsets in showAtAnchor are worked out from these two
        // numbers.
        setWidth(CommonUtils.dp2px(180));
        setHeight(CommonUtils.dp2px(60));
        // Focusable so the popup takes key input while shown, and a transparent background so only
        // the inflated layout is visible.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(false);
    }

    public void setListener(CallShowMenuListener listener) {
        this.listener = listener;
    }

    /**
     * The left edge sits 190 dp left of the anchor, so the 180 dp wide popup leaves a 10 dp gap
     * before it. Vertically it is centred on the anchor: with the anchor top at 500 px, height 40
     * px and 60 dp = 90 px, top = 500 - (90 - 40) / 2 = 475.
     */
    public void showAtAnchor(ViewGroup root, View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        showAtLocation(root, Gravity.NO_GRAVITY,
                location[0] - CommonUtils.dp2px(190),
                location[1] - (CommonUtils.dp2px(60) - anchor.getHeight()) / 2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_ringtone:
                // The analytics event is logged only when a listener exists, so clicks with no
                // listener leave no record.
                if (listener != null) {
                    MobclickAgent.onEvent(context, "call_show_menu_click", "ringtone");
                    listener.onRingtoneSelected();
                }
                break;
            case R.id.set_call_show:
                if (listener != null) {
                    MobclickAgent.onEvent(context, "call_show_menu_click", "callshow");
                    listener.onCallShowSelected();
                }
                break;
        }

        // Runs for every click, whichever view was tapped and whether or not a listener is set.
        dismiss();
    }

    public interface CallShowMenuListener {
        void onRingtoneSelected();

        void onCallShowSelected();
    }
}
