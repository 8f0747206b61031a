package com.soldaren.base.bean;

/**
 * 一条评论（或歌词）。字段名与服务器的json字段一致。
 */
public class CommentData {
	public String cid = "";
	public String rid = "";
	public String uid = "";
	public String name = "";
	public String head_url = "";
	public String comment = "";
	public String createtime = "";
	public int upvote;
	// 回复数
	public int reply;
	// 被回复的评论
	public String tcid = "";
	public String tuid = "";
	public String tname = "";
	public String tcomment = "";
	// 1 歌词
	public int islyric;
	// 歌词状态，-1 用户未上传过歌词，0 可上传
	public int lyricok;
	public int hasmoreLyric;
	public String songname = "";
	public String artist = "";
	// 分组（热门/最新）的第一条显示的分组提示，其余为空
	public String catetoryHint = "";
}
