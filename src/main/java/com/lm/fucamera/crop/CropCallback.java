/*
 * One no-argument notification method for reacting to crop changes.
 */
package com.lm.fucamera.crop;

/**
 * 裁剪回调
 */
public interface CropCallback {
    void onCropChanged();
}
