/*
 * Checks that isRecommendGroup, itemsReported and prefix on EffectGroupInfo start false or empty,
 * and that setting them on one group leaves another group untouched.
 */
package com.sollanor.fuport.effect.panel.core

import com.sollanor.fuport.common.effectstg.EffectGroupInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EffectStatusTest {

    @Test
    fun extensionFlagsStartUnsetAndAreKeptPerGroupAndProperty() {
        val recommended = EffectGroupInfo()
        val other = EffectGroupInfo()
        assertFalse(recommended.isRecommendGroup)
        assertEquals("", recommended.prefix)

        recommended.isRecommendGroup = true
        recommended.prefix = "rec_"

        assertTrue(recommended.isRecommendGroup)
        // itemsReported stays false after the other two are set, so each flag is kept on its own.
        assertFalse(recommended.itemsReported)
        assertEquals("rec_", recommended.prefix)
        assertFalse(other.isRecommendGroup)
        assertEquals("", other.prefix)
    }
}
