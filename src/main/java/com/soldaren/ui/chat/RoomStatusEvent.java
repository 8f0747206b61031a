/*
 * Chat event that carries a room's status: online and ring counts, a timestamp, a title, level,
 * label, kind and URL, each filled through its setter and read back unchanged.
 */
package com.soldaren.ui.chat;

public class RoomStatusEvent extends ChatEvent {

    /**
     * Named int codes for a room status (pending 0, active 1, ended 2) and for an off/on flag (0,
     * 1).
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_ENDED = 2;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    /**
     * No defaults beyond Java's: counts start at 0 and strings at null until set.
     */
    private int onlineCount;
    private int ringCount;
    /**
     * A long, unlike the int counts; this class does not fix its unit.
     */
    private long timestamp;
    private String title;
    private int level;
    private String label;
    private int kind;
    private String url;

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getRingCount() {
        return ringCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    public int getKind() {
        return kind;
    }

    public String getUrl() {
        return url;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setRingCount(int ringCount) {
        this.ringCount = ringCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
