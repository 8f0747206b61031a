package com.soldaren.base.bean;

/**
 * 一条私信。
 */
public class ChatData {
	public String uid = "";
	public String tuid = "";
	public String username = "";
	public String headurl = "";
	public String msg = "";
	public String date = "";
}
