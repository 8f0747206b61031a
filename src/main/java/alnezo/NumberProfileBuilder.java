package alnezo;

import java.util.Vector;

/**
 * Each setter except setExts also sets a has-flag, so NumberProfile can tell an unset part from
 * one that was given. exts stays null until set.
 */
public class NumberProfileBuilder {
    NumberProfileBuilder() {};

    boolean hasAttr = false;
    NumberSecurityInfo attr;
    public NumberProfileBuilder setAttr(NumberSecurityInfo attr) {
        this.attr = attr;
        hasAttr = true;
        return this;
    }

    boolean hasPersonalShow = false;
    PersonalShow personalShow;
    public NumberProfileBuilder setPersonalShow(PersonalShow personalShow) {
        this.personalShow = personalShow;
        hasPersonalShow = true;
        return this;
    }

    boolean hasShopShow = false;
    ShopShow shopShow;
    public NumberProfileBuilder setShopShow(ShopShow shopShow) {
        this.shopShow = shopShow;
        hasShopShow = true;
        return this;
    }

    boolean hasTimestamp = false;
    long timestamp;
    public NumberProfileBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        hasTimestamp = true;
        return this;
    }

    boolean hasPersonalNum = false;
    PersonalNum personalNum;
    public NumberProfileBuilder setPersonalNum(PersonalNum personalNum) {
        this.personalNum = personalNum;
        hasPersonalNum = true;
        return this;
    }

    boolean hasShopComments = false;
    ShopComments shopComments;
    public NumberProfileBuilder setShopComments(ShopComments shopComments) {
        this.shopComments = shopComments;
        hasShopComments = true;
        return this;
    }

    boolean hasShopExts = false;
    ShopExts shopExts;
    public NumberProfileBuilder setShopExts(ShopExts shopExts) {
        this.shopExts = shopExts;
        hasShopExts = true;
        return this;
    }

    Vector<ExtInfo> exts;
    public NumberProfileBuilder setExts(Vector<ExtInfo> exts) {
        this.exts = exts;
        return this;
    }

    public NumberProfile build() {
        return new NumberProfile(this);
    }
}
