/*
 * Positive-button handler for the location-permission dialog: it opens the app's system settings
 * page through the helper's context, then dismisses the dialog.
 */
package com.sollanor.fuport.core.deeplink;

import android.content.DialogInterface;

import com.lm.components.permission.settings.PermissionSettings;

final class SettingsClickListener implements DialogInterface.OnClickListener {
    final LocationPermissionHelper helper;

    SettingsClickListener(LocationPermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionSettings.openAppSettings(helper.mContext);
        dialog.dismiss();
    }
}
