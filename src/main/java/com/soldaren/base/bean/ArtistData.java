package com.soldaren.base.bean;

/**
 * 艺人榜的一项。
 */
public class ArtistData {
	public String name = "";
	public String pic = "";
	// 代表作
	public String work = "";
	// 彩铃销量
	public int sale;
}
