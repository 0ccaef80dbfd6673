/*
 * Reads single resources out of one merged file loaded by BaseResFileReader. resPositions maps
 * each name to an offset and a length inside resBuffer. Bitmaps are decoded straight from
 * resBuffer's backing array. readFrame chooses a resource by its position among resPositions'
 * keys.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.lemon.faceu.openglfilter.core.BitmapLoader;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.SizeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MergeResFileReader extends BaseResFileReader {

    public MergeResFileReader(String resDir, String fileName) {
        super(resDir, fileName);
    }

    public final Bitmap getBitmap(String filename) {
        Pair<Integer, Integer> posPair = resPositions.get(filename);
        if (posPair == null) {
            Logger.e("MergeResFileReader", "can't find pos for " + filename);
            return null;
        }

        // Offsets count from the buffer's start, so arrayOffset is added to index the backing
        // array: arrayOffset 16, offset 100 and length 50 read bytes 116 to 165 and fail if the
        // array is shorter than 166.
        int start = resBuffer.arrayOffset() + posPair.first;
        if (start + posPair.second > resBuffer.array().length) {
            Logger.e("MergeResFileReader", "res is not full, res: " + resName);
            return null;
        }

        return BitmapFactory.decodeByteArray(resBuffer.array(), start, posPair.second);
    }

    public final byte[] getRawBytes() {
        // The whole backing array, including any bytes before arrayOffset; getResourceRange gives
        // positions that already include that offset.
        return resBuffer.array();
    }

    public final Pair<Integer, Integer> getResourceRange(String name) {
        Pair<Integer, Integer> resourceRange = resPositions.get(name);
        if (resourceRange == null) {
            Logger.e("MergeResFileReader", "can't find pos for " + name);
            return null;
        }
        // Absolute start in getRawBytes, paired with the unchanged length.
        return new Pair<>(resBuffer.arrayOffset() + resourceRange.first,
                resourceRange.second);
    }

    /**
     * Frame index of a sticker: the index-th image of the index file, decoded into a cached
     * bitmap of its size where there is one. Null past the last frame.
     */
    public final Bitmap readFrame(int index, Map<SizeUtils.Size, Bitmap> cache) {
        if (index < 0 || index >= resPositions.size()) {
            return null;
        }
        // Frame order is the iteration order of resPositions' keys, copied into a new list on each
        // call.
        Pair<Integer, Integer> range = getResourceRange(new ArrayList<>(resPositions.keySet()).get(index));
        return BitmapLoader.decode(options -> BitmapFactory.decodeByteArray(resBuffer.array(), range.first, range.second, options), cache);
    }

    /** readFrame into reuse, a mutable bitmap of the frame's size, where it is one. */
    public final Bitmap readFrame(int index, Bitmap reuse) {
        Map<SizeUtils.Size, Bitmap> cache = new HashMap<>();
        // Only a mutable bitmap is offered for reuse; otherwise decoding starts with an empty
        // cache.
        if (reuse != null && reuse.isMutable()) {
            cache.put(new SizeUtils.Size(reuse.getWidth(), reuse.getHeight()), reuse);
        }
        return readFrame(index, cache);
    }
}
