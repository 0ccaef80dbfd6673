/*
 * Parcelable holder for edit inputs (file path, mute flag, audio path, id and name, and
 * enterFrom), so they can be passed between Android components.
 */
package com.sollanor.fuport.editor.panel.a

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class EditData(private val type: Int = 0,
                    @JvmField var filePath: String? = "",
                    @JvmField var isMute: Boolean = false,
                    @JvmField var audioPath: String? = "",
                    @JvmField var audioId: Int = 0,
                    @JvmField var audioName: String? = "",
                    @JvmField var enterFrom: String? = "") : Parcelable
