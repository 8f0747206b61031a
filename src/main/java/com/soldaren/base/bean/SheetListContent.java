package com.soldaren.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户创建的铃单和收藏的铃单。
 */
public class SheetListContent {
	private List<MideRexInfo> createList = new ArrayList<>();
	private List<MideRexInfo> favoriteList = new ArrayList<>();

	public List<MideRexInfo> getCreateList() {
		return createList;
	}

	public void setCreateList(List<MideRexInfo> list) {
		createList = list;
	}

	public List<MideRexInfo> getFavoriteList() {
		return favoriteList;
	}

	public void setFavoriteList(List<MideRexInfo> list) {
		favoriteList = list;
	}
}
