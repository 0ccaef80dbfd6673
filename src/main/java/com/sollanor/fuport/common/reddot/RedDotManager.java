/*
 * Keeps a process-wide map of Notice objects by key and tells java.util.Observable observers when
 * a dot is cleared. clearRedDot hides one notice's dot, marks it dotFirst, notifies observers with
 * that notice and with every notice that lists it as a child, and then saves the whole map as JSON
 * in the camera settings store.
 */
package com.sollanor.fuport.common.reddot;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public final class RedDotManager extends Observable {
    private static RedDotManager instance = new RedDotManager();
    private static Map<String, Notice> notices = new HashMap<>();
    private boolean loaded = false;

    private RedDotManager() {
    }

    public synchronized static RedDotManager getInstance() {
        return instance;
    }

    /**
     * Never returns null: an unknown key gets a new notice with a count of 0, which is stored in
     * the shared map.
     */
    public static Notice getNotice(String key) {
        if (notices.containsKey(key)) {
            return notices.get(key);
        }
        Notice notice = new Notice(key, 0);
        notices.put(key, notice);
        return notice;
    }

    public final Notice clearRedDot(String type) {
        Notice notice = getNotice(type);
        notice.setShowRedDot(false);
        notice.dotFirst();
        notices.put(type, notice);

        try {
            setChanged();
            notifyObservers(notice);

            // Each parent that lists the cleared key as a child is sent separately, and setChanged
            // is needed before each notifyObservers call or nothing is delivered.
            for (String key : notices.keySet()) {
                Notice parentNotice = getNotice(key);
                if (parentNotice.getChildKeys().contains(type)) {
                    setChanged();
                    notifyObservers(parentNotice);
                }
            }
        } catch (Exception e) {
            Logger.e("Notice", "setValue error : " + e.getMessage());
        }
        SettingsStore.CameraPrefs.INSTANCE.setString(20244, JSON.toJSONString(notices));
        return notice;
    }
}
