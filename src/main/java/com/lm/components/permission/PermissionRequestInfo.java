/*
 * Base of PermissionRequest; scene is a public field and stays null until a factory or caller sets
 * it.
 */
package com.lm.components.permission;

/**
 * What the permission listeners learn about a request: the scene (the feature) that asked.
 */
public class PermissionRequestInfo {
    public String scene;
}
