/*
 * Lets components register and unregister reload callbacks keyed by a Reloadable class, switch an
 * active state, and trigger a reload.
 */
package com.sollanor.fuport.gallery

import kotlin.reflect.KClass

interface Reloadable {
  fun register(clazz: KClass<out Reloadable>?, callback: () -> Unit)
  fun unregister(clazz: KClass<out Reloadable>?, callback: () -> Unit)

  fun setActive(active: Boolean)
  fun reload()
}
