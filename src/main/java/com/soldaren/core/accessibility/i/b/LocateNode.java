package com.soldaren.core.accessibility.i.b;

import java.util.List;

/**
 * 定位目标开关的节点
 */
public class LocateNode {
	/**
	 * 目标附近的文字
	 */
	private List<String> findTextList;
	/**
	 * 节点的资源 id 名
	 */
	private String idName;
	/**
	 * 节点的类名
	 */
	private String className;

	public void setFindTextList(List<String> findTextList) {
		this.findTextList = findTextList;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<String> getFindTextList() {
		return findTextList;
	}

	@Override
	public String toString() {
		return "LocateNode{" +
			"findTextList=" + findTextList +
			", idName='" + idName + '\'' +
			", className='" + className + '\'' +
			'}';
	}
}
