package com.lemon.faceu.openglfilter.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lemon.faceu.sdk.utils.Logger2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes filter images from the app's assets or from a file. Both return null when the image
 * can't be read.
 */
public final class BitmapLoader {

    public static Bitmap loadAsset(String assetName) {
        try (InputStream input = FilterCore.instance.mContext.getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger2.e("BitmapLoader", "can't open asset " + assetName, e);
            return null;
        }
    }

    public static Bitmap loadFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }
}
