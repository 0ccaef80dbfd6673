/*
 * Process-wide mutable holder; it is null until a template is picked, and this object never clears
 * it.
 */
package com.sollanor.fuport.effect.storypanel

import com.sollanor.fuport.common.templatestg.TemplateInfo

/** The story template last picked in the template panel. */
object StoryPanelState {
    var selectedTemplate: TemplateInfo? = null
}
