/*
 * A one-method interface the host implements; the share module reaches it through
 * ShareDependency.getPermissionHelper.
 */
package com.lm.share;

/**
 * Answers whether the app holds the given permission.
 */
public interface PermissionHelper {
    boolean hasPermission(String permission);
}
