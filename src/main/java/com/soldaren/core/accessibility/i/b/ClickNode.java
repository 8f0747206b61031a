package com.soldaren.core.accessibility.i.b;

/**
 * 自动授权时要点击的节点
 */
public class ClickNode {
	/**
	 * 节点的类名
	 */
	private String className;

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public String toString() {
		return "ClickNode{" +
			"className='" + className + '\'' +
			'}';
	}
}
