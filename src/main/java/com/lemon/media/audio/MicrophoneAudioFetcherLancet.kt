/*
 * Wraps AudioRecord.startRecording so SensitiveInfoGuard.requireAgreement runs before recording
 * starts. The Lancet annotations let startRecording calls be routed here.
 */
package com.lemon.media.audio

import android.media.AudioRecord
import com.sollanor.fuport.SensitiveInfoGuard
import me.ele.lancet.base.annotations.Proxy
import me.ele.lancet.base.annotations.TargetClass

@TargetClass(value = "android.media.AudioRecord")
object MicrophoneAudioFetcherLancet {
    @Proxy("startRecording")
    @JvmStatic
    fun startRecording(record : AudioRecord){
        SensitiveInfoGuard.requireAgreement()
        record.startRecording()
    }
}
