/*
 * Room table dirty_effect with two columns: a Long primary key id assigned by the caller and an
 * unzip_url string.
 */
package com.sollanor.fuport.common.effectstg.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 脏数据表
 */
@Entity(tableName = "dirty_effect")
public final class DirtyEffectEntity {
    @PrimaryKey
    @ColumnInfo(name = "id")
    public Long dirtyEffectId;

    @ColumnInfo(name = "unzip_url")
    public String unzipUrl;
}
