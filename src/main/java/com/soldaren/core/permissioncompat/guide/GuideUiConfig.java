package com.soldaren.core.permissioncompat.guide;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 引导动画的配置：权限类型、标题和标题中高亮的一段。可放进 Intent 传给 PermissionGuideActivity。
 * 应用名、图标和高亮颜色没有设置时，GuideView 用自己的默认值。
 */
public class GuideUiConfig implements Parcelable {
    private int type;
    /**
     * 目标开关在屏幕上的位置
     */
    private Rect rect;
    private String title;
    /**
     * 标题中高亮的区间 [start, end)，start 为 -1 表示不高亮
     */
    private int titleSpanStart = -1;
    private int titleSpanEnd = -1;
    private int titleSpanColor;
    private String appName;
    private int iconRes;

    public GuideUiConfig() {
    }

    protected GuideUiConfig(Parcel in) {
        type = in.readInt();
        rect = in.readParcelable(Rect.class.getClassLoader());
        title = in.readString();
        titleSpanStart = in.readInt();
        titleSpanEnd = in.readInt();
        titleSpanColor = in.readInt();
        appName = in.readString();
        iconRes = in.readInt();
    }

    public static final Creator<GuideUiConfig> CREATOR = new Creator<GuideUiConfig>() {
        @Override
        public GuideUiConfig createFromParcel(Parcel in) {
            return new GuideUiConfig(in);
        }

        @Override
        public GuideUiConfig[] newArray(int size) {
            return new GuideUiConfig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(rect, flags);
        dest.writeString(title);
        dest.writeInt(titleSpanStart);
        dest.writeInt(titleSpanEnd);
        dest.writeInt(titleSpanColor);
        dest.writeString(appName);
        dest.writeInt(iconRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GuideUiConfig setType(int type) {
        this.type = type;
        return this;
    }

    public GuideUiConfig setRect(Rect rect) {
        this.rect = rect;
        return this;
    }

    public GuideUiConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public GuideUiConfig setTitleSpanStart(int titleSpanStart) {
        this.titleSpanStart = titleSpanStart;
        return this;
    }

    public GuideUiConfig setTitleSpanEnd(int titleSpanEnd) {
        this.titleSpanEnd = titleSpanEnd;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleSpanStart() {
        return titleSpanStart;
    }

    public int getTitleSpanEnd() {
        return titleSpanEnd;
    }

    public int getTitleSpanColor() {
        return titleSpanColor;
    }

    public String getAppName() {
        return appName;
    }

    public int getIconRes() {
        return iconRes;
    }
}
