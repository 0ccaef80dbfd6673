package com.sollanor.fuport.uimodule.image

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Image view based on Fresco's [SimpleDraweeView].
 */
class FuImageView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SimpleDraweeView(ctx, attrs, defStyle)
