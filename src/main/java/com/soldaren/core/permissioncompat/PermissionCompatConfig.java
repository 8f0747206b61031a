/*
 * Build constants: the library's application id, the release build type, and DEBUG parsed to
 * false.
 */
package com.soldaren.core.permissioncompat;

public final class PermissionCompatConfig {
  public static final String APPLICATION_ID = "com.soldaren.core.permissioncompat";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
