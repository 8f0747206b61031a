package com.soldaren.core.permissioncompat.checker;

/**
 * 各权限检查
 */
interface PermissionChecker {
    /**
     * 根据权限类型来决定实际检查的权限
     *
     * @param what 权限类型
     * @return 是否有权限，0表示有权限，-1表示无权限
     */
    int check(int what);

}
