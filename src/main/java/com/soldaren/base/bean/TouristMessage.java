package com.soldaren.base.bean;

/**
 * 游客在房间里发的一条消息。
 */
public class TouristMessage {
	private String uid;
	private String txuid;
	private int msgSeq;
	private String headUrl;
	private String userName;
	private long messageTime;
	private String text;
	private String data;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTxuid(String txuid) {
		this.txuid = txuid;
	}

	public int getMsgSeq() {
		return msgSeq;
	}

	public void setMsgSeq(int msgSeq) {
		this.msgSeq = msgSeq;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
