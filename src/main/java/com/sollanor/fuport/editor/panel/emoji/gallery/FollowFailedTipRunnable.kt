/*
 * Shows a toast with the follow_failed_tip string; the gallery posts it when emoji data fails to
 * load outside the script.
 */
package com.sollanor.fuport.editor.panel.emoji.gallery

import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.editor.R
import com.lm.components.utils.ToastUtils

internal object FollowFailedTipRunnable : Runnable {
    override fun run() {
        ToastUtils.makeText(FuCore.getContext(), R.string.follow_failed_tip).show()
    }
}
