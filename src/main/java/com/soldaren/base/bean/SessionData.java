package com.soldaren.base.bean;

/**
 * 私信会话，由gson填充。
 */
public class SessionData {
	private SessionInfo info;

	public SessionInfo getInfo() {
		return info;
	}

	public static class SessionInfo {
		public String uid;
		public String name;
		// 1 有未读私信
		public int hasletters;
	}
}
