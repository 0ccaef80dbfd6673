/*
 * Delivers the result of a permission request as one PermissionSet.
 */
package com.lm.components.permission.callback;

public interface PermissionListener {
  void onResult(PermissionSet result);
}
