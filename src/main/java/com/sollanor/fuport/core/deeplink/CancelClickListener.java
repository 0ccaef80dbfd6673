/*
 * Negative-button handler for the location-permission dialog: a click only dismisses the dialog
 * and leaves the permission state unchanged.
 */
package com.sollanor.fuport.core.deeplink;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final LocationPermissionHelper helper;

    CancelClickListener(LocationPermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
