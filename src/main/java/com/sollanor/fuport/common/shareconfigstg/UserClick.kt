/*
 * Room entity for user_click, keyed by resource_id, that stores the last click time as a nullable
 * Long defaulting to 0.
 */
package com.sollanor.fuport.common.shareconfigstg

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "user_click")
data class UserClick(
    @PrimaryKey
    @ColumnInfo(name = "resource_id")
    var resource_id:Long = 0,
    @ColumnInfo(name = "last_click_time")
    var last_click_time:Long ?= 0L
) {
    /**
     * Room ignores this constructor; it makes id 0 with time 0.
     */
    @Ignore
    constructor() : this(0L)

    override fun toString(): String {
        return "UserClick(resource_id=$resource_id, last_click_time=$last_click_time)"
    }
}
