/*
 * One corner mark, serving as both a Room row in corner_mark and a fastjson object; the JSON and
 * column key icon maps to the url property.
 */
package com.sollanor.fuport.effect.db.mark

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alibaba.fastjson.annotation.JSONField

@Keep
@Entity(tableName = "corner_mark")
class CornerMarkItemData {
    /**
     * 角标定位位置
     */
    @ColumnInfo(name = "location")
    @JSONField(name = "location")
    var location: String? = null

    /**
     * 角标名字
     */
    @JSONField(name = "name")
    @ColumnInfo(name = "name")
    var name: String? = null

    /**
     * 角标类型（主键）
     */
    @PrimaryKey
    @ColumnInfo(name = "type")
    @JSONField(name = "type")
    var type: Int = 0

    /**
     * 角标icon url
     */
    @JSONField(name = "icon")
    @ColumnInfo(name = "icon")
    var url: String? = null

    /**
     * 角标优先级
     */
    @JSONField(name = "priority")
    @ColumnInfo(name = "priority")
    var priority: Int? = 0

    /**
     * Items are equal only when type and priority match and location, url and name are all
     * non-null and equal; if any of those three is null, the item equals nothing, not even itself,
     * so mergeFromJson reinserts it.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is CornerMarkItemData) {
            if (type != other.type) {
                return false
            }
            if (priority != other.priority) {
                return false
            }
            return if (location != null && location == other.location) {
                if (url != null && url == other.url) {
                    return name != null && name == other.name
                }
                return false
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * Hashing on type alone stays consistent with equals, since equal items always share a type.
     */
    override fun hashCode(): Int {
        return type
    }
}
