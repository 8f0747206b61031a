/*
 * Package-private callback with one method that receives a PermissionBean result.
 */
package com.soldaren.charge;

import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;

interface ChargePermissionListener {
    void onPermissionResult(PermissionBean json);
}
