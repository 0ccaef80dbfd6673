/*
 * Plain mutable holder for one music effect's display and package data, every field defaulting to
 * 0 or empty.
 */
package com.sollanor.fuport.effect.music

class MusicEffectInfo {
    var sortOrder: Int = 0
    var title: String = ""
    var iconPath: String = ""
    var resourcePath: String = ""
    var packageUrl: String = ""
    var checksum: String = ""
    var version: String = ""
}
