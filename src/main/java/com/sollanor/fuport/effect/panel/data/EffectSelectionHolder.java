/*
 * Keeps a current effect id, counts how often that same id is selected in a row, and tells
 * registered listeners when another id is selected or a switch is forced. selectEffect only
 * compares against currentEffectId, which setCurrentEffectId alone changes, and listeners run
 * synchronously on the calling thread in the order they were added.
 */
package com.sollanor.fuport.effect.panel.data;

import com.sollanor.fuport.common.bitmap.GlobalConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EffectSelectionHolder {

    private long currentEffectId = GlobalConfig.delayTime;

    // 连续选中同一个特效的次数
    private int sameEffectCount;

    private List<EffectSwitchListener> listeners = new ArrayList<>();

    public final long getCurrentEffectId() {
        return this.currentEffectId;
    }

    public final void setCurrentEffectId(long value) {
        this.currentEffectId = value;
    }

    public final int getSameEffectCount() {
        return this.sameEffectCount;
    }

    /**
     * Resets the repeat count and notifies every listener even when newEffectId equals the current
     * id; currentEffectId itself is not changed.
     */
    public final void forceEffect(long newEffectId) {
        this.sameEffectCount = 0;
        Iterator<EffectSwitchListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            EffectSwitchListener it = iterator.next();
            it.onEffectChanged(newEffectId);
        }

    }

    public final void selectEffect(long newEffectId) {
        // Selecting the current id twice brings the count to 2; any other id resets it to 0 and
        // notifies listeners.
        if (newEffectId != this.currentEffectId) {
            this.sameEffectCount = 0;
            Iterator<EffectSwitchListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                EffectSwitchListener it = iterator.next();
                it.onEffectChanged(newEffectId);
            }
        } else {
            ++this.sameEffectCount;
        }

    }

    /**
     * Duplicates are detected with equals, so a listener added twice is still notified once per
     * change.
     */
    public final boolean addListener(EffectSwitchListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            return true;
        } else {
            return false;
        }
    }

    public final boolean removeListener(EffectSwitchListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
            return true;
        } else {
            return false;
        }
    }

    public interface EffectSwitchListener {
        void onEffectChanged(long effectId);
    }
}
