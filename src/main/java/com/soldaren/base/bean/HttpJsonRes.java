package com.soldaren.base.bean;

/**
 * 服务器的通用json应答：{"result":"success", "msg":"..."}，由gson填充。
 */
public class HttpJsonRes {
	private String result;
	private String msg;

	public String getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
