package com.soldaren.base.bean;

/**
 * 外部链接(scheme)的 params 中带的铃声，由gson填充。
 */
public class SchemeRingData {
	public String rid;
	public String name;
	public String artist;

	public RingData convert() {
		RingData data = new RingData();
		data.rid = rid == null ? "" : rid;
		data.name = name == null ? "" : name;
		data.artist = artist == null ? "" : artist;
		return data;
	}
}
