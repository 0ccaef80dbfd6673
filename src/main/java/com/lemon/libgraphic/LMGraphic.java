/*
 * Loads lmgraphic when the class initializes. init sets the static asset manager field of both
 * extractor classes to the Context's AssetManager.
 */
package com.lemon.libgraphic;

import android.content.Context;

import com.lemon.libgraphic.bridging.BitmapExtractor;
import com.lemon.libgraphic.bridging.CubeExtractor;

public class LMGraphic {

    static {
        System.loadLibrary("lmgraphic");
    }

    public static final void init(Context context) {
        CubeExtractor.sAssetManager = context.getAssets();
        BitmapExtractor.sAssetManager = CubeExtractor.sAssetManager;
    }

}
