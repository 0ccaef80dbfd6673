/*
 * Mutable cache directory paths, all starting as Constants.VOLATILE_CACHE_DIR; @JvmField exposes
 * the public ones to Java as plain static fields.
 */
package com.sollanor.fuport.contants

object SavePaths {
    @JvmField
    var primaryCache: String = Constants.VOLATILE_CACHE_DIR
    @JvmField
    var secondaryCache: String = Constants.VOLATILE_CACHE_DIR
    @JvmField
    var tertiaryCache: String = Constants.VOLATILE_CACHE_DIR
    private var privateCache: String = Constants.VOLATILE_CACHE_DIR
}
