// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

/**
 * A plain title bar: back icon and left title, a middle title, and a right group with a title and
 * an icon.
 */
public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final LinearLayout leftGroup;
    private final ImageView leftIcon;
    private final TextView leftTitle;
    private final TextView middleTitle;
    private final LinearLayout rightGroup;
    private final TextView rightTitle;
    private final ImageView rightIcon;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        setMinimumHeight(height);

        leftGroup = new LinearLayout(context);
        leftGroup.setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new ImageView(context);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        leftGroup.addView(leftIcon, new LayoutParams(height, height));
        leftTitle = new TextView(context);
        leftGroup.addView(leftTitle);
        addView(leftGroup, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        middleTitle = new TextView(context);
        middleTitle.setTextColor(Color.BLACK);
        middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        middleTitle.setGravity(Gravity.CENTER);
        addView(middleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));

        rightGroup = new LinearLayout(context);
        rightGroup.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        rightTitle = new TextView(context);
        rightGroup.addView(rightTitle);
        rightIcon = new ImageView(context);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER);
        rightGroup.addView(rightIcon, new LayoutParams(height, height));
        addView(rightGroup, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftGroup.setOnClickListener(listener);
    }

    @Override
    public void setOnRightClickListener(View.OnClickListener listener) {
        rightGroup.setOnClickListener(listener);
    }

    @Override
    public void setTitle(String title, POSITION position) {
        switch (position) {
            case LEFT:
                leftTitle.setText(title);
                break;
            case RIGHT:
                rightTitle.setText(title);
                break;
            default:
                middleTitle.setText(title);
                break;
        }
    }

    @Override
    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    @Override
    public TextView getMiddleTitle() {
        return middleTitle;
    }

    @Override
    public ImageView getRightIcon() {
        return rightIcon;
    }

    @Override
    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }
}
