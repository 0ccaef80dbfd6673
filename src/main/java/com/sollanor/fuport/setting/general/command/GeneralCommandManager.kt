/*
 * A table that maps command strings to handlers, each of which builds its toast text from the
 * activity. init fills the table; until then runCommand finds no command.
 */
package com.sollanor.fuport.setting.general.command

import android.app.Activity
import android.widget.Toast
import com.ss.android.common.applog.TeaAgent

/**
 * The developer commands that the command page runs ("//version", "//gettdid"): each shows its
 * answer in a toast. [init] registers them at app start.
 */
object GeneralCommandManager {
    private val commands = HashMap<String, (Activity) -> String>()

    @JvmStatic
    fun init() {
        // A null versionName shows as an empty toast.
        commands["//version"] = { it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: "" }
        commands["//gettdid"] = { TeaAgent.getServerDeviceId() ?: "" }
    }

    /** Runs a known command and returns true; an unknown one does nothing. */
    @JvmStatic
    fun runCommand(activity: Activity, command: String): Boolean {
        // Surrounding spaces are trimmed, so " //version " still matches; otherwise the match must
        // be exact.
        val handler = commands[command.trim()] ?: return false
        Toast.makeText(activity, handler(activity), Toast.LENGTH_LONG).show()
        return true
    }
}
