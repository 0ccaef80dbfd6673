/*
 * Process-wide EffectInfoStorage built lazily from the application context held in FuCore. It adds
 * queries over all effects, a dirty-effect list and per-effect play guides. Dirty effects are
 * stored as an id plus an unzip URL in their own entity, and can be read back as URLs or cleared
 * all at once. Play guides are upserted by effect id into the effect_play_guide table with raw
 * SQL, without the updating-flag wait or the listener events that effect upserts use.
 */
package com.sollanor.fuport.common.effectstg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.room.entity.DirtyEffectEntity;
import com.sollanor.fuport.common.room.util.ListUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;

public class EffectStgManager extends EffectInfoStorage {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EffectStgManager instance = null;

    private EffectStgManager(Context context) {
        super(context);
    }

    /**
     * FuCore.mContext must be set before the first call; later calls return the same object.
     */
    public static EffectStgManager getInstance() {
        if (instance == null) {
            synchronized (EffectStgManager.class) {
                if (instance == null) {
                    instance = new EffectStgManager(FuCore.mContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final List<EffectInfo> getAllEffects() {
        return ListUtils.nonNullList(this.effectDao.getAllEffects());
    }

    /**
     * Reports true whatever the DAO deleted.
     */
    public final boolean deleteAllDirtyEffects() {
        this.effectDao.deleteDirtyEffects();
        Logger.i("EffectStorageV2", "delete all dirty effect FromDb");
        return true;
    }

    public final List<String> getDirtyUnzipUrls() {
        return ListUtils.nonNullList(this.effectDao.getDirtyUnzipUrls());
    }

    public final void addDirtyEffect(EffectInfo effectInfo) {
        DirtyEffectEntity entity = new DirtyEffectEntity();
        entity.dirtyEffectId = effectInfo.getEffectId();
        entity.unzipUrl = effectInfo.getUnzipUrl();
        this.effectDao.insertEffect(entity);
    }

    public final List<EffectInfo> getPendingEffects() {
        return ListUtils.nonNullList(this.effectDao.getAutoUpdatePendingEffects());
    }

    public final EffectPlayGuideInfo getPlayGuide(long effectId) {
        return this.effectDao.getEffectPlayGuide(effectId);
    }

    /**
     * Returns true when an existing guide's update changes a row, or when a new guide's insert
     * returns a row id other than -1.
     */
    public final boolean savePlayGuide(EffectPlayGuideInfo guideInfo) {
        boolean result = false;
        int i;
        if (this.effectDao.getEffectPlayGuide(guideInfo.getEffectId()) != null) {
            i = 1;
        } else {
            i = 0;
        }
        SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
        boolean changed;
        if (i != 0) {
            if (db.update("effect_play_guide", SQLiteDatabase.CONFLICT_REPLACE, guideInfo.getDatabaseContentValues(), "id=?", new String[]{String.valueOf(guideInfo.getEffectId())}) != 0) {
                changed = true;
            } else {
                changed = false;
            }
            result = changed;
        } else {
            if (-1L != db.insert("effect_play_guide", SQLiteDatabase.CONFLICT_REPLACE, guideInfo.getDatabaseContentValues())) {
                changed = true;
            } else {
                changed = false;
            }
            result = changed;
        }
        return result;
    }
}
