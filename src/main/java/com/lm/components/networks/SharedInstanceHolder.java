/*
 * Keeps one package-visible SharedState instance, created when the class loads.
 */
package com.lm.components.networks;

import androidx.annotation.NonNull;

/**
 * 单例持有类
 **/
public final class SharedInstanceHolder {

    @NonNull
    static SharedState sharedInstance = new SharedState();
}
