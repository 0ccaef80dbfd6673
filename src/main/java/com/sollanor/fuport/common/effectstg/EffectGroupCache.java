/*
 * Keeps one lazily created, process-wide cache of effect groups, built from FuCore.mContext's
 * application context under double-checked locking. getGroupInfo answers from the inherited
 * in-memory cache first, otherwise loads the group through the inherited playGuideDao and returns
 * a new EffectGroupInfo copy, or null when no row exists.
 */
package com.sollanor.fuport.common.effectstg;

import android.content.Context;

import com.sollanor.fuport.common.appstate.FuCore;

public class EffectGroupCache extends EffectCacheBase {

    /**
     * volatile lets a thread passing the unlocked first check see the instance only after it is
     * fully constructed inside the lock.
     */
    private static volatile EffectGroupCache instance;

    public static EffectGroupCache getInstance() {
        if (instance == null) {
            synchronized (EffectGroupCache.class) {
                if (instance == null) {
                    instance = new EffectGroupCache(FuCore.mContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private EffectGroupCache(Context context) {
        super(context);
    }

    public final EffectGroupInfo getGroupInfo(long groupId) {
        EffectGroupInfo info = (EffectGroupInfo) this.getCached(groupId);
        if (info != null) {
            return info;
        } else {
            EffectGroupInfo rInfo = this.playGuideDao.getGroupById(groupId);
            if (rInfo == null) {
                return null;
            } else {
                return new EffectGroupInfo(rInfo);
            }
        }
    }
}
