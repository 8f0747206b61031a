// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public interface ITitleBarLayout {
    enum POSITION {
        LEFT,
        MIDDLE,
        RIGHT
    }

    void setOnLeftClickListener(View.OnClickListener listener);

    void setOnRightClickListener(View.OnClickListener listener);

    void setTitle(String title, POSITION position);

    LinearLayout getRightGroup();

    TextView getMiddleTitle();

    ImageView getRightIcon();

    void setLeftIcon(int resId);
}
