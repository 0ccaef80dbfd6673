/*
 * Keeps one lazily created, process-wide holder whose two public callback fields other code sets
 * and reads directly.
 */
package com.sollanor.fuport.decorate;

import com.sollanor.fuport.decorate.callback.EffectController;
import com.sollanor.fuport.decorate.callback.PlayerHost;

public class DecorateHolder {
    private static volatile DecorateHolder instance;
    public EffectController processor;
    public PlayerHost handler;

    public static DecorateHolder getInstance() {
        if (instance == null) {
            synchronized (DecorateHolder.class) {
                // Checked again under the lock so that two racing threads still create only one
                // instance.
                if (instance == null) {
                    instance = new DecorateHolder();
                }
            }
        }
        return instance;
    }
}
