/*
 * Declares an empty interface whose only member is a companion object named SingletonHolder.
 */
package com.android.maya_faceu_android.record.music

interface MusicHolder {

    companion object SingletonHolder
}
