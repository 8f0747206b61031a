/*
 * Plain holder for one selectable call-show entry: title, description, label, paths to its view,
 * config and icon, a timestamp, and an optional preview Bitmap. Each field is set individually
 * through a void setter, and recycle releases the preview when the entry is no longer shown.
 */
package com.soldaren.callshow.model;

import android.graphics.Bitmap;

public class CallShowItem {
    private String title;
    private String description;
    private String viewPath;
    private String configPath;
    private long timestamp;
    private String iconPath;

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getViewPath() {
        return viewPath;
    }

    public String getConfigPath() {
        return configPath;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Stays null until setPreview is called; recycle and getPreview both accept that.
     */
    private Bitmap preview;
    private String label;

    /**
     * Skips a null preview. After this call the Bitmap must not be drawn, and the field still
     * refers to it, so getPreview then returns a recycled bitmap.
     */
    public void recycle() {
        if (preview != null) {
            preview.recycle();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
