/*
 * Subclasses the Fresco drawee view with no added behavior; each constructor chains down to the
 * superclass's three-argument form, so it can be built from code or inflated from XML with a
 * default style of 0.
 */
package com.sollanor.fuport.gallery

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

class FuImageView : SimpleDraweeView {
  constructor(ctx: Context) : this(ctx, null)
  constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)
  constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int)
      : super(ctx, attrs, defStyle)
}
