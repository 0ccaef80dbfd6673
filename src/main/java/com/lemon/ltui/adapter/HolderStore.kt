/*
 * Records, for each AdapterItem, the SimpleRecyclerAdapter.ViewHolder it is bound to. The value
 * defaults to null, so the adapter can find and unbind an item's previous holder.
 */
package com.lemon.ltui.adapter

import com.lemon.ltcommon.delegate.ExtraPropertySupport

private val holderStore = ExtraPropertySupport.create<AdapterItem, SimpleRecyclerAdapter.ViewHolder?> { null }

private var AdapterItem._adapterHolder by holderStore

fun attachHolder(item: AdapterItem, holder: SimpleRecyclerAdapter.ViewHolder?) {
    item._adapterHolder = holder
}

fun getHolder(item: AdapterItem): SimpleRecyclerAdapter.ViewHolder? {
    return item._adapterHolder
}
