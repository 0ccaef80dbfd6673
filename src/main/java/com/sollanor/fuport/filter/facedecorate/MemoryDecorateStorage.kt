/*
 * Keeps the three values in plain fields, so they last only as long as the object; each setter
 * also marks its item saved.
 */
package com.sollanor.fuport.filter.facedecorate

/**
 * 面部装饰的瞬时数据存储
 */
internal class MemoryDecorateStorage : DecorateState() {

    private var whiteFilterValue = 0
    private var nasolabialValue = 0
    private var whiteTeethValue = 0

    override var whiteFilter2: Int
        get() = whiteFilterValue
        set(value) {
            whiteFilterValue = value
            isWhiteSaved = true
        }

    override var nasolabial2: Int
        get() = nasolabialValue
        set(value) {
            nasolabialValue = value
            isNasolabialSaved = true
        }

    override var whiteTeeth2: Int
        get() = whiteTeethValue
        set(value) {
            whiteTeethValue = value
            isTeethSaved = true
        }

    /**
     * The setters mark the flags saved, so the flags are cleared after the assignments; teeth
     * resets to 0 here, and isDefault below checks the same zeros.
     */
    override fun reset() {
        whiteFilter2 = 0
        nasolabial2 = 0
        whiteTeeth2 = 0
        isWhiteSaved = false
        isTeethSaved = false
        isNasolabialSaved = false
    }

    override fun isDefault() = whiteFilterValue == 0 && nasolabialValue == 0 && whiteTeethValue == 0
}
