/*
 * Inflates the tip layout into itself, keeps references to its root, icon and text, and gives the
 * root a click listener that does nothing so taps on the tip are consumed there.
 */
package com.sollanor.fuport.uimodule.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollanor.fuport.uimodule.R

/**
 * A common center tip that shows an icon and a text.
 */
class CommonCenterTip @JvmOverloads constructor(
  ctx: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle) {

  private var rlRoot: RelativeLayout? = null
  /**
   * JvmField exposes ivIcon and tvText as public fields with no generated accessors, so the
   * explicit getters and setters below don't clash with them.
   */
  @JvmField
  var ivIcon: ImageView? = null
  @JvmField
  var tvText: TextView? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.layout_common_center_tip, this)
    rlRoot = findViewById(R.id.rl_common_center_tip_root)
    ivIcon = findViewById(R.id.iv_common_center_tip_icon)
    tvText = findViewById(R.id.tv_common_center_tip_text)
    rlRoot?.setOnClickListener(NoOpClickListener)
  }

  /** Consumes clicks on the tip. */
  private object NoOpClickListener : OnClickListener {
    override fun onClick(v: View?) {
      // Do nothing here.
    }
  }

  fun getRlRoot(): RelativeLayout? {
    return rlRoot
  }

  /**
   * The setters only replace the stored reference; the view hierarchy is unchanged, and the click
   * listener stays on the root inflated in init.
   */
  fun setRlRoot(rlRoot: RelativeLayout?) {
    this.rlRoot = rlRoot
  }

  fun getIvIcon(): ImageView? {
    return ivIcon
  }

  fun setIvIcon(ivIcon: ImageView?) {
    this.ivIcon = ivIcon
  }

  fun getTvText(): TextView? {
    return tvText
  }

  fun setTvText(tvText: TextView?) {
    this.tvText = tvText
  }
}
