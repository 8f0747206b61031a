package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Tab title for a MagicIndicator CommonNavigator: the selected title has the selected colour at
 * full size; the others have the normal colour, shrunk to the minimum scale. While the pager
 * scrolls, colour and size follow the scroll.
 * <p>
 * The four on* methods are those of MagicIndicator's IPagerTitleView.
 */
public class ColorScaleTitleView extends AppCompatTextView implements IPagerTitleView {
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private float minScale = 0.75f;

    public ColorScaleTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        applyScale(1f);
    }

    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        applyScale(minScale);
    }

    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(blend(selectedColor, normalColor, leavePercent));
        applyScale(1f + (minScale - 1f) * leavePercent);
    }

    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(blend(normalColor, selectedColor, enterPercent));
        applyScale(minScale + (1f - minScale) * enterPercent);
    }

    private void applyScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    private static int blend(int from, int to, float fraction) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
