package com.soldaren.core.accessibility.i.b;

/**
 * 查找目标时要滚动的列表节点
 */
public class ScrollNode {
	/**
	 * 节点的类名
	 */
	private String className;

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public String toString() {
		return "ScrollNode{" +
			"className='" + className + '\'' +
			'}';
	}
}
