package com.sollanor.fuport.contants

object SavePaths {
    @JvmField
    var primaryCache: String = Constants.VOLATILE_CACHE
    @JvmField
    var secondaryCache: String = Constants.VOLATILE_CACHE
    @JvmField
    var tertiaryCache: String = Constants.VOLATILE_CACHE
    private var privateCache: String = Constants.VOLATILE_CACHE
}
