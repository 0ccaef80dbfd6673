/*
 * AbEntity registered with the AB library under the key home_page_ab. Its only state is the group
 * number.
 */
package com.sollanor.fuport.business.mainpage

import com.sollanor.fuport.core.ablib.AbEntity
import com.sollanor.fuport.core.ablib.AbLabEntitySymbol
import com.sollanor.fuport.core.ablib.AbLibManager

/**
 * The home page's AB test: the group the AB library puts this device in. The home slots' prefs
 * keys carry the group; group 2 also needs a caption for each entry. Group 0 until the library
 * has a value.
 */
@AbLabEntitySymbol(abLibName = HomePageAbTest.KEY)
class HomePageAbTest : AbEntity {
    /**
     * Starts at 0, and nothing in this class writes it.
     */
    private var abGroup: Int = 0

    fun getAbGroup(): Int = abGroup

    override fun getKey(): String = KEY

    companion object {
        const val KEY = "home_page_ab"

        /**
         * Prefers the library's entity. When the library has none, each call returns a new
         * uncached instance that reports group 0.
         */
        @JvmStatic
        fun getInstance(): HomePageAbTest =
            AbLibManager.getInstance().getEntity(HomePageAbTest::class.java) ?: HomePageAbTest()
    }
}
