package com.android.maya_faceu_android.record.model

/**
 * One mode applies at a time; CLOSE means muted.
 */
enum class VoiceMode {
    ORIGINAL, //原声模式
    MUSIC, //音乐模式
    MUX, //混音模式
    CLOSE // 静音模式
}
