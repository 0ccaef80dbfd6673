/*
 * One screen serves both choices. The mode extra picks the code list and the preference key, and
 * the list shows the stored code as checked. A tap saves the code and closes the screen.
 */
package com.sollanor.fuport.setting.general

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

/**
 * Lets the user pick the app language (extra "mode" = "lan", stored as "lan_setting") or the
 * region ("loc", stored as "loc") in the "data" preferences that the app reads them from; the
 * choice applies from the next start.
 */
class RegionChooseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any other mode value, or none, opens the region list.
        val isLanguageMode = intent.getStringExtra("mode") == "lan"
        val codes = if (isLanguageMode) LANGUAGES else REGIONS
        val key = if (isLanguageMode) "lan_setting" else "loc"
        val prefs = getSharedPreferences("data", Context.MODE_PRIVATE)
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, codes)
        // In language mode a stored "ja" checks row 4. With no stored value, or an unknown one,
        // indexOf gives -1.
        list.setItemChecked(codes.indexOf(prefs.getString(key, "")), true)
        list.setOnItemClickListener { _, _, position, _ ->
            prefs.edit().putString(key, codes[position]).apply()
            finish()
        }
        setContentView(list)
    }

    companion object {
        /** The languages LocaleUtil applies. */
        val LANGUAGES = listOf("en", "zh", "zh_TW", "ko", "ja", "hi", "in", "vi", "th")
        val REGIONS = listOf("US", "CN", "TW", "KR", "JP", "IN", "ID", "VN", "TH")
    }
}
