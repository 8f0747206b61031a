package com.soldaren.base.bean;

/**
 * 推荐软件。
 */
public class MelnodexSoftData {
	public String mSoftName = "";
	public String mPicURL = "";
	public String mSoftURL = "";
	public String mSoftIntro = "";
}
