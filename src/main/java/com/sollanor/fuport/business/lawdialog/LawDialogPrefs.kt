/*
 * A singleton that holds the privacy dialog state and shows the dialog itself. @JvmStatic makes
 * each field and function reachable from Java as a static member. When sp is null, the title falls
 * back to the app string and the agreed version is kept only in memory.
 */
package com.sollanor.fuport.business.lawdialog

import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences
import com.sollanor.fuport.R

/**
 * State of the privacy ("law") dialog: ShellApplication fills it from "law_dialog_sp", RemoteSettings
 * stores a newer law version there. Until the user agrees, shouldShowLaw() stays true, so
 * SensitiveInfoGuard refuses and the app's post-create setup waits in pendingAction.
 */
object LawDialogPrefs {
    @JvmStatic var sp: SharedPreferences? = null
    @JvmStatic var version = 1
    /**
     * -1 until the user agrees; the agree handler then sets it to version.
     */
    @JvmStatic var lastVersion = -1
    @JvmStatic var contentTitle: String? = null
    @JvmStatic var needShowLaw = false
    /**
     * Runs at most once. The agree handler clears the field before invoking the action, so a
     * second agreement finds it null.
     */
    @JvmStatic var pendingAction: (() -> Unit)? = null

    @JvmStatic
    fun shouldShowLaw() = needShowLaw

    /** Shows the dialog (the stored title and text, else the app's); agreeing records this law version, runs the deferred setup, then [afterAgree]. */
    @JvmStatic
    fun showLawDialog(activity: Activity, afterAgree: () -> Unit) {
        AlertDialog.Builder(activity)
            // until the remote settings bring the texts of a law version, the app's own ones show
            .setTitle(sp?.getString("law_title", "").takeUnless { it.isNullOrEmpty() }
                ?: activity.getString(R.string.law_dialog_title))
            .setMessage(contentTitle.takeUnless { it.isNullOrEmpty() } ?: activity.getString(R.string.law_dialog_message))
            .setCancelable(false)
            .setPositiveButton(R.string.law_dialog_agree) { _, _ ->
                lastVersion = version
                // Written with apply(), so the disk write is asynchronous. lastVersion and
                // needShowLaw change in memory at once.
                sp?.edit()?.putInt("law_last_version", version)?.apply()
                needShowLaw = false
                val action = pendingAction
                pendingAction = null
                action?.invoke()
                // afterAgree always runs after the deferred setup, and it runs even when no setup
                // was pending.
                afterAgree()
            }
            .show()
    }
}
