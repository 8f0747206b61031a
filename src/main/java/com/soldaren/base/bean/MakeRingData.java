package com.soldaren.base.bean;

/**
 * 用户自己制作的铃声/视频。
 */
public class MakeRingData extends RingData {
	// 0 录制，其他为剪辑
	public int makeType;
	public String makeDate = "";
	public String coverPath = "";
	// 1 已上传
	public int upload;
	// 上传进度，-1 表示上传失败
	public int percent;

	public MakeRingData() {
	}
}
