/*
 * Shows the licence text from a string resource in a padded TextView that scrolls.
 */
package com.sollanor.fuport.setting.general

import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.sollanor.fuport.setting.R

/** Lists the open source software the app is built on and its licences. */
class OpenSourceActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.setText(R.string.setting_open_source_licenses)
        // This is 16 dp in pixels: at density 2.0 it gives 32 px on each side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        // The ScrollView lets the user read text longer than the screen.
        val scroll = ScrollView(this)
        scroll.addView(text)
        setContentView(scroll)
    }
}
