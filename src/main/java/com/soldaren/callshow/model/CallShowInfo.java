/*
 * Holds the call-show settings for one phone number: an enable flag, a flash flag and view/config
 * strings for the info, button and content areas, each kept in three variants (a default, one for
 * SIM slot 0 and one for slot 1). The setters return this, so a caller can chain them while
 * filling one object. The slot getters choose a variant from an int slot: 0 and 1 pick the slot
 * fields, and any other value (such as 2, used elsewhere for "slot not distinguished") falls back
 * to the default fields. toString prints the phone, every flag, every view/config string and extra
 * for logging.
 */
package com.soldaren.callshow.model;

import java.util.HashMap;
import java.util.Map;

public final class CallShowInfo {
    /**
     * Number this configuration belongs to; only setPhone writes it and getPhone reads it.
     */
    private String phone;

    // 默认配置的 启用/禁用 状态以及闪屏启用状态
    private boolean enable;
    private boolean flashEnable;

    // sim 卡槽 0 的 启用/禁用 状态以及闪屏启用状态
    private boolean enableSlot0;
    private boolean flashEnableSlot0;

    // sim 卡槽 1 的 启用/禁用 状态以及闪屏启用状态
    private boolean enableSlot1;
    private boolean flashEnableSlot1;

    // 默认配置的信息显示配置与信息配置
    private String infoView;
    private String infoConfig;

    // 卡槽 0 的信息显示配置与信息配置
    private String infoViewSlot0;
    private String infoConfigSlot0;

    // 卡槽 1 的信息显示配置与信息配置
    private String infoViewSlot1;
    private String infoConfigSlot1;


    // 默认配置的按钮显示配置与信息配置
    private String buttonView;
    private String buttonConfig;

    // 卡槽 0 的按钮显示配置与信息配置
    private String buttonViewSlot0;
    private String buttonConfigSlot0;

    // 卡槽 1 的按钮显示配置与信息配置
    private String buttonViewSlot1;
    private String buttonConfigSlot1;

    // 默认配置的页面显示配置与信息配置
    private String contentView;
    private String contentConfig;

    // 卡槽 0 的页面显示配置与信息配置
    private String contentViewSlot0;
    private String contentConfigSlot0;

    // 卡槽 1 的页面显示配置与信息配置
    private String contentViewSlot1;
    private String contentConfigSlot1;

    // 任意附加数据
    private Map<String, String> extras = new HashMap<>();

    /**
     * Each setter below assigns exactly one field and returns this, with no validation, so null
     * strings are stored as given and later come back unchanged from the matching getter.
     */
    public CallShowInfo setPhone(String value) {
        phone = value;
        return this;
    }

    public CallShowInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public CallShowInfo setEnableSlot1(boolean enableSlot1) {
        this.enableSlot1 = enableSlot1;
        return this;
    }

    public CallShowInfo setFlashEnableSlot1(boolean flashEnableSlot1) {
        this.flashEnableSlot1 = flashEnableSlot1;
        return this;
    }

    public CallShowInfo setInfoViewSlot1(String infoViewSlot1) {
        this.infoViewSlot1 = infoViewSlot1;
        return this;
    }

    public CallShowInfo setInfoConfigSlot1(String infoConfigSlot1) {
        this.infoConfigSlot1 = infoConfigSlot1;
        return this;
    }

    /**
     * A single string, separate from the extras map; setExtra, getExtra and toString all read or
     * write only this field.
     */
    private String extra;

    public CallShowInfo setEnableSlot0(boolean enableSlot0) {
        this.enableSlot0 = enableSlot0;
        return this;
    }

    public CallShowInfo setFlashEnableSlot0(boolean flashEnableSlot0) {
        this.flashEnableSlot0 = flashEnableSlot0;
        return this;
    }

    public CallShowInfo setInfoViewSlot0(String infoViewSlot0) {
        this.infoViewSlot0 = infoViewSlot0;
        return this;
    }

    public CallShowInfo setInfoConfigSlot0(String infoConfigSlot0) {
        this.infoConfigSlot0 = infoConfigSlot0;
        return this;
    }

    public CallShowInfo setContentViewSlot1(String contentViewSlot1) {
        this.contentViewSlot1 = contentViewSlot1;
        return this;
    }

    public CallShowInfo setContentConfigSlot1(String contentConfigSlot1) {
        this.contentConfigSlot1 = contentConfigSlot1;
        return this;
    }

    public CallShowInfo setContentViewSlot0(String contentViewSlot0) {
        this.contentViewSlot0 = contentViewSlot0;
        return this;
    }

    public CallShowInfo setContentConfigSlot0(String contentConfigSlot0) {
        this.contentConfigSlot0 = contentConfigSlot0;
        return this;
    }

    public CallShowInfo setButtonViewSlot0(String buttonViewSlot0) {
        this.buttonViewSlot0 = buttonViewSlot0;
        return this;
    }

    public CallShowInfo setButtonConfigSlot0(String buttonConfigSlot0) {
        this.buttonConfigSlot0 = buttonConfigSlot0;
        return this;
    }

    public CallShowInfo setButtonViewSlot1(String buttonViewSlot1) {
        this.buttonViewSlot1 = buttonViewSlot1;
        return this;
    }

    public CallShowInfo setButtonConfigSlot1(String buttonConfigSlot1) {
        this.buttonConfigSlot1 = buttonConfigSlot1;
        return this;
    }

    public CallShowInfo setButtonView(String buttonView) {
        this.buttonView = buttonView;
        return this;
    }

    public CallShowInfo setButtonConfig(String buttonConfig) {
        this.buttonConfig = buttonConfig;
        return this;
    }

    public CallShowInfo setContentView(String contentView) {
        this.contentView = contentView;
        return this;
    }

    public CallShowInfo setContentConfig(String contentConfig) {
        this.contentConfig = contentConfig;
        return this;
    }

    public CallShowInfo setInfoView(String infoView) {
        this.infoView = infoView;
        return this;
    }

    public CallShowInfo setInfoConfig(String infoConfig) {
        this.infoConfig = infoConfig;
        return this;
    }

    public CallShowInfo setFlashEnable(boolean flashEnable) {
        this.flashEnable = flashEnable;
        return this;
    }

    public CallShowInfo setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isFlashEnable() {
        return flashEnable;
    }

    /**
     * Slot 0 returns enableSlot0, slot 1 returns enableSlot1, and any other value (2, -1, 5)
     * returns enable. There is no per-field fallback: if only setEnable(true) was called,
     * isEnableForSlot(0) still returns false.
     */
    public boolean isEnableForSlot(int slot)
    {
        return slot == 0 ? enableSlot0 : (slot == 1 ? enableSlot1 : enable);
    }

    public boolean isFlashEnableForSlot(int slot) {
        return slot == 0 ? flashEnableSlot0 : (slot == 1 ? flashEnableSlot1 : flashEnable);
    }

    /**
     * Uses the same three-way choice as the flag getters. A slot variant that was never set
     * returns null, not the default string, so a caller that wants the default has to test for
     * null and then ask again with a slot other than 0 or 1.
     */
    public String getInfoView(int slot) {
        return slot == 0 ? infoViewSlot0 : (slot == 1 ? infoViewSlot1 : infoView);
    }

    public String getInfoConfig(int slot) {
        return slot == 0 ? infoConfigSlot0 : (slot == 1 ? infoConfigSlot1 : infoConfig);
    }

    public String getButtonView(int slot) {
        return slot == 0 ? buttonViewSlot0 : (slot == 1 ? buttonViewSlot1 : buttonView);
    }

    public String getButtonConfig(int slot) {
        return slot == 0 ? buttonConfigSlot0 : (slot == 1 ? buttonConfigSlot1 : buttonConfig);
    }

    public String getContentView(int slot) {
        return slot == 0 ? contentViewSlot0 : (slot == 1 ? contentViewSlot1 : contentView);
    }

    public String getContentConfig(int slot) {
        return slot == 0 ? contentConfigSlot0 : (slot == 1 ? contentConfigSlot1 : contentConfig);
    }

    public String getPhone() {
        return phone;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Strings are wrapped in single quotes and unset ones print as 'null'; the extras map is not
     * included.
     */
    @Override
    public String toString() {
        return "CallShowInfo{" +
                "phone='" + phone + '\'' +
                ", enable=" + enable +
                ", flashEnable=" + flashEnable +
                ", enableSlot0=" + enableSlot0 +
                ", flashEnableSlot0=" + flashEnableSlot0 +
                ", enableSlot1=" + enableSlot1 +
                ", flashEnableSlot1=" + flashEnableSlot1 +
                ", infoView='" + infoView + '\'' +
                ", infoConfig='" + infoConfig + '\'' +
                ", infoViewSlot0='" + infoViewSlot0 + '\'' +
                ", infoConfigSlot0='" + infoConfigSlot0 + '\'' +
                ", infoViewSlot1='" + infoViewSlot1 + '\'' +
                ", infoConfigSlot1='" + infoConfigSlot1 + '\'' +
                ", buttonView='" + buttonView + '\'' +
                ", buttonConfig='" + buttonConfig + '\'' +
                ", buttonViewSlot0='" + buttonViewSlot0 + '\'' +
                ", buttonConfigSlot0='" + buttonConfigSlot0 + '\'' +
                ", buttonViewSlot1='" + buttonViewSlot1 + '\'' +
                ", buttonConfigSlot1='" + buttonConfigSlot1 + '\'' +
                ", contentView='" + contentView + '\'' +
                ", contentConfig='" + contentConfig + '\'' +
                ", contentViewSlot0='" + contentViewSlot0 + '\'' +
                ", contentConfigSlot0='" + contentConfigSlot0 + '\'' +
                ", contentViewSlot1='" + contentViewSlot1 + '\'' +
                ", contentConfigSlot1='" + contentConfigSlot1 + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
