/*
 * Pairs a key string with a value string and adds a count. The count starts at 0 because the
 * constructor leaves it unset, and only setCount changes it.
 */
package com.soldaren.ringtone.tim;

public class PairedInfo {
    private String key;
    private String value;
    private int count;

    public PairedInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
