package com.soldaren.core.accessibility.i;

import com.soldaren.core.accessibility.i.b.CheckNode;
import com.soldaren.core.accessibility.i.b.ClickNode;
import com.soldaren.core.accessibility.i.b.IdentifyNode;
import com.soldaren.core.accessibility.i.b.LocateNode;
import com.soldaren.core.accessibility.i.b.OperationNode;
import com.soldaren.core.accessibility.i.b.ScrollNode;

/**
 * 自动授权的一步：在设置页上找到目标开关并操作它
 */
public class ActionBean {
	/**
	 * 动作 id
	 */
	private int actionId;
	/**
	 * 动作的描述
	 */
	private String describe;
	/**
	 * 是否等待窗口变化后再执行
	 */
	private boolean needWaitWindow;
	/**
	 * 执行前等待的时间（毫秒）
	 */
	private int needWaitTime;
	private ScrollNode scrollNode;
	private CheckNode checkNode;
	private IdentifyNode identifyNode;
	private LocateNode locateNode;
	private OperationNode operationNode;
	private ClickNode clickNode;
	/**
	 * 执行后不需要返回上一页
	 */
	private boolean notNeedPerformBack;

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setNeedWaitWindow(boolean needWaitWindow) {
		this.needWaitWindow = needWaitWindow;
	}

	public void setNeedWaitTime(int needWaitTime) {
		this.needWaitTime = needWaitTime;
	}

	public void setScrollNode(ScrollNode scrollNode) {
		this.scrollNode = scrollNode;
	}

	public void setCheckNode(CheckNode checkNode) {
		this.checkNode = checkNode;
	}

	public void setIdentifyNode(IdentifyNode identifyNode) {
		this.identifyNode = identifyNode;
	}

	public void setLocateNode(LocateNode locateNode) {
		this.locateNode = locateNode;
	}

	public void setOperationNode(OperationNode operationNode) {
		this.operationNode = operationNode;
	}

	public void setClickNode(ClickNode clickNode) {
		this.clickNode = clickNode;
	}

	public void setNotNeedPerformBack(boolean notNeedPerformBack) {
		this.notNeedPerformBack = notNeedPerformBack;
	}

	public CheckNode getCheckNode() {
		return checkNode;
	}

	public LocateNode getLocateNode() {
		return locateNode;
	}

	public ClickNode getClickNode() {
		return clickNode;
	}

	public boolean isNotNeedPerformBack() {
		return notNeedPerformBack;
	}

	@Override
	public String toString() {
		return "ActionBean{" +
			"actionId=" + actionId +
			", describe='" + describe + '\'' +
			", needWaitWindow=" + needWaitWindow +
			", needWaitTime=" + needWaitTime +
			", scrollNode=" + scrollNode +
			", checkNode=" + checkNode +
			", identifyNode=" + identifyNode +
			", locateNode=" + locateNode +
			", operationNode=" + operationNode +
			", clickNode=" + clickNode +
			", notNeedPerformBack=" + notNeedPerformBack +
			'}';
	}
}
