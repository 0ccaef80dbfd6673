/*
 * Keeps the three values through preference delegates in the IndependentItemData file, with
 * defaults 0, 0 and 35 matching DecorateState.reset. An item counts as saved when its key exists
 * in that file.
 */
package com.sollanor.fuport.filter.facedecorate

import android.content.Context
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.utlis.preferenceDelegate

/**
 * 面部装饰数据的持久化存储
 */
internal class PersistentDecorateStorage : DecorateState() {

    private val sp =
        FuCore.getContext().getSharedPreferences("IndependentItemData", Context.MODE_PRIVATE)

    /**美白*/
    private var whiteFilter: Int by preferenceDelegate(
        "IndependentItemData",
        "White",
        0,
        false
    )
    /**法令纹*/
    private var nasolabial: Int by preferenceDelegate(
        "IndependentItemData",
        "NasolabialFolds",
        0,
        false
    )
    /**去黄牙*/
    private var whiteTeeth: Int by preferenceDelegate(
        "IndependentItemData",
        "WhiteTeeth",
        35,
        false
    )

    /**
     * The getter ignores the backing field, so assigning the flag changes nothing; the flag
     * follows only whether the key is present in sp.
     */
    override var isWhiteSaved: Boolean = false
    get() = sp.contains("White")

    override var isNasolabialSaved: Boolean = false
    get() = sp.contains("NasolabialFolds")

    override var isTeethSaved: Boolean = false
    get() = sp.contains("WhiteTeeth")

    override var whiteFilter2: Int
    get()  = whiteFilter
    set(value) { whiteFilter = value }

    override var nasolabial2: Int
    get()  = nasolabial
    set(value) { nasolabial = value }

    override var whiteTeeth2: Int
    get()  = whiteTeeth
    set(value) { whiteTeeth = value }
}
