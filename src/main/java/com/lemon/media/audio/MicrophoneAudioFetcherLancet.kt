package com.lemon.media.audio

import android.media.AudioRecord
import com.sollanor.fuport.c_2
import me.ele.lancet.base.annotations.Proxy
import me.ele.lancet.base.annotations.TargetClass

@TargetClass(value = "android.media.AudioRecord")
object MicrophoneAudioFetcherLancet {
    @Proxy("startRecording")
    @JvmStatic
    fun startRecording(record : AudioRecord){
        // Runs before each recording start that goes through this proxy.
        c_2.FQ()
        record.startRecording()
    }
}
