/*
 * Wraps a share callback as an EffectsButton click listener that logs every click but runs the
 * callback only when ClickGuard does not report a fast repeat.
 */
package com.sollanor.fuport.business.decorate

import com.sollanor.fuport.uimodule.view.EffectsButton
import com.lm.components.log.Logger
import com.lm.components.utils.ClickGuard

private class ShareClickListener(
        private val shareToDuoshan: () -> Unit
) : EffectsButton.EffectButtonClickListener {
    override fun onClick2() {
        Logger.debug("PublisherImPreviewProxy", "shareToDuoshan.invoke()")
        if (!ClickGuard.isFastClick()) {
            shareToDuoshan.invoke()
        }
    }
}
