package com.soldaren.core.permissioncompat.auto.bean;

import java.util.List;

/**
 * 权限分组
 */
public class PermissionGroup {
	/**
	 * 权限列表
	 */
	private List<PermissionBean> permissions;
	/**
	 * 级别
	 */
	private int level;

	public List<PermissionBean> getPermissions() {
		return permissions;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * 设置权限分组
	 * @param permissions 权限列表
	 * @return 链式调用
	 */
	public PermissionGroup setPermissions(List<PermissionBean> permissions) {
		this.permissions = permissions;
		return this;
	}

	/**
	 * 设置级别
	 * @param level 级别
	 * @return 链式调用
	 */
	public PermissionGroup setLevel(int level) {
		this.level = level;
		return this;
	}
}
