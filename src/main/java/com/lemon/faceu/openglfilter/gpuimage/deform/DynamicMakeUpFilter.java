/*
 * Animates a makeup overlay by turning elapsed time into a frame index and uploading that frame's
 * image as a texture. Frames come from a merged resource pair when one is found and opens,
 * otherwise from separate numbered PNG files. onPreDraw runs the clock and reloads only when the
 * index changes, and setUniforms binds that one texture to all five mask samplers. Losing the face
 * restarts the animation from frame 0.
 */
package com.lemon.faceu.openglfilter.gpuimage.deform;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Pair;

import com.lemon.faceu.openglfilter.core.BitmapLoader;
import com.lemon.faceu.openglfilter.gpuimage.config.BaseResFileReader;
import com.lemon.faceu.openglfilter.gpuimage.config.MergeResFileReader;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.SizeUtils.Size;
import com.lm.camerabase.utils.CameraFlags;

import java.io.IOException;

/**
 * 动态美妆滤镜，按时间轮流加载 name_%03d.png 形式的序列帧作为纹理。
 */
public final class DynamicMakeUpFilter extends DeformFilterBase {
    /**
     * Null when no merged pair is found or its init fails; frames then load from single PNG files.
     */
    MergeResFileReader mergeResReader = null;

    // 当前帧图片的纹理
    protected int textureId = -1;

    int inputTexture2Location = -1;
    protected Size frameSize = new Size(0, 0);
    /**
     * Index of the frame currently in the texture; -1 forces the next onPreDraw to load one.
     */
    int lastIndex = -1;

    /**
     * Wall-clock start of the current loop; -1 means not started yet.
     */
    long mStartTimeMs = -1;
    /**
     * While true, index stops advancing, but mStartTimeMs is kept, so elapsed time still counts
     * during the pause.
     */
    boolean paused3 = false;
    int index;
    /**
     * Previous bitmap, handed to readFrame for reuse; it may be null.
     */
    Bitmap lastBitmap;

    DeformConfig.ShapeConfig dynamicConfig;

    public DynamicMakeUpFilter(String resourcePath, DeformConfig config) {
        super(resourcePath, config);
        // params must be a ShapeConfig. onPreDraw uses sizeX as the frame count and sizeY as
        // milliseconds per frame.
        dynamicConfig = (DeformConfig.ShapeConfig) config.params;

        Pair<String, String> resNamesResult = BaseResFileReader.findResFileNames(resourcePath);
        if (resNamesResult != null) {
            mergeResReader = new MergeResFileReader(resourcePath + "/" + resNamesResult.first,
                    resourcePath + "/" + resNamesResult.second);
        }
    }

    @Override
    public void pause() {
        paused3 = true;
    }

    @Override
    public void resume() {
        paused3 = false;
    }

    @Override
    public void initLocations() {
        super.initLocations();
        if (mergeResReader != null) {
            try {
                // On IOException the reader is dropped and every frame falls back to PNG files.
                mergeResReader.init();
            } catch (IOException e) {
                Logger.e("DynamicResMakeUpFilter", "init merge res reader failed", e);
                mergeResReader = null;
            }
        }

        inputTexture2Location = GLES20.glGetUniformLocation(
                getProgramId(), "inputImageTexture2");

        // Forgets any earlier texture id, so the filter starts out with no frame texture.
        textureId = -1;
    }

    @Override
    public void resetState() {
        super.resetState();
        // Clearing both restarts the animation and forces a reload on the next frame.
        mStartTimeMs = -1;
        lastIndex = -1;
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        // With no face, the clock is reset so the animation starts again at frame 0 when a face
        // returns; the current texture is kept.
        if (frameData.faceCount <= 0) {
            mStartTimeMs = -1;
            return;
        }
        if (mStartTimeMs == -1) {
            mStartTimeMs = System.currentTimeMillis();
        }
        if (!paused3) {
            // Example: with sizeY 40, 130 ms of elapsed time gives index 3.
            index = (int) ((System.currentTimeMillis() - mStartTimeMs) / dynamicConfig.sizeY);
        }
        // Past the last frame the loop restarts. With sizeX 10 and 40 ms per frame, 400 ms gives
        // index 10, which wraps to 0 and resets the start time.
        if (index >= dynamicConfig.sizeX) {
            index = 0;
            mStartTimeMs = System.currentTimeMillis();
        }
        // A clock that moves backwards makes elapsed time negative, so the index is clamped to 0
        // and logged.
        if (index < 0) {
            index = 0;
            Logger.e("DynamicResMakeUpFilter", "currentTimeMills: %d, mStartTimes: %d",
                    System.currentTimeMillis(), mStartTimeMs);
        }

        // The same frame is already uploaded, so there is nothing to load.
        if (lastIndex == index) {
            return;
        }

        Bitmap bitmap = null;
        // 传入上次的Bitmap以便复用
        if (mergeResReader != null) {
            bitmap = mergeResReader.readFrame(index, lastBitmap);
        }
        if (bitmap == null) {
            // %03d pads to three digits, so index 7 gives the configured name followed by
            // _007.png.
            String fileName = String.format(config.name + "_%03d.png", index);
            bitmap = BitmapLoader.loadFile(basePath + "/" + fileName);
        }

        if (bitmap != null && (bitmap.getWidth() != frameSize.width ||
                bitmap.getHeight() != frameSize.height)) {
            // 图片尺寸发生变化时需要删除纹理，重新从图片读新数据
            if (textureId != -1 && !CameraFlags.releaseCheckDisabled) {
                // Warns only when an existing texture has to be thrown away, and not when the
                // release check is disabled.
                showBitmapReuseWarning();
            }
            TextureBinder.deleteTexture(textureId);
            textureId = -1;
            frameSize.width = bitmap.getWidth();
            frameSize.height = bitmap.getHeight();
        }

        if (bitmap != null) {
            // After a size change the id passed in is -1; otherwise the current id is passed back
            // with the new bitmap.
            textureId = TextureBinder.loadTexture(bitmap, textureId);
            lastIndex = index;
        } else {
            // Missing frame: the texture is dropped and lastIndex is set to -1 so the same index
            // is tried again next frame.
            TextureBinder.deleteTexture(textureId);
            textureId = -1;
            lastIndex = -1;
        }

        // 保存此次Bitmap，便于下次直接使用
        lastBitmap = bitmap;
    }

    @Override
    public void setUniforms(int srcTextureId) {
        super.setUniforms(srcTextureId);
        // All five sampler slots get the same frame. Slot i's uniform is set to unit 3 + i while
        // the texture is bound on textureUnits[i]. With no texture, every sampler points at unit
        // 0.
        for (int i = 0; i < 5; ++i) {
            if (textureId != -1) {
                GLES20.glActiveTexture(textureUnits[i]);
                TextureBinder.bindTexture(
                        GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(textureLocations[i], 3 + i);
            } else {
                GLES20.glUniform1i(textureLocations[i], 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The frame texture belongs to this filter, so it is freed before the base class tears
        // down.
        TextureBinder.deleteTexture(textureId);
        textureId = -1;
        super.onDestroy();
    }
}
