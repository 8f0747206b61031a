package com.soldaren.base.bean;

/**
 * 一个铃声合辑。
 */
public class CollectData {
	public String id = "";
	public String title = "";
	public String content = "";
	public String artist = "";
	public String time = "";
	public String pic = "";
	public String favNum = "";
	public boolean isNew;
}
