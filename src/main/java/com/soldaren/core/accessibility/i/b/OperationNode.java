package com.soldaren.core.accessibility.i.b;

/**
 * 定位后的操作
 */
public class OperationNode {
	/**
	 * 操作方式
	 */
	private String behavior;

	public void setBehavior(String behavior) {
		this.behavior = behavior;
	}

	@Override
	public String toString() {
		return "OperationNode{" +
			"behavior='" + behavior + '\'' +
			'}';
	}
}
