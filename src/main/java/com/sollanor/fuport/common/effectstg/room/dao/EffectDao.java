/*
 * Declares Room queries over the effect, effect_play_guide and dirty_effect tables; Room builds
 * the implementation of this abstract class. Reads return EffectInfo rows picked by id, by a list
 * of ids, or by stored values of the auto_update, use_status, downloaded and collection_time
 * columns, and one read returns the play guide row for an effect id. Writes insert a
 * DirtyEffectEntity with replace-on-conflict, delete rows whose use_status is 2, or empty
 * dirty_effect. To act on the dirty rows, a caller must read the unzip_url values with
 * getDirtyUnzipUrls before deleteDirtyEffects, because the delete returns nothing.
 */
package com.sollanor.fuport.common.effectstg.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo;
import com.sollanor.fuport.common.effectstg.room.entity.DirtyEffectEntity;

import java.util.List;

@Dao
public abstract class EffectDao {

    @Query("SELECT * FROM effect")
    public abstract List<EffectInfo> getAllEffects();

    @Query("SELECT * FROM effect WHERE id = :effectId")
    public abstract EffectInfo getEffectById(long effectId);

    @Query("SELECT * FROM effect WHERE id in (:ids)")
    public abstract List<EffectInfo> getEffectsByIds(List<Long> ids);

    /**
     * Runs in one transaction; a stored row with the same primary key as the entity is deleted and
     * replaced instead of causing an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    public abstract void insertEffect(DirtyEffectEntity entity);

    @Query("SELECT * FROM effect WHERE auto_update = 2")
    public abstract List<EffectInfo> getAutoUpdatePendingEffects();

    @Query("SELECT * FROM effect WHERE auto_update = 3")
    public abstract List<EffectInfo> getAutoUpdateEffects();

    @Query("SELECT * FROM effect WHERE use_status = 2")
    public abstract List<EffectInfo> getUnusedEffects();

    /**
     * Uses the same filter as getUnusedEffects, so a read followed by this delete covers the same
     * rows if nothing changed in between.
     */
    @Query("DELETE FROM effect WHERE use_status = 2")
    public abstract void deleteUnusedEffects();

    /**
     * Only rows with a positive collection_time and use_status 0 or 1 are returned, with the
     * largest collection_time first.
     */
    @Query("SELECT * FROM effect WHERE collection_time > 0 AND use_status in(0, 1) ORDER BY collection_time DESC")
    public abstract List<EffectInfo> getCollectedEffects();

    @Query("SELECT * FROM effect WHERE downloaded = 3 AND use_status = 1 ORDER BY download_time ASC")
    public abstract List<EffectInfo> getDownloadedEffects();

    @Query("SELECT * FROM effect_play_guide WHERE id = :effectId")
    public abstract EffectPlayGuideInfo getEffectPlayGuide(long effectId);

    @Query("SELECT unzip_url FROM dirty_effect")
    public abstract List<String> getDirtyUnzipUrls();

    @Query("DELETE FROM dirty_effect")
    public abstract void deleteDirtyEffects();
}
