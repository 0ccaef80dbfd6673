/*
 * Gives process-wide access to one FaceuDbHelper and the two storage objects built on it, each
 * created lazily on first request. Every getter is synchronized on the manager, so concurrent
 * first calls create only one of each, and both storages share the same helper. The singleton
 * instance is created when InstanceHolder is first loaded.
 */
package com.sollanor.fuport.common.storage;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.appstate.UserInfo;

public final class StorageManager {
    private FaceuDbHelper dbHelper;
    private FailedSceneStorage failedSceneStorage;
    private EmojiStorage emojiStorage;

    private synchronized FaceuDbHelper getDbHelper(){
        if(dbHelper == null){
            // The user id is read only when the helper is first created. Later calls reuse this
            // helper even if UserInfo reports a different id.
            dbHelper = new FaceuDbHelper(FuCore.mContext, String.valueOf(UserInfo.getUserId()));
        }
        return dbHelper;
    }

    public synchronized FailedSceneStorage getFailedSceneStorage(){
        if(failedSceneStorage == null){
            failedSceneStorage = new FailedSceneStorage(getDbHelper());
        }
        return failedSceneStorage;
    }

    public synchronized EmojiStorage getEmojiStorage(){
        if(emojiStorage == null){
            emojiStorage = new EmojiStorage(getDbHelper());
        }
        return emojiStorage;
    }


    public static StorageManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public static final class InstanceHolder {
        public static StorageManager INSTANCE = new StorageManager();
    }
}
