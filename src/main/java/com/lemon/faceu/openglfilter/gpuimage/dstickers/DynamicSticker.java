/*
 * Plays a frame-sequence sticker as an OpenGL texture and drives its optional audio. Each
 * onPreDraw first checks the face count and the stickerInfo.gestureType trigger to decide whether
 * playback runs. It then derives a frame index, either from elapsed wall time divided by
 * stickerInfo.sortOrder or from rotation, and ends or wraps that index at stickerInfo.priority.
 * The frame is read from the merged resource reader or from a numbered PNG and uploaded into
 * textureId, reusing the texture while the bitmap size stays the same. textureId, lastIndex and
 * mStartTimeMs use -1 as "none", and resetState and onDestroy return them to that. Stickers inside
 * a group defer program creation to the group's first member.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.openglfilter.gpuimage.config.BaseResFileReader;
import com.lemon.faceu.openglfilter.core.BitmapLoader;
import com.lemon.faceu.openglfilter.gpuimage.config.MergeResFileReader;
import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.SizeUtils.Size;
import com.lm.camerabase.utils.CameraFlags;

import java.io.IOException;
import java.nio.FloatBuffer;

public class DynamicSticker extends MultiImageFilter {

    StickerInfo stickerInfo;
    Bitmap lastBitmap;
    /**
     * Index of the frame now held in textureId; -1 means nothing is uploaded, which forces the
     * next playing frame to load.
     */
    int lastIndex;
    int index;
    /**
     * GL texture holding the current frame, or -1 when none is allocated; subclasses bind it when
     * drawing.
     */
    protected int textureId;
    MergeResFileReader imageSequence;
    /**
     * Size of the texture currently allocated; a frame of a different size frees the texture
     * instead of reusing it.
     */
    protected Size textureSize;
    String mUrlPrefix;
    /**
     * Wall-clock time when playback started; -1 means the next playing frame sets it afresh.
     */
    long mStartTimeMs;
    /**
     * Set to 1 while playing and 0 when stopped; only 1 lets onPreDraw go on to compute and upload
     * a frame.
     */
    int playState;
    /**
     * While true, index is not recomputed, so the displayed frame holds still.
     */
    boolean paused2;
    /**
     * 是否是成组贴纸的一员
     */
    boolean inGroup;
    /**
     * Position in the StickerGroupFilter list, or -1 when the sticker is not in a group.
     */
    int groupIndex;

    /**
     * 构造函数
     * @param config            一个 StickerInfo
     * @param urlPrefix         贴纸资源的文件夹路径
     * @param vertexShader      默认着色器，当如果 config 中的着色器为空时，将被使用
     * @param fragmentShader    同上
     */
    public DynamicSticker(StickerInfo config, String urlPrefix, String vertexShader, String fragmentShader) {
        // A non-empty config.dataPath or config.iconPath replaces the default vertex or fragment
        // shader.
        super(TextUtils.isEmpty(config.dataPath) ? vertexShader : config.dataPath,
                TextUtils.isEmpty(config.iconPath) ? fragmentShader : config.iconPath);
        this.imageSequence = null;
        this.textureSize = new Size(0, 0);
        this.lastIndex = -1;
        this.mStartTimeMs = -1L;
        this.playState = 0;
        this.paused2 = false;
        this.inGroup = false;
        this.groupIndex = -1;
        this.mUrlPrefix = urlPrefix;
        this.stickerInfo = config;
        this.filterTag = this.stickerInfo.name;
        Pair<String, String> file_names = BaseResFileReader.findResFileNames(urlPrefix.substring("file://".length()));
        // When resource file names are found, frames come from the merged reader; otherwise
        // imageSequence stays null and per-frame PNGs are used.
        if(file_names != null) {
            imageSequence = new MergeResFileReader(urlPrefix.substring("file://".length()) + "/" + file_names.first,
                    urlPrefix.substring("file://".length()) + "/" + file_names.second);
        }
    }

    @Override
    public final void createProgram() {
        // In a group, only member 0 builds a program; StickerGroupFilter gives its program id to
        // the others.
        if(!shouldDraw())
            return;
        super.createProgram();
    }

    @Override
    public void initLocations() {
        super.initLocations();

        if(imageSequence != null) {
            try {
                // If init fails, the reader is dropped and onPreDraw falls back to loading single
                // PNG files.
                imageSequence.init();
            } catch (IOException e) {
                Logger.e("DynamicStickerBase", "init merge res reader failed", e);
                imageSequence = null;
            }
        }

        // No texture yet; the first frame uploaded in onPreDraw allocates one.
        this.textureId = -1;
        if(!TextUtils.isEmpty(this.stickerInfo.label) && this.mUrlPrefix.startsWith("file://")) {
            this.sourceUri = Uri.parse(this.mUrlPrefix.substring("file://".length()) + "/" + this.stickerInfo.label);
            this.mLooping = this.stickerInfo.isLooping;
        }

    }

    @Override
    public final void resetState() {
        super.resetState();
        // Clearing the start time and lastIndex makes the next playing frame restart at index 0
        // and reload its bitmap.
        mStartTimeMs = -1;
        lastIndex = -1;
    }

    @Override
    public final void onPreDraw() {
        super.onPreDraw();

        // Without a face, playback stops unless a subclass's stopsWithoutFace returns false.
        if (frameData.faceCount <= 0 && stopsWithoutFace()) {
            mStartTimeMs = -1;
            this.stop();
            return;
        }

        boolean matchedState = false;
        // Trigger check per gestureType; type 2 matches on every frame with no condition.
        if ((17 == this.stickerInfo.gestureType && this.frameData.isFirstFaceOpenMouth()) ||
                (this.stickerInfo.gestureType == 0 && this.frameData.isMouthOpen()) ||
                (2 == this.stickerInfo.gestureType) ||
                (3 == this.stickerInfo.gestureType && this.frameData.hasFirstFaceEyeOpen()) ||
                (this.stickerInfo.gestureType == 10 && this.frameData.isExtraFlag1000()) ||
                (this.stickerInfo.gestureType == 14 && this.frameData.isExtraFlag20000()) ||
                (this.stickerInfo.gestureType == 13 && this.frameData.isExtraFlag8000()) ||
                (this.stickerInfo.gestureType == 15 && this.frameData.isExtraFlag40000()) ||
                (this.stickerInfo.gestureType == 11 && this.frameData.isExtraFlag0800()) ||
                (this.stickerInfo.gestureType == 12 && this.frameData.isExtraFlag4000()) ||
                (5 == this.stickerInfo.gestureType && this.frameData.isFirstFaceOpenMouth())) {
            matchedState = true;
        }

        // With no match, playback resets unless stickerInfo.isMirrored is set; in that case a
        // sticker already playing keeps going until its sequence ends.
        if (!matchedState && !this.stickerInfo.isMirrored) {
            this.playState = 0;
            this.stop();
            this.mStartTimeMs = -1;
        } else if (matchedState) {
            this.playState = 1;
            this.start();
        } else if (this.playState == 0) {
            this.stop();
        }

        // Frees the texture whenever playback is off, so an idle sticker holds no GPU memory.
        if (this.playState != 1) {
            TextureBinder.deleteTexture(this.textureId);
            this.textureId = -1;
            this.lastIndex = -1;
            return;
        }

        if (this.mStartTimeMs == -1) {
            this.mStartTimeMs = System.currentTimeMillis();
        }
        if(!this.paused2){
            if(this.outputFormat == 1001) {
                // Example: sortOrder 40 and 130 ms elapsed give index 3. sortOrder must be
                // nonzero, or this division throws.
                this.index = (int) ((System.currentTimeMillis() - this.mStartTimeMs) / this.stickerInfo.sortOrder);
            } else {
                this.index = this.rotation / this.stickerInfo.sortOrder;
            }
        }

        // 超过帧尾，且设置了不循环，则说明结束播放了
        if (this.index >= this.stickerInfo.priority) {
            // A non-looping sticker frees its texture and stops at the end; with mStartTimeMs at
            // -1, a later trigger starts again from frame 0.
            if(!this.stickerInfo.isLooping) {
                this.mStartTimeMs = -1;
                TextureBinder.deleteTexture(this.textureId);
                this.textureId = -1;
                this.lastIndex = -1;
                this.playState = 0;
                return;
            } else {
                if(this.outputFormat == 1001) {
                    this.index = 0;
                    this.mStartTimeMs = System.currentTimeMillis();
                } else {
                    // Example: priority 10 and index 12 wrap to frame 2.
                    this.index = this.index % this.stickerInfo.priority;
                }
            }
        }

        // A wall clock that moves backwards can make the index negative, so it is clamped to 0 and
        // logged.
        if(this.index < 0) {
            this.index = 0;
            Logger.e("DynamicStickerBase", "currentTimeMills: %d, mStartTimes: %d", Long.valueOf(System.currentTimeMillis()), Long.valueOf(this.mStartTimeMs));
        }

        // 如果需要绘制的和上次的没变，则直接return
        if(lastIndex == index) {
            return;
        }

        // When stickerInfo.restartAudio is set, the player is reset at frame 0, but only once an
        // audio player exists.
        if(this.index == 0 && this.stickerInfo.restartAudio && this.playerId >= 0) {
            this.mediaPlayer.reset(this.playerId);
        }

        Bitmap img = null;
        if(imageSequence != null) {
            // The previous bitmap is passed along with the index to readFrame.
            img = imageSequence.readFrame(index, lastBitmap);
        }

        if(img == null) {
            // Fallback file name, e.g. name "hat" and index 7 give "hat_007.png".
            String resName = String.format(this.stickerInfo.name + "_%03d.png", this.index);
            if(this.mUrlPrefix.startsWith("file://")) {
                img = BitmapLoader.loadFile(this.mUrlPrefix.substring("file://".length()) + "/" + resName);
            }
        }

        // A size change frees the old texture so loadTexture allocates a new one; a warning is
        // shown if a texture was being replaced.
        if(img != null && (img.getWidth() != this.textureSize.width || img.getHeight() != this.textureSize.height)) {
            if(textureId != -1 && !CameraFlags.suppressReuseWarning)
                showBitmapReuseWarning();
            TextureBinder.deleteTexture(this.textureId);
            this.textureId = -1;
            this.textureSize.width = img.getWidth();
            this.textureSize.height = img.getHeight();
        }

        // Success records the index so later calls on the same frame return early; on failure,
        // lastIndex is set to -1 so the next call tries again.
        if(img != null) {
            this.textureId = TextureBinder.loadTexture(img, this.textureId);
            lastIndex = index;
        } else {
            TextureBinder.deleteTexture(this.textureId);
            this.textureId = -1;
            lastIndex = -1;
        }

        // Kept so the next readFrame call receives it.
        lastBitmap = img;
    }

    /**
     * Hook for subclasses; returning false keeps the sticker playing when no face is present.
     */
    protected boolean stopsWithoutFace() {
        return true;
    }

    @Override
    public final int getDrawMode() {
        // The draw mode comes straight from stickerInfo.frameCount.
        return this.stickerInfo.frameCount;
    }

    @Override
    public final void onDestroy() {
        // Frees the texture and takes the sticker out of any group before the base cleanup runs.
        TextureBinder.deleteTexture(this.textureId);
        this.textureId = -1;
        this.lastIndex = -1;
        this.groupIndex = -1;
        this.inGroup = false;
        super.onDestroy();
    }

    /**
     * 只有在不是成组贴纸，或者是组内的第一个时，才有绘制权限
     * @return 是否可以绘制
     */
    protected final boolean shouldDraw() {
        return !this.inGroup || this.groupIndex == 0;
    }

    /**
     * Empty hook; StickerGroupFilter calls it once before a group is drawn, and Sticker3DFilter
     * overrides it to set blending.
     */
    public void onDrawBegin() {

    }

    /**
     * Calls the inherited draw directly, skipping any draw override in a subclass; the group uses
     * it for its first member's base pass.
     */
    public final void drawWithBuffers(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public final void pause() {
        // Pausing freezes only the index; mStartTimeMs is unchanged, so time-based playback jumps
        // ahead by the paused time on resume.
        this.paused2 = true;
    }

    @Override
    public final void resume() {
        this.paused2 = false;
    }

    /**
     * Empty hook called after a group is drawn; Sticker3DFilter overrides it to restore GL state.
     */
    public void onDrawEnd() {

    }
}
