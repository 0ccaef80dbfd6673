/*
 * Declares Room access to the effect_group table: a batch insert of EffectGroupInfo that replaces
 * rows with the same key, a delete of every row, a read of all rows ordered by group_insert_order,
 * and a lookup by id.
 */
package com.sollanor.fuport.common.effectstg.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.sollanor.fuport.common.effectstg.EffectGroupInfo;

import java.util.List;

@Dao
public abstract class PlayGuideDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    public abstract void insertGroups(List<EffectGroupInfo> groups);

    @Query("DELETE FROM effect_group")
    public abstract void deleteAll();

    @Query("SELECT * FROM effect_group ORDER BY group_insert_order ASC")
    public abstract List<EffectGroupInfo> getAllGroups();

    @Query("SELECT * FROM effect_group WHERE id = :id")
    public abstract EffectGroupInfo getGroupById(long id);
}
