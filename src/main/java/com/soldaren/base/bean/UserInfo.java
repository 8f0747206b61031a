package com.soldaren.base.bean;

import java.util.HashSet;

/**
 * 当前用户的登录与会员信息。
 */
public class UserInfo {
	private String uid = "";
	private String unionId = "";
	private String userName = "";
	private String headPic = "";
	private String ddid = "";
	// 登录方式
	private int loginType;
	// 0 未登录过，1 已登录，2 已退出
	private int loginStatus;
	// 会员类型：0 非会员，1 移动，2 电信，3 联通
	private int vipType;
	private String phoneNum = "";
	private String bindedPhoneNum = "";
	private int fansNum;
	private int followNum;
	// 关注的用户uid，以"|"分隔
	private String followings = "";
	// 彩铃功能：-1 未知，0 未开通，1 已开通
	private int cailingType = -1;
	// 彩铃包月：-1 未知，0 未开通，1 已开通
	private int ringMonth = -1;
	// 视频彩铃会员，0 非会员
	private int videoVip;
	private int verify;
	private int level;
	private int uploadEnable;
	private boolean isSuperuser;
	// 喜欢的视频rid
	private HashSet<String> videoFavorites = new HashSet<>();

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getDDid() {
		return ddid;
	}

	public void setDDid(String ddid) {
		this.ddid = ddid;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public boolean isLogin() {
		return loginStatus == 1;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public boolean isVip() {
		return vipType != 0;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getBindedPhoneNum() {
		return bindedPhoneNum;
	}

	public void setBindedPhoneNum(String bindedPhoneNum) {
		this.bindedPhoneNum = bindedPhoneNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public String getFollowings() {
		return followings;
	}

	public void setFollowings(String followings) {
		this.followings = followings;
	}

	public int getCailingType() {
		return cailingType;
	}

	public void setCailingType(int cailingType) {
		this.cailingType = cailingType;
	}

	public boolean isCailingUser() {
		return cailingType == 1;
	}

	/**
	 * 已开通彩铃功能的会员。
	 */
	public boolean isCailingVip() {
		return isVip() && isCailingUser();
	}

	public int getRingMonth() {
		return ringMonth;
	}

	public void setRingMonth(int ringMonth) {
		this.ringMonth = ringMonth;
	}

	public boolean isRingMonthVip() {
		return ringMonth == 1;
	}

	public int getVideoVip() {
		return videoVip;
	}

	public void setVideoVip(int videoVip) {
		this.videoVip = videoVip;
	}

	public boolean isVideoVip() {
		return videoVip != 0;
	}

	public int getVerify() {
		return verify;
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setUploadEnable(int uploadEnable) {
		this.uploadEnable = uploadEnable;
	}

	public boolean isSuperUser() {
		return isSuperuser;
	}

	public void setIsSuperuser(boolean isSuperuser) {
		this.isSuperuser = isSuperuser;
	}

	public void addVideoFavorite(String rid) {
		videoFavorites.add(rid);
	}

	public void removeVideoFavorite(String rid) {
		videoFavorites.remove(rid);
	}

	public void clearVideoFavorite() {
		videoFavorites.clear();
	}

	public boolean isVideoFavorited(String rid) {
		return videoFavorites.contains(rid);
	}
}
