/*
 * The guide callback gets the whole permission list with the request's info; the two dialog
 * callbacks get one permission and its enterFrom string, and the result callback adds two outcome
 * flags.
 */
package com.lm.components.permission;

import java.util.ArrayList;

/**
 * The app's hooks into the permission flow: the guide for permissions denied for good, and the
 * events of each system permission dialog.
 */
public interface PermissionEventListener {
    void showPermissionGuide(ArrayList<String> permissions, PermissionRequestInfo info);

    void onRequestShow(String permission, String enterFrom);

    void onRequestResult(String permission, String enterFrom, boolean success, boolean noLongerShow);
}
