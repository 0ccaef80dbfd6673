/*
 * Room entity for share_config with one row per resource_id, holding tips, a show-icon flag and a
 * topic string.
 */
package com.sollanor.fuport.common.shareconfigstg

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "share_config")
data class ShareConfig(
    @PrimaryKey
    @ColumnInfo(name = "resource_id")
    var resource_id:Long = 0,
    @ColumnInfo(name = "tips")
    var tips:String ?= null,
    @ColumnInfo(name = "is_show_icon")
    var _is_show_icon:Boolean ?= false,
    @ColumnInfo(name = "share_topic")
    var topic:String ?= ""

){
    /**
     * Room ignores this constructor; it makes id 0 with null tips, a false flag and an empty
     * topic.
     */
    @Ignore
    constructor() : this(0L)

    override fun toString(): String {
        return "ShareConfig(resource_id=$resource_id, tips=$tips, _is_show_icon=$_is_show_icon" +",topic = $topic)"
    }
}
