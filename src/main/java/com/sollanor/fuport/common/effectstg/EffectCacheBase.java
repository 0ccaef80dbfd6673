/*
 * Stores effect group records in a Room table through a PlayGuideDao taken from the shared
 * EffectRoomDatabase. Reads return a non-null list, and copies go through the EffectGroupInfo copy
 * constructor. A save replaces the whole table and first stamps each group with its list position.
 */
package com.sollanor.fuport.common.effectstg;

import android.content.Context;

import com.sollanor.fuport.common.effectstg.room.dao.PlayGuideDao;
import com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase;
import com.sollanor.fuport.common.room.util.ListUtils;
import com.sollanor.fuport.common.storage.BaseStorage;

import java.util.List;

public abstract class EffectCacheBase extends BaseStorage {

    protected EffectRoomDatabase database;
    protected PlayGuideDao playGuideDao;

    public EffectCacheBase(Context context) {
        this.database = EffectRoomDatabase.getDatabase(context);
        this.playGuideDao = this.database.playGuideDao();
    }

    @Override
    public final Object copyValue(Object item) {
        return new EffectGroupInfo((EffectGroupInfo) item);
    }

    public final List<EffectGroupInfo> getGroupInfos() {
        return ListUtils.nonNullList(this.playGuideDao.getAllGroups());
    }

    public final void saveGroupInfos(List<EffectGroupInfo> groupInfos) {
        // A null or empty list returns before deleteAll, so the stored groups are kept rather than
        // wiped.
        if ((groupInfos == null) || (groupInfos.size() == 0)) {
            return;
        }
        this.playGuideDao.deleteAll();
        // Each group gets its index as its insert order, e.g. the third group in the list gets 2.
        int i = 0;
        while (i < groupInfos.size()) {
            groupInfos.get(i).setInsertOrder(i);
            i++;
        }
        this.playGuideDao.insertGroups(groupInfos);
    }
}
