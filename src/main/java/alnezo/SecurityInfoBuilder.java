package alnezo;

import java.util.Vector;

/**
 * Each scalar setter also sets a has-flag, so NumberSecurityInfo can tell an unset field from one
 * set to 0. Vectors stay null until set and are kept by reference.
 */
public class SecurityInfoBuilder {
    SecurityInfoBuilder() {};

    Vector<MarkStat> stdMarks;
    public SecurityInfoBuilder setStdMarks(Vector<MarkStat> stdMarks) {
        this.stdMarks = stdMarks;
        return this;
    }

    Vector<CustomMark> cusMarks;
    public SecurityInfoBuilder setCusMarks(Vector<CustomMark> cusMarks) {
        this.cusMarks = cusMarks;
        return this;
    }

    boolean hasSecurityLevel = false;
    int securityLevel;
    public SecurityInfoBuilder setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
        hasSecurityLevel = true;
        return this;
    }

    boolean hasBlockThreshold = false;
    int blockThreshold;
    public SecurityInfoBuilder setBlockThreshold(int blockThreshold) {
        this.blockThreshold = blockThreshold;
        hasBlockThreshold = true;
        return this;
    }

    boolean hasSecLv = false;
    int secLv;
    public SecurityInfoBuilder setSecLv(int secLv) {
        this.secLv = secLv;
        hasSecLv = true;
        return this;
    }

    boolean hasMinBlockNum = false;
    int minBlockNum;
    public SecurityInfoBuilder setMinBlockNum(int minBlockNum) {
        this.minBlockNum = minBlockNum;
        hasMinBlockNum = true;
        return this;
    }

    boolean hasTimestamp = false;
    long timestamp;
    public SecurityInfoBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        hasTimestamp = true;
        return this;
    }

    Vector<TucaoTag> tucaoTags;
    public SecurityInfoBuilder setTucaoTags(Vector<TucaoTag> tucaoTags) {
        this.tucaoTags = tucaoTags;
        return this;
    }

    Vector<ExtInfo> exts;
    public SecurityInfoBuilder setExts(Vector<ExtInfo> exts) {
        this.exts = exts;
        return this;
    }

    boolean hasPopupType = false;
    int popupType;
    public SecurityInfoBuilder setPopupType(int popupType) {
        this.popupType = popupType;
        hasPopupType = true;
        return this;
    }

    boolean hasPopupMarks = false;
    Vector<String> popupMarks;
    public SecurityInfoBuilder setPopupMarks(Vector<String> popupMarks) {
        this.popupMarks = popupMarks;
        hasPopupMarks = true;
        return this;
    }

    public NumberSecurityInfo build() {
        return new NumberSecurityInfo(this);
    }
}
