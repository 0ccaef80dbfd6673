/*
 * Keeps the current template and copies its id and report name into ShareVideoTypes, or sets both
 * to "none". findEffectInfo looks an id up in template storage or effect storage.
 */
package com.sollanor.fuport.effect.storypanel

import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.common.templatestg.TemplateInfo
import com.sollanor.fuport.common.templatestg.TemplateStorage
import com.lm.share.ShareVideoTypes

object StoryTemplateUtils {
    /**
     * Clears the new flag, empties the group list and stamps the use time with the current time.
     */
    private val resetEffectInfo = { effect: EffectInfo ->
        effect.setIsNew(0)
        effect.setGroupList(ArrayList())
        effect.setUseTime(System.currentTimeMillis())
        Unit
    }

    /**
     * Template entries are converted to EffectInfo, and a missing template gives null.
     */
    fun findEffectInfo(resourceId: Long, isTemplate: Boolean): EffectInfo?{
        return if (isTemplate) {
            TemplateStorage.getInstance().getEffect(resourceId)?.toEffectInfo()
        } else {
            EffectStgManager.getInstance().getEffect(resourceId)
        }

    }

    var currentTemplate: TemplateInfo? = null

    /**
     * Does nothing while currentTemplate is null.
     */
    fun applyCurrentTemplate(){
        currentTemplate?.run {
            ShareVideoTypes.lastShareType = resourceId.toString()
            ShareVideoTypes.lastShareId = reportName
        }
    }

    fun resetTemplate(){
        ShareVideoTypes.lastShareType = "none"
        ShareVideoTypes.lastShareId = "none"
    }
}
