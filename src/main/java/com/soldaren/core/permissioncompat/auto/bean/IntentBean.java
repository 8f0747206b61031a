package com.soldaren.core.permissioncompat.auto.bean;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

/**
 * Intent对象的描述
 */
public class IntentBean implements Cloneable {
	/**
	 * Intent的描述
	 */
	private String describe;
	/**
	 * 组件的包名
	 */
	private String packageName;
	/**
	 * 组件的类名
	 */
	private String activityName;
	/**
	 *   Intent的action
	 */
	private String action;
	/**
	 * String，带一个key-value，例如waterMark=张三
	 */
	private String extra;
	/**
	 * intent对象的数据
	 */
	private String data;

	/**
	 * The key is the text before the first '=', so "waterMark=张三" gives "waterMark". Without an
	 * '=' the substring throws and "" is returned.
	 */
	private String extraKey() {
		try {
			return extra.substring(0, extra.indexOf("="));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The value is the text after the first '=', so "a=b=c" gives "b=c".
	 */
	private String extraValue() {
		try {
			return extra.substring(extra.indexOf("=") + 1);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * A shallow copy is enough because every field is an immutable String.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return this;
		}
	}

	public String getAction() {
		return action;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getData() {
		return data;
	}

	public String getDescribe() {
		return describe;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * 转换为Inent对象
	 *
	 * @return intent对象
	 */
	public Intent toIntent() {
		Intent intent = new Intent(action);
		// An explicit component is set only when there is no action and a class name is given.
		if (action == null && activityName != null) {
			intent.setComponent(new ComponentName(packageName, activityName));
		}
		// The package is set even when an action is present, which limits resolution to that
		// package.
		intent.setPackage(packageName);
		if (data != null) {
			intent.setData(Uri.parse(data));
		}
		putExtraInto(intent);
		return intent;
	}

	public String getPackageName() {
		return packageName;
	}

	public void putExtraInto(Intent intent) {
		if (extra != null && !extra.isEmpty()) {
			String key = extraKey();
			String value = extraValue();
			// Both parts must be non-empty, so "k=" and "=v" add no extra.
			if (!key.isEmpty() && !value.isEmpty()) {
				intent.putExtra(key, value);
			}
		}
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		return "IntentBean{" +
			"describe='" + describe + '\'' +
			", sPackage='" + packageName + '\'' +
			", activity='" + activityName + '\'' +
			", action='" + action + '\'' +
			", extra='" + extra + '\'' +
			", data='" + data + '\'' +
			'}';
	}
}
