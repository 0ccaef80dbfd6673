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

    public EffectCacheBase(Context paramContext) {
        this.database = EffectRoomDatabase.getDatabase(paramContext);
        this.playGuideDao = this.database.playGuideDao();
    }

    @Override
    public final Object copyValue(Object item) {
        return new EffectGroupInfo((EffectGroupInfo) item);
    }

    public final List<EffectGroupInfo> getGroupInfos() {
        return ListUtils.nonNullList(this.playGuideDao.getAllGroups());
    }

    public final void saveGroupInfos(List<EffectGroupInfo> paramList) {
        // A null or empty list leaves the stored groups untouched instead of clearing them.
        if ((paramList == null) || (paramList.size() == 0)) {
            return;
        }
        // Deletes and then inserts without a transaction, so a failed insert leaves the table
        // empty.
        this.playGuideDao.deleteAll();
        int i = 0;
        while (i < paramList.size()) {
            ((EffectGroupInfo) paramList.get(i)).setInsertOrder(i);
            i++;
        }
        this.playGuideDao.insertGroups(paramList);
    }
}
