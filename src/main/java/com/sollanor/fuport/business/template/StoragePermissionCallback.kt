/*
 * Runs a template-edit action once a permission request finishes, but only if write access to
 * external storage is among the granted permissions.
 */
package com.sollanor.fuport.business.template

import com.sollanor.fuport.business.template.TemplateEditBaseFragment.TemplateEditListener
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.permission.callback.PermissionListener
import com.lm.components.permission.callback.PermissionSet

internal class StoragePermissionCallback constructor(private val listener: TemplateEditListener) : PermissionListener{
    override fun onResult(currentSet: PermissionSet) {
        Logger.d("FragTemplateEditBase", "onPermissionDone $currentSet")
        // If that permission is missing, the action is skipped and only a warning is logged.
        if (currentSet.grantedPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) listener.onActionAllowed() else Logger.w("FragTemplateEditBase", "fuck failure !!!")
    }

}
