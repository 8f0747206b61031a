package com.soldaren.base.bean;

/**
 * 铃单标签。
 */
public class SheetTag {
	private String name;
	private long id;
	private String cate = "";

	public SheetTag(String name, long id) {
		this.name = name;
		this.id = id;
	}

	public SheetTag(String name, long id, String cate) {
		this.name = name;
		this.id = id;
		this.cate = cate;
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}

	public String getCate() {
		return cate;
	}
}
