/*
 * Sets up the OpenGL filter layer at startup. It creates the filter core with the resource cache
 * if none exists yet. It installs a bitmap cache that loads and fetches through ImageLoader and
 * decodes saved bytes directly. It also loads the body-tab-clicked flag from its own
 * SharedPreferences file.
 */
package com.sollanor.fuport.core.launch.init;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollanor.fuport.common.cache.CacheFactory;
import com.sollanor.fuport.filter.prefs.FilterPrefs;
import com.lemon.faceu.openglfilter.core.FilterBridge;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.sdk.storage.BitmapCache;
import com.lemon.faceu.sdk.storage.FileStorage;
import com.lm.components.imagecache.ImageLoader;

import org.jetbrains.annotations.NotNull;

public final class FilterInit extends ModuleInit {
    @Override
    protected void onInit(final Context context) {
        FileStorage resCache = CacheFactory.getResCache();
        // The core is created and initialized only once. A repeated init keeps the existing
        // instance without calling init again.
        if (FilterCore.instance == null) {
            (FilterCore.instance = new FilterCore()).init(context, resCache);
        }
        FilterBridge.bitmapCache = new BitmapCache() {
            @Override
            public void load(final String path, final LoadCallback callback) {
                ImageLoader.INSTANCE.loadImage(context, path, new ImageLoader.LoadCallback() {
                    @Override
                    public void onBitmapLoaded(@NotNull String s, @NotNull Bitmap bitmap) {
                        callback.onBitmapLoaded(path, bitmap);
                    }

                    @Override
                    public void onLoadFailed() {
                        // Failure is reported through the same success callback with a null
                        // bitmap, so callers must treat null as a failed load.
                        callback.onBitmapLoaded(path, null);
                    }
                });
            }

            @Override
            public void save(String path, byte[] imageBytes, int offset, int length, LoadCallback callback) {
                Bitmap bmp = null;
                // Decoding runs only when offset + length fits inside the array. For example, with
                // a 100-byte array, offset 20 and length 80 decode, but length 90 skips decoding.
                // A null bitmap goes to the callback in that case, and also when decodeByteArray
                // cannot decode the data.
                if (imageBytes.length >= offset + length) {
                    bmp = BitmapFactory.decodeByteArray(imageBytes, offset, length);
                }
                callback.onBitmapLoaded(path, bmp);
            }

            @Override
            public Bitmap getBitmap(String path) {
                return ImageLoader.INSTANCE.fetchBitmap(context, path);
            }

            @Override
            public void clear() {
            }
        };

        // The preferences object is opened only once, but the flag is re-read on every init. It
        // defaults to false.
        if (FilterPrefs.sp == null) {
            FilterPrefs.sp = context.getSharedPreferences("body_tab_click", Context.MODE_PRIVATE);
        }
        FilterPrefs.bodyTabClicked = FilterPrefs.sp.getBoolean("body_tab_clicked", false);

    }
}
