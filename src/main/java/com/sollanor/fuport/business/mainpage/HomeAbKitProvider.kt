package com.sollanor.fuport.business.mainpage

import com.lemon.ltcommon.delegate.LazyDelegates

/**
 * Created on first access. Because the weak kit is wrapped, visibility calls stop at the wrapper,
 * and getState reports the wrapper's own value.
 */
object HomeAbKitProvider {
    val kit: HomeAbKit by LazyDelegates.lazyValue {
        WrappingHomeAbKit(
            WeakHomeAbKit()
        )
    }

    /** The name the camera page reads the kit by. */
    fun getKit2(): HomeAbKit = kit
}
