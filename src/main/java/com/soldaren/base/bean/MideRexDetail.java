package com.soldaren.base.bean;

import java.util.ArrayList;

/**
 * 铃单详情：铃单信息和其中的铃声。
 */
public class MideRexDetail {
	private MideRexInfo info;
	private ArrayList<RingData> list;

	public MideRexDetail(MideRexInfo info, ArrayList<RingData> list) {
		this.info = info;
		this.list = list;
	}

	public MideRexInfo getInfo() {
		return info;
	}

	public ArrayList<RingData> getList() {
		return list;
	}
}
