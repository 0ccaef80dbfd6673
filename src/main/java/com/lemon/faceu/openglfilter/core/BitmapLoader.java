/*
 * loadAsset and loadFile decode a new bitmap on every call, while loadBitmap and decode reuse the
 * pixel memory of an earlier bitmap of the same size. decode runs the caller's decoder twice,
 * first for bounds only and then for pixels, and keeps the result in the caller-owned cache keyed
 * by size.
 */
package com.lemon.faceu.openglfilter.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.SizeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.function.Function;

/**
 * Decodes filter images from the app's assets or from a file. Both return null when the image
 * can't be read.
 */
public final class BitmapLoader {

    public static Bitmap loadAsset(String assetName) {
        // FilterCore's context must be set before the first call. The stream is closed on every
        // path.
        try (InputStream input = FilterCore.instance.mContext.getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger.e("BitmapLoader", "can't open asset " + assetName, e);
            return null;
        }
    }

    public static Bitmap loadFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /** Decodes filePath into the cached bitmap of its size, as loadFile does without a cache. */
    public static Bitmap loadBitmap(String filePath, Map<SizeUtils.Size, Bitmap> cache) {
        return decode(options -> BitmapFactory.decodeFile(filePath, options), cache);
    }

    /**
     * Runs decoder once for the size, then again into the mutable bitmap that cache holds for
     * that size, which the result replaces. Null when the image can't be read.
     */
    public static Bitmap decode(Function<BitmapFactory.Options, Bitmap> decoder, Map<SizeUtils.Size, Bitmap> cache) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decoder.apply(options);
        // An unreadable or unparsable file leaves the sizes at -1 or 0, so nothing is decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        SizeUtils.Size size = new SizeUtils.Size(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        // Reuse needs an exact size match. With no cached bitmap inBitmap is null, and a new
        // mutable bitmap is made.
        options.inBitmap = cache.get(size);
        Bitmap bitmap = decoder.apply(options);
        if (bitmap != null) {
            // The returned bitmap is the cached one, so the next decode of a same-sized image
            // draws over it. A caller that keeps it has to copy it first.
            cache.put(size, bitmap);
        }
        return bitmap;
    }
}
