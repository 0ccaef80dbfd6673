/*
 * Holds a selected effect id, a scene id and an optional parcelable payload, and carries them
 * across a Parcel. The Parcel constructor reads the three fields in the same order that
 * writeToParcel writes them. Android finds CREATOR by reflection to rebuild instances.
 */
package com.sollanor.fuport.effect.panel.ui

import android.os.Parcel
import android.os.Parcelable
import com.sollanor.fuport.common.effectstg.EffectInfo

class EffectSelectionState() : Parcelable {

    @JvmField
    var payload: Parcelable? = null

    @JvmField
    var effectId: Long = EffectInfo.DEFAULT_EFFECT_ID

    @JvmField
    var sceneId: Long = -1

    /**
     * The payload is written first, so it must be read first. Reading the two longs in any other
     * order would swap effectId and sceneId.
     */
    constructor(parcel: Parcel) : this() {
        payload = parcel.readParcelable(javaClass.classLoader)
        effectId = parcel.readLong()
        sceneId = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(payload, flags)
        parcel.writeLong(effectId)
        parcel.writeLong(sceneId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class StateCreator : Parcelable.Creator<EffectSelectionState> {
        override fun createFromParcel(parcel: Parcel): EffectSelectionState {
            return EffectSelectionState(parcel)
        }

        override fun newArray(size: Int): Array<EffectSelectionState?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EffectSelectionState> = StateCreator()
    }
}
