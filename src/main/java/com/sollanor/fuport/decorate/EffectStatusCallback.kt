/*
 * Tag bound to a fragment; effectChangeListener passes a new one to onPlayProgress for each
 * selected sticker.
 */
package com.sollanor.fuport.decorate

import com.sollanor.fuport.decorate.callback.PlaybackTag

internal class EffectStatusCallback internal constructor(private val fragment: DecorateBaseFragment) : PlaybackTag
