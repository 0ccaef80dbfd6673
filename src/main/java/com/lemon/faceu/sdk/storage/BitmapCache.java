/*
 * Bitmap cache interface: direct lookup by key, plus loading from a path and saving a byte range,
 * both of which report a name and a Bitmap through LoadCallback.
 */
package com.lemon.faceu.sdk.storage;

import android.graphics.Bitmap;

/**
 * 缓存封装接口
 */
public interface BitmapCache {


    Bitmap getBitmap(String key);



    void load(String path, LoadCallback callback);


    void save(String name, byte[] data, int offset, int length, LoadCallback callback);

    void clear();

    interface LoadCallback {
        void onBitmapLoaded(String name, Bitmap bitmap);
    }
}
