package com.soldaren.core.accessibility.i.b;

/**
 * 自动授权时检查开关状态的节点
 */
public class CheckNode {
	/**
	 * 节点的类名
	 */
	private String className;
	/**
	 * 开关打开时应有的勾选状态
	 */
	private boolean correctStatus;
	/**
	 * 开关打开时应显示的文字
	 */
	private String correctText;
	/**
	 * 从定位节点向上找的层数
	 */
	private int parentDeep;
	/**
	 * 在父节点中的位置
	 */
	private int childIndex;
	/**
	 * 节点的资源 id 名
	 */
	private String checkNodeIdName;

	public void setClassName(String className) {
		this.className = className;
	}

	public void setCorrectStatus(boolean correctStatus) {
		this.correctStatus = correctStatus;
	}

	public void setCorrectText(String correctText) {
		this.correctText = correctText;
	}

	public void setParentDeep(int parentDeep) {
		this.parentDeep = parentDeep;
	}

	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}

	public void setCheckNodeIdName(String checkNodeIdName) {
		this.checkNodeIdName = checkNodeIdName;
	}

	public boolean isCorrectStatus() {
		return correctStatus;
	}

	public int getParentDeep() {
		return parentDeep;
	}

	public int getChildIndex() {
		return childIndex;
	}

	@Override
	public String toString() {
		return "CheckNode{" +
			"className='" + className + '\'' +
			", correctStatus=" + correctStatus +
			", correctText='" + correctText + '\'' +
			", parentDeep=" + parentDeep +
			", childIndex=" + childIndex +
			", checkNodeIdName='" + checkNodeIdName + '\'' +
			'}';
	}
}
