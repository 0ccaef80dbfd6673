/*
 * Shows a single centred TextView built in code, with no layout resource.
 */
package com.sollanor.fuport.setting.general

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

/** The about page: the app's name and version. */
class FaceuAboutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.gravity = Gravity.CENTER
        // The label and versionName go on two lines. Both are read from this app's own package, so
        // they follow the installed build.
        text.text = applicationInfo.loadLabel(packageManager).toString() + "\n" + packageManager.getPackageInfo(packageName, 0).versionName
        setContentView(text)
    }
}
