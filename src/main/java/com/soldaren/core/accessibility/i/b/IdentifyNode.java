package com.soldaren.core.accessibility.i.b;

import java.util.List;

/**
 * 用来确认当前页面的节点
 */
public class IdentifyNode {
	/**
	 * 找不到时是否可以跳过这一步
	 */
	private boolean allowSkip;
	/**
	 * 页面上应出现的文字
	 */
	private List<String> findTextList;

	public void setAllowSkip(boolean allowSkip) {
		this.allowSkip = allowSkip;
	}

	public void setFindTextList(List<String> findTextList) {
		this.findTextList = findTextList;
	}

	@Override
	public String toString() {
		return "IdentifyNode{" +
			"allowSkip=" + allowSkip +
			", findTextList=" + findTextList +
			'}';
	}
}
