package com.lemon.ltcommon.extension

import com.lemon.ltcommon.delegate.ExtraPropertySupport
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

/**
 * Values are held weakly, so they may be cleared after garbage collection.
 */
val weakRefFactory = ExtraPropertySupport.create { value: Any -> WeakReference(value) }
private val softRefFactory = ExtraPropertySupport.create { value: Any? ->
    SoftReference(
        value
    )
}

/** A weak reference to this object, for listener lists that must not keep it alive. */
val <T : Any> T.weakRef: WeakReference<T>
    get() = WeakReference(this)
