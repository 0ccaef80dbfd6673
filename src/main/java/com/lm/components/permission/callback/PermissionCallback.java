/*
 * Implementations receive the permissions still to be requested, along with the originating
 * PermissionRequest.
 */
package com.lm.components.permission.callback;

import com.lm.components.permission.PermissionRequest;

import java.util.ArrayList;

public interface PermissionCallback {
  void requestPermissions(ArrayList<String> permissionsToRequest, PermissionRequest request);
}
