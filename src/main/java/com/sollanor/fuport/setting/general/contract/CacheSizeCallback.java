/*
 * Callback for the presenter's loadCacheSize, which returns nothing and answers here instead.
 */
package com.sollanor.fuport.setting.general.contract;

/**
 * Receives the cache size, in MB with one decimal, that the settings presenter computed.
 */
public interface CacheSizeCallback {
    void onCacheSizeLoaded(float cacheSize);
}
