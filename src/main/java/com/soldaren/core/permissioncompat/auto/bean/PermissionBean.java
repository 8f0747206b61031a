package com.soldaren.core.permissioncompat.auto.bean;

import android.content.Context;
import android.net.Uri;

import com.soldaren.core.accessibility.i.ActionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限描述
 */
public class PermissionBean implements Cloneable {
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 引导页面
	 */
	private IntentBean intent;
	/**
	 * 自动授权动作列表
	 */
	private List<ActionBean> actionList;
	/**
	 * 权限id
	 */
	private int type;
	/**
	 * 优先级
	 */
	private int priority;
	/**
	 * 是否可勾选
	 */
	private boolean checkable;
	/**
	 * 引导动画类型
	 */
	private int guideAnimationType;

	/**
	 * 引导提示语
	 */
	private List<String> guideTextList;

	/**
	 * Copies the intent and rebuilds the action list without nulls. ActionBean elements and
	 * guideTextList are shared with the original.
	 */
	@Override
	public Object clone() {
		try {
			PermissionBean o = (PermissionBean) super.clone();
			if (intent != null) {
				o.setIntent((IntentBean) intent.clone());
			}
			if (actionList != null) {
				List<ActionBean> o_list = new ArrayList<>();
				for (ActionBean b : actionList) {
					if (b != null) {
						o_list.add(b);
					}
				}
				o.setActionList(o_list);
			}
			return o;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return this;
		}
	}

	/**
	 * Each call returns a new list without nulls, or null when no list is set. Changing the
	 * returned list does not change this bean.
	 */
	public List<ActionBean> getActionList() {
		if (actionList == null) {
			return null;
		}

		List<ActionBean> clone_list = new ArrayList<>();
		for (ActionBean actionBean: actionList) {
			if (actionBean != null) {
				clone_list.add(actionBean);
			}
		}

		return clone_list;
	}

	public int getGuideAnimationType() {
		return guideAnimationType;
	}

	public List<String> getGuideTextList() {
		return guideTextList;
	}

	/**
	 * Returns a copy, so callers such as openAppSettings can change it without touching the stored
	 * intent.
	 */
	public IntentBean getIntent() {
		if(intent == null) {
			return null;
		}

		return (IntentBean) this.intent.clone();
	}

	public int getPriority() {
		return priority;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public boolean isCheckable() {
		return checkable;
	}

	/**
	 * A null argument keeps the current list instead of clearing it.
	 */
	public void setActionList(List<ActionBean> actionList) {
		if (actionList != null) {
			this.actionList = new ArrayList<>();
			for (ActionBean actionBean: actionList) {
				if (actionBean != null) {
					this.actionList.add(actionBean);
				}
			}
		}
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setGuideAnimationType(int guideAnimationType) {
		this.guideAnimationType = guideAnimationType;
	}

	public void setGuideTextList(List<String> guideTextList) {
		this.guideTextList = guideTextList;
	}

	/**
	 * A null argument keeps the current intent.
	 */
	public void setIntent(IntentBean intent) {
		if(intent != null) {
			this.intent = (IntentBean) intent.clone();
		}
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 打开某个权限的引导页面
	 *
	 * @param context 上下文
	 * @return 是否打开成功
	 */
	public boolean startIntent(Context context) {
		try {
			// A bean without an intent throws here, which is caught and returns false.
			context.startActivity(this.getIntent().toIntent());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public String toString() {
		return "PermissionBean{" +
			"title='" + title + '\'' +
			", intent=" + intent +
			", actionList=" + actionList +
			", type=" + type +
			", priority=" + priority +
			", checkable=" + checkable +
			", guideAnimationType=" + guideAnimationType +
			", guideTextList=" + guideTextList +
			'}';
	}

	/**
	 * 打开App的详情页面
	 * @param context 上下文
	 */
	public boolean openAppSettings(Context context) {
		try {
			IntentBean openAppDetailsIntent = this.getIntent();
			// Changes only the copy. The data becomes a "package:" URI for this app's own package.
			openAppDetailsIntent
				.setData(Uri.fromParts("package", context.getPackageName(), null).toString());
			context.startActivity(openAppDetailsIntent.toIntent());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
