/*
 * Callback through which an item's permission flow is started; PermissionFixActivity implements
 * it.
 */
package com.soldaren.core.permissioncompat;

import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;

interface PermissionCallback {
    void startPermission(PermissionBean item);
}
