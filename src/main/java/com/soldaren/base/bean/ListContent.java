package com.soldaren.base.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一页（或缓存中的全部）列表数据，以及服务器返回的分页信息。
 */
public class ListContent<T> {
	public ArrayList<T> data = new ArrayList<>();
	public boolean hasMore;
	public String baseURL = "";
	public String area = "";
	// 数据总数，-1 未知
	public int total = -1;
	// 已读取的页码，-1 未知
	public int page = -1;
	// 用于检测列表是否有更新
	public String sig = "";
	public String localSig = "";
	// 缓存有效期(秒)，负数表示没有
	public int expire = -1;
	// 有新的私信
	public boolean hasLetters;
	// 第一页中热门评论的条数
	public int hotCommentNum;
	// 旧rid -> 新rid
	public HashMap<String, String> fadeRidMap = new HashMap<>();
}
