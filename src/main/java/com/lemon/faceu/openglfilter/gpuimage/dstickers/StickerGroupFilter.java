/*
 * Draws several DynamicStickers as one filter that shares the first sticker's GL program. The
 * constructor numbers each sticker and marks it as grouped, so only sticker 0 creates a program.
 * initLocations hands that program's id to the others. draw runs sticker 0's base pass, opens the
 * drawing state once, lets each sticker draw, and closes the state after the last one. Frame data,
 * size, settings and lifecycle calls go to every sticker.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.VideoFilter;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;

import java.nio.FloatBuffer;
import java.util.List;

public final class StickerGroupFilter extends VideoFilter {

    /**
     * List order sets each groupIndex; the first entry owns the program.
     */
    public List<DynamicSticker> stickers;

    /**
     * stickers must not be null, because isEmpty dereferences it.
     */
    public StickerGroupFilter(List<DynamicSticker> stickers) {
        this.stickers = stickers;

        if(!stickers.isEmpty()) {
            for(int i = 0; i < stickers.size(); i++) {
                stickers.get(i).groupIndex = i;
                stickers.get(i).inGroup = true;
            }
        }
    }

    @Override
    public final void initLocations() {
        if(this.stickers == null) {
            return;
        }

        // Needs at least one sticker; an empty list throws here.
        stickers.get(0).init();

        // The other stickers create no program (shouldDraw is false for them), so they take this
        // id before looking up their locations.
        final int defaultProgramId = stickers.get(0).getProgramId();
        for(int i = 1; i < stickers.size(); i++) {
            stickers.get(i).setProgramId(defaultProgramId);
            stickers.get(i).initLocations();
        }
    }

    @Override
    public final void onOutputSizeChanged(int width, int height) {
        if(this.stickers != null) {
            for (DynamicSticker sticker : this.stickers) {
                sticker.onOutputSizeChanged(width, height);
            }
        }
    }

    @Override
    public final void draw(int textureId, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer) {
        if(stickers == null)
            return;

        // Sticker 0's base pass and onDrawBegin come before any sticker's draw; grouped stickers
        // skip the begin and end hooks inside their own draw.
        for(int i = 0; i < stickers.size(); i++) {
            DynamicSticker sticker = stickers.get(i);
            if(i == 0) {
                sticker.drawWithBuffers(textureId, gLCubeBuffer, gLTextureBuffer);
                sticker.onDrawBegin();
            }
            sticker.draw(textureId, gLCubeBuffer, gLTextureBuffer);
            // With a single sticker, the begin and end hooks both run on that one.
            if(i == stickers.size() - 1) {
                sticker.onDrawEnd();
            }
        }
    }

    /**
     * Empty: the group builds no program of its own.
     */
    @Override
    public final void createProgram() {

    }

    @Override
    public final FaceTracker[] updateFrameData(DetectResult result, int width, int height) {
        if(this.stickers != null) {
            for (DynamicSticker sticker : this.stickers) {
                sticker.updateFrameData(result, width, height);
            }
        }
        return super.updateFrameData(result, width, height);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if(this.stickers != null) {
            for(DynamicSticker sticker : this.stickers) {
                sticker.onDestroy();
            }
        }
    }

    @Override
    public final void pause() {
        super.pause();

        if(this.stickers != null) {
            for(DynamicSticker sticker : this.stickers) {
                sticker.pause();
            }
        }
    }

    @Override
    public final void resume() {
        super.resume();

        if(this.stickers != null) {
            for(DynamicSticker sticker : this.stickers) {
                sticker.resume();
            }
        }
    }

    @Override
    public final void releaseNoGLESRes() {
        super.releaseNoGLESRes();

        if(this.stickers != null) {
            for(DynamicSticker sticker : this.stickers) {
                sticker.releaseNoGLESRes();
            }
        }
    }

    @Override
    public final void setRotationMode(int rotationMode) {

        if(stickers != null) {
            for(DynamicSticker sticker : this.stickers) {
                sticker.setRotationMode(rotationMode);
            }
        }
    }

    @Override
    public final boolean isReady() {
        // Always reports not ready.
        return false;
    }

    @Override
    public final void setOutputFormat(int format) {
        if(this.stickers != null) {
            for(DynamicSticker sticker : this.stickers) {
                sticker.setOutputFormat(format);
            }
        }
    }

    @Override
    public final void setRotation(int rotation) {
        if(this.stickers != null) {
            for(DynamicSticker sticker : this.stickers) {
                sticker.setRotation(rotation);
            }
        }
    }

    @Override
    public final void setCoordinates(int vertexCount, FloatBuffer texCoordBuffer) {
        if(this.stickers != null) {
            for(GPUImageFilter sticker : this.stickers) {
                sticker.setCoordinates(vertexCount, texCoordBuffer);
            }
        }
    }

    @Override
    public final void onSuspend() {
        if(this.stickers != null) {
            for(DynamicSticker sticker : this.stickers) {
                sticker.onSuspend();
            }
        }
    }

    @Override
    public final void onResume() {
        if(this.stickers != null) {
            for(DynamicSticker sticker : this.stickers) {
                sticker.onResume();
            }
        }
    }
}
