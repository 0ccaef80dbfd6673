/*
 * Holds one tip's project name, bitmap, anchor point and type (0 until set), and keeps the
 * Callback2 that receives onReady.
 */
package com.sollanor.fuport.business.tips;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.gson.Gson;

import java.io.File;

public final class TipsModel {
    public interface Callback2{
        void onReady(TipsModel tipsModel);
    }

    String projectName = null;
    Bitmap mBitmap = null;
    Point anchorPoint = null;
    int mType = 0;
    Callback2 controller;
    static Gson gson = new Gson();

    public TipsModel(Callback2 callback2) {
        controller = callback2;
    }

    /**
     * Deletes every entry in dir whose name does not contain fileName, such as a fileName of "abc"
     * keeping "abc.png".
     */
    static void removeUnmatchedFiles(File dir, String fileName){
        for(File file:dir.listFiles()){
            if(!file.getName().contains(fileName)){
                file.delete();
            }
        }
    }
}
