/*
 * Draws animated image stickers over each detected face, with optional audio per sticker, in one
 * GL program. Its shader multiplies each vertex by mvpMatrix: the base pass uploads the identity,
 * and each sticker uploads projection × its own model matrix. onInitialized copies shader
 * locations into every StickerItem, and onOutputSizeChanged gives them the screen geometry, so
 * both must run before draw can place stickers. In draw, every face goes through every item in
 * order: the gesture check decides visibility and audio, the animation clock picks a frame index,
 * the bitmap for that index is uploaded, and face landmarks and angles place and rotate the quad.
 * Item state (clock, texture, audio handle) is held on the StickerItem and shared across faces.
 */
package com.lemon.faceu.openglfilter.gpuimage.k;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lemon.faceu.openglfilter.gpuimage.config.VideoFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.ImageStickerInfo;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.SizeUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public class StickerFilter extends VideoFilter {
    private static final String TAG = "a";
    /**
     * Uploaded by setUniforms, so the base pass draws the input texture with no transform.
     */
    private static final float[] identityMatrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };
    /**
     * Works out to 2.0. It maps near-plane units (z = -1) to the sticker plane at depth -2, where
     * the frustum's visible extents are twice as large.
     */
    private static final float baseScale = 1.0f * Math.abs(-2.0f) / Math.abs(1.0f);

    // the 3D projection space x-position of near-left screen border
    private float offsetX = -1.0f;
    // the 3D projection space x-position of far-right screen border
    private float aspectRatio = 1.0f;
    // half of screen height
    private float halfHeight = 1.0f;


    /**
     * Read only by getDrawMode.
     */
    public ImageStickerInfo stickerConfig = null;
    /**
     * Stickers to draw; every lifecycle call below walks this list and copies its part of the
     * state into each item.
     */
    public List<StickerItem> items = new ArrayList<>();
    /**
     * Set to true by both onInitialized and onOutputSizeChanged.
     */
    public boolean prepared = false;

    private int mvpMatrixLocation = -1;

    /**
     * Holds projection × view from onOutputSizeChanged; draw multiplies each item's model matrix
     * onto it.
     */
    private float[] projectionMatrix = new float[16];


    /**
     * The vertex shader applies mvpMatrix to each position, and the fragment shader just samples
     * the bound texture.
     */
    public StickerFilter() {
        super(
                "precision mediump float;"
                        + "attribute vec4 position;\n"
                        + "attribute vec4 inputTextureCoordinate;\n"
                        + "uniform mat4 mvpMatrix; \n"
                        + "varying vec2 textureCoordinate;\n"
                        + " \n"
                        + "void main()\n"
                        + "{\n"
                        + "    gl_Position = mvpMatrix * position;\n"
                        + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                        + "}",
                "precision mediump float;\n"
                        + "varying vec2 textureCoordinate;\n"
                        + "uniform sampler2D inputImageTexture;\n"
                        + "void main() {\n"
                        + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                        + "}\n");

    }


    /**
     * Example: 1080×1920 gives ratio 0.5625, offsetX -0.5625 and halfHeight 960, so each item gets
     * itemWidth 1.125 (twice the ratio), itemHeight 2, screenScale 960, depth -2 and scale 2.
     */
    @Override
    public final void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        float[] mMVPMatrix = new float[16];
        float[] mModelMatrix = new float[16];
        float[] mProjectionMatrix = new float[16];

        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.setIdentityM(mProjectionMatrix, 0);

        //因为3d空间width和height跟屏幕上width和height不相等，所以除下以对齐。
        //尺寸为0时保留原有的值，只用1.0作为投影比例
        float ratio;
        if (0 == height || 0 == width) {
            ratio = 1.0f;
        } else {
            ratio = width * 1.0f / height;
            aspectRatio = ratio;
            offsetX = -ratio;

            halfHeight = 1f * height / 2;
        }

        // Near plane 1, far 3: the sticker depth of -2 lies between them, and at that depth x
        // spans ±2·ratio and y spans ±2.
        Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, -1f, 1f, 1.0f, 3.0f);
        // Camera at the origin looking down -z with y up: this view matrix is the identity, so the
        // product equals the frustum.
        Matrix.setLookAtM(mModelMatrix, 0, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0f);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mModelMatrix, 0);

        projectionMatrix = mMVPMatrix;

        // itemWidth is the screen width in near-plane units (2·ratio). Dividing pixels by
        // screenScale maps the screen height onto 2 units.
        if (null != items && items.size() > 0) {
            for (StickerItem item : items) {
                item.itemWidth = aspectRatio - offsetX;
                item.itemHeight = 2.0f;
                item.screenScale = halfHeight;
                item.depth = -2.0f;
                item.scale = baseScale;
            }
        }
        this.prepared = true;
    }

    /**
     * Looks up mvpMatrix in the linked program. Each item gets that location and the base class's
     * attribute and texture locations, which draw later binds through the item.
     */
    @Override
    public final void onInitialized() {
        super.onInitialized();
        this.mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "mvpMatrix");

        if (null != items && items.size() > 0) {
            for (StickerItem item : items) {
                item.positionLocation = positionLocation;
                item.texCoordLocation = texCoordLocation;
                item.textureLocation = inputTextureLocation;
                item.mvpLocation = mvpMatrixLocation;
            }
        }
        this.prepared = true;
    }

    /**
     * Sets each item's clock and frame index to -1 and stops its audio, so the next trigger starts
     * the animation from frame 0. The audio handle is kept, not released.
     */
    @Override
    public final void resetState() {
        super.resetState();
        if (null != items && items.size() > 0) {
            for (StickerItem item : items) {
                item.mStartTimeMs = -1;
                item.mCurrentIndex = -1;
                item.stop();
                item.suspended = false;
            }
        }
    }

    /**
     * The parameter is not used: the identity goes to the location found in onInitialized, and it
     * covers only the base pass inside super.draw.
     */
    @Override
    public final void setUniforms(final int mvpMatrixLocation) {
        super.setUniforms(mvpMatrixLocation);
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, identityMatrix, 0);
    }

    /**
     * super.draw first renders the input frame. Stickers are then blended on top, per face and per
     * item. Each sticker is drawn only while its textureId is valid.
     */
    @Override
    public final void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.draw(textureId, cubeBuffer, textureBuffer);

        // With no face, all animations and sounds are reset, and nothing more is drawn.
        if (frameData.faceCount <= 0) {
            resetState();
            return;
        }

        // Source colors are added without being multiplied by alpha, so this expects sticker
        // textures whose colors are already premultiplied.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(programId);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Items are shared by all faces: the frame index and texture are updated once per change,
        // and later faces in the same frame reuse them and differ only in placement.
        for (int i = 0; i < frameData.faceCount; ++i) {
            final FaceTracker face = frameData.faces[i];

            for (StickerItem item : items) {
                // Trigger checks read the whole frame's result, not this face, so every face gets
                // the same decision.
                DetectResult detectResult = frameData;

                float[] mvpMatrix = projectionMatrix;

                //根据触发类型判断是否满足显示条件
                boolean pass = false;
                // gestureType 2 always passes. Each other listed value passes only when its
                // matching frameData query is true, and any unlisted value never passes.
                if (item.config.gestureType == 2
                        || (item.config.gestureType == 17 && detectResult.isFirstFaceOpenMouth())
                        || (item.config.gestureType == 0 && detectResult.isMouthOpen())
                        || (item.config.gestureType == 3 && detectResult.hasFirstFaceEyeOpen())
                        || (item.config.gestureType == 10 && detectResult.isExtraFlag1000())
                        || (item.config.gestureType == 14 && detectResult.isExtraFlag20000())
                        || (item.config.gestureType == 13 && detectResult.isExtraFlag8000())
                        || (item.config.gestureType == 15 && detectResult.isExtraFlag40000())
                        || (item.config.gestureType == 11 && detectResult.isExtraFlag0800())
                        || (item.config.gestureType == 12 && detectResult.isExtraFlag4000())
                        || (item.config.gestureType == 5 && detectResult.isFirstFaceOpenMouth())) {
                    pass = true;
                }


                //验证该贴纸是否该显示出来
                if (!pass
                        && !item.config.isMirrored) {
                    // No trigger and no isMirrored: hidden, sound stopped, clock cleared so the
                    // next trigger starts at frame 0.
                    item.state = 0;
                    item.stop();
                    item.mStartTimeMs = -1;
                } else if (pass) {
                    //进入展示区域
                    item.state = 1;

                    // Audio is tried only when a sound uri exists and the filter is not suspended.
                    // A handle is created once and reused, and a create that fails leaves it
                    // negative, so the next frame tries again.
                    if (!item.suspended && null != item.videoUri) {
                        // play audio
                        playAudio:
                        {
                            if (!item.suspended) {
                                if (item.playerHandle < 0) {
                                    // playerDisabled forces the handle to -1, so the labeled break
                                    // skips playback each frame.
                                    if (item.playerDisabled) {
                                        item.playerHandle = -1;
                                    } else {
                                        item.playerHandle = item.player.createAudioId(item.videoUri);
                                        item.player.setLoop2(item.playerHandle, item.mLooping);
                                    }
                                    if (item.playerHandle < 0) {
                                        break playAudio;
                                    }
                                }
                                // start is called only when not already playing, so calling this
                                // every frame does not restart the sound.
                                if (!item.player.isPlaying(item.playerHandle)) {
                                    item.player.start(item.playerHandle);
                                }
                            }
                        }
                    }
                } else if (item.state == 0) {
                    // No trigger but isMirrored: the item keeps its previous state, so a shown
                    // sticker stays shown. Only an item already hidden has its sound stopped.
                    item.stop();
                }

                //获取展示图片
                {
                    // A hidden item gives up its texture, and its index goes to -1 so the frame is
                    // reloaded when it shows again.
                    if (item.state != 1) {
                        com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder.deleteTexture(item.textureId);
                        item.textureId = -1;
                        item.mCurrentIndex = -1;
                    } else {
                        // -1 marks a cleared clock; the first visible frame starts it.
                        if (-1 == item.mStartTimeMs) {
                            item.mStartTimeMs = System.currentTimeMillis();
                        }
                        // While paused the index stays 0, so the first frame is shown.
                        int currentIndex = 0;
                        if (!item.paused) {
                            //1001时按系统时间计算帧序号
                            if (item.timeMode == 1001) {
                                // Mode 1001 steps by wall-clock time: 250 ms since start with
                                // sortOrder 40 gives index 6. sortOrder must be non-zero.
                                currentIndex = (int) ((System.currentTimeMillis() - item.mStartTimeMs) / item.config.sortOrder);
                            } else {
                                // Other modes divide the externally set frameTime (set by
                                // setRotation) by the same sortOrder.
                                currentIndex = item.frameTime / item.config.sortOrder;
                            }
                        }

                        // priority acts as the frame count. Past the end, an item without
                        // isLooping ends, drops to state 0 and draws nothing for this face. With
                        // isLooping, wall-clock mode restarts the clock and other modes wrap:
                        // index 7 with priority 5 gives 2.
                        if (currentIndex >= item.config.priority) {
                            // The continue skips drawing this item for this face, but the outer
                            // face loop goes on.
                            if (!item.config.isLooping) {
                                item.mStartTimeMs = -1;
                                item.mCurrentIndex = -1;
                                com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder.deleteTexture(item.textureId);
                                item.textureId = -1;
                                item.state = 0;
                                continue;
                            } else {
                                if (item.timeMode == 1001) {
                                    item.mStartTimeMs = System.currentTimeMillis();
                                    currentIndex = 0;
                                } else {
                                    currentIndex = currentIndex % item.config.priority;
                                }
                            }
                        }

                        // A negative index, as from the system clock moving backwards, is logged
                        // and clamped to frame 0.
                        if (currentIndex < 0) {
                            Logger.e(StickerItem.TAG, "currentTimeMills: %d, mStartTimes: %d",
                                    System.currentTimeMillis(), item.mStartTimeMs);
                            currentIndex = 0;
                        }

                        // Loading happens only when the index changes, so a frame that stays the
                        // same reuses the uploaded texture.
                        if (item.mCurrentIndex != currentIndex) {
                            // Wrapping to frame 0 rewinds the audio (restartAudio) so it stays in
                            // step with the images.
                            if (0 == currentIndex && item.config.restartAudio) {
                                if (item.playerHandle >= 0) {
                                    item.player.reset(item.playerHandle);
                                }
                            }
                            //获取新贴纸图片，失败时本帧不显示
                            Bitmap bitmap = null;
                            // A prefetched frame is waited for on the GL thread. An interrupted or
                            // failed load leaves bitmap null.
                            if (null != item.pendingFrame) {
                                try {
                                    bitmap = item.pendingFrame.get();
                                } catch (InterruptedException | ExecutionException e) {
                                }
                            } else {
                                try {
                                    // Without a pending prefetch, the frame is read synchronously
                                    // with the loader's current mIndex. Any exception leaves
                                    // bitmap null.
                                    bitmap = item.frameLoader.loadFrame();
                                } catch (Exception e) {
                                }
                            }
                            //判断是否获取到图片
                            if (null != bitmap) {
                                //如果尺寸发生变更，需重新生成纹理对应的buffer
                                if (bitmap.getWidth() != item.frameSize.width || bitmap.getHeight() != item.frameSize.height) {
                                    // A bitmap of a new size drops the old texture, and its size
                                    // is recorded before upload.
                                    com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder.deleteTexture(item.textureId);
                                    item.textureId = -1;
                                    item.frameSize.width = bitmap.getWidth();
                                    item.frameSize.height = bitmap.getHeight();
                                }
                            }

                            if (null != bitmap) {
                                // The existing texture id is passed in and the returned id is
                                // kept.
                                item.textureId = com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder.loadTexture(bitmap, item.textureId);
                                item.mCurrentIndex = currentIndex;
                            } else {
                                // On failure the item draws nothing this frame, and the -1 index
                                // forces a retry next frame.
                                com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder.deleteTexture(item.textureId);
                                item.textureId = -1;
                                item.mCurrentIndex = -1;
                            }

                            // Queues the next index for background loading, wrapping with
                            // priority: after index 4 of 5 it fetches 0. onDestroy nulls executor,
                            // which stops new submissions.
                            if (null != item.executor && null != item.frameLoader) {
                                item.frameLoader.mIndex = (++currentIndex) % item.config.priority;
                                item.pendingFrame = item.executor.submit(item.frameLoader);
                            }
                        }
                    }
                }

                // Placement is in pixel landmark space first, then converted to GL units and
                // scaled out to the sticker plane.
                if (item.textureId != -1) {
                    float scaleWidth, scaleHeigh, centerX, centerY;
                    //计算两点间距离
                    PointF leftEnd = face.landmarks[item.config.frameLimit];
                    // The config fields frameLimit and frameDelay are used as landmark indices
                    // here; the distance between those two points sets the sticker's size.
                    PointF rightEnd = face.landmarks[item.config.frameDelay];
                    float dis = (leftEnd.x - rightEnd.x) * (leftEnd.x - rightEnd.x) +
                            (leftEnd.y - rightEnd.y) * (leftEnd.y - rightEnd.y);
                    // Example: landmarks 200 px apart, config scaleWidth 100 and width 300 give a
                    // 600 px wide sticker; with config height 150 it is 300 px tall.
                    scaleWidth = (float) Math.sqrt(dis);
                    scaleWidth = scaleWidth / item.config.scaleWidth * item.config.width;
                    scaleHeigh = scaleWidth * item.config.height / item.config.width;

                    //计算贴纸中心预期位置
                    //Android手机坐标系
                    centerX = 0;
                    centerY = 0;
                    // The anchor point on the face is the mean of the landmarks listed in
                    // frameIndices, which must not be empty.
                    for (int k = 0; k < item.config.frameIndices.length; ++k) {
                        centerX += face.landmarks[item.config.frameIndices[k]].x;
                        centerY += face.landmarks[item.config.frameIndices[k]].y;
                    }
                    centerX /= item.config.frameIndices.length;
                    centerY /= item.config.frameIndices.length;
                    // frameWidth/frameHeight act as the anchor's pixel position in the sticker
                    // image. The offset moves from anchor to image center, scaled to on-screen
                    // size: width 300, frameWidth 100 on a 600 px sticker gives +100 px.
                    float anchorOffsetX = (item.config.width / 2.0f - item.config.frameWidth) / item.config.width * scaleWidth;
                    float anchorOffsetY = (item.config.height / 2.0f - item.config.frameHeight) / item.config.height * scaleHeigh;

                    //视频流坐标系
                    centerX = centerX / item.screenScale;
                    centerY = centerY / item.screenScale;
                    scaleWidth = scaleWidth / item.screenScale;
                    scaleHeigh = scaleHeigh / item.screenScale;
                    anchorOffsetX = anchorOffsetX / item.screenScale;
                    anchorOffsetY = anchorOffsetY / item.screenScale;

                    //将openGL坐标对齐到屏幕左上角
                    float modelCenterX = centerX + anchorOffsetX - item.itemWidth * 0.5f;
                    // Y is flipped, because pixel y grows downward and GL y upward: centerY 1
                    // becomes 0 and centerY 0 becomes +1 at the top edge.
                    float modelCenterY = item.itemHeight * 0.5f - (centerY + anchorOffsetY);

                    //旋转基准点
                    float configCenterXX = (modelCenterX - anchorOffsetX) * item.scale;
                    // Removing the anchor offset gives the face anchor point itself, which is used
                    // as the rotation pivot at sticker depth.
                    float configCenterYY = (anchorOffsetY + modelCenterY) * item.scale;

                    //最终居中
                    modelCenterX *= item.scale;
                    modelCenterY *= item.scale;
                    // Multiplying by scale (2) carries near-plane coordinates out to depth -2 so
                    // the sticker keeps its on-screen size.
                    scaleWidth *= item.scale;
                    scaleHeigh *= item.scale;

                    //屏幕贴纸范围坐标
                    item.vertices[0] = modelCenterX - scaleWidth / 2f;
                    // Corner order is bottom-left, bottom-right, top-left, top-right, the order a
                    // triangle strip needs and the one texCoordBuffer is laid out for.
                    item.vertices[3] = modelCenterX + scaleWidth / 2f;
                    item.vertices[6] = modelCenterX - scaleWidth / 2f;
                    item.vertices[9] = modelCenterX + scaleWidth / 2f;
                    item.vertices[1] = modelCenterY - scaleHeigh / 2f;
                    item.vertices[4] = modelCenterY - scaleHeigh / 2f;
                    item.vertices[7] = modelCenterY + scaleHeigh / 2f;
                    item.vertices[10] = modelCenterY + scaleHeigh / 2f;
                    // All four corners share the depth -2 plane.
                    item.vertices[2] = item.vertices[5] = item.vertices[8] = item.vertices[11] = item.depth;

                    //更新顶点缓冲
                    ((Buffer) item.vertexBuffer).clear();
                    // clear resets position and limit so the 12 floats are written from the start,
                    // and rewinding to 0 lets GL read them from the beginning.
                    item.vertexBuffer.put(item.vertices);
                    ((Buffer) item.vertexBuffer).position(0);

                    Matrix.setIdentityM(item.modelMatrix, 0);
                    // Translate to the pivot, rotate, then translate back on the following lines,
                    // so the rotations happen around the face anchor instead of the origin.
                    Matrix.translateM(item.modelMatrix, 0, configCenterXX, configCenterYY, item.depth);

                    //限制抬头角度，侧脸幅度较大时部分回补
                    float yaw = face.yaw;
                    float pitch = face.pitch;
                    // Head pitch is capped at 3 degrees. For a strongly turned face (|yaw| over
                    // 12) a third of the clipped amount is added back: pitch 9 and yaw 20 give 3 +
                    // (9 − 3) / 3 = 5.
                    if (3.0f < pitch) {
                        pitch = 3.0f;
                    }
                    if (12.0f < yaw || -12.0f > yaw) {
                        pitch += (face.pitch - pitch) / 3.0f;
                    }

                    //控制openGL坐标中变换
                    Matrix.rotateM(item.modelMatrix, 0, face.roll, 0f, 0f, 1f);
                    // Roll about z, yaw about y (negated) and pitch about x are applied in that
                    // order after the pivot translation.
                    Matrix.rotateM(item.modelMatrix, 0, -yaw, 0f, 1f, 0f);
                    Matrix.rotateM(item.modelMatrix, 0, pitch, 1f, 0f, 0f);

                    Matrix.translateM(item.modelMatrix, 0, -configCenterXX, -configCenterYY, -item.depth);


                    //将元件空间的顶点数据绑定到着色器属性
                    GLES20.glVertexAttribPointer(item.positionLocation, 3, GLES20.GL_FLOAT, false, 0, item.vertexBuffer);
                    // Both attribute arrays were enabled before the loops. The pointers are set
                    // per item, since each item owns its buffers.
                    GLES20.glVertexAttribPointer(item.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, item.texCoordBuffer);

                    //投影 * 视图 * 模型
                    Matrix.multiplyMM(item.mvpMatrix, 0, mvpMatrix, 0, item.modelMatrix, 0);
                    // Per-item matrix uploaded to the location copied from the filter in
                    // onInitialized.
                    GLES20.glUniformMatrix4fv(item.mvpLocation, 1, false, item.mvpMatrix, 0);

                    // 激活并绑定纹理单元
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, item.textureId);
                    // 将选定的纹理单元应用到纹理对象
                    GLES20.glUniform1i(item.textureLocation, 0);
                    // 绘制三角形带
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    // 用完后解除绑定纹理
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                }
            }

        }

        // Undoes the state set before the loops, so later filters get no bound program, no enabled
        // attributes and no blending.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glUseProgram(0);
        GLES20.glDisable(GLES20.GL_BLEND);

    }

    @Override
    public final int getDrawMode() {
        // Returns the config's frameCount, or 0 when no config is set.
        return null != stickerConfig ? stickerConfig.frameCount : 0;
    }

    @Override
    public final void pause() {
        // Paused items hold frame index 0 in draw, and their audio is not touched.
        if (null != items && items.size() > 0) {
            for (StickerItem item : items) {
                item.paused = true;
            }
        }
    }

    @Override
    public final void resume() {
        // Clears the pause; with mode 1001 the index comes from the clock again, which kept
        // running.
        if (null != items && items.size() > 0) {
            for (StickerItem item : items) {
                item.paused = false;
            }
        }
    }

    @Override
    public final void onSuspend() {
        // Suspends audio: live handles are paused, and draw starts no audio while suspended is
        // set.
        if (null != items && items.size() > 0) {
            for (StickerItem item : items) {
                item.suspended = true;
                if (item.playerHandle >= 0)
                    item.player.pause(item.playerHandle);
            }
        }
    }

    @Override
    public final void onResume() {
        // Clears suspended and resumes any live audio handles.
        if (null != items && items.size() > 0) {
            for (StickerItem item : items) {
                item.suspended = false;
                if (item.playerHandle >= 0)
                    item.player.resume(item.playerHandle);
            }
        }
    }

    @Override
    public final void setOutputFormat(int format) {
        super.setOutputFormat(format);
        // The format value becomes each item's timeMode; 1001 selects the wall-clock frame timing
        // in draw.
        if (null != items && items.size() > 0) {
            for (StickerItem item : items) {
                item.timeMode = format;
            }
        }
    }

    @Override
    public final void setRotation(int rotation) {
        super.setRotation(rotation);
        if (null != items && items.size() > 0) {
            for (StickerItem item : items) {
                // The rotation value becomes each item's frameTime, which the non-1001 timing
                // divides by sortOrder.
                item.frameTime = rotation;
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Frees every item's texture, cached bitmaps, prefetch thread, audio handle and buffers,
        // then empties the list.
        super.onDestroy();
        if (null != items && items.size() > 0) {
            for (final StickerItem item : items) {
                if (item.textureId != -1) {
                    com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder.deleteTexture(item.textureId);
                }
                if (null != item.executor) {
                    // The field is nulled first so draw submits no more prefetches. The cleanup is
                    // queued on the same single thread, so it runs after any frame load already
                    // queued.
                    final ExecutorService executor = item.executor;
                    item.executor = null;
                    executor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            // Each bitmap is checked and recycled under its own lock, then the
                            // cache is emptied before the thread is shut down.
                            if (null != item.bitmapCache && item.bitmapCache.size() > 0) {
                                for (Map.Entry<SizeUtils.Size, Bitmap> entry : item.bitmapCache.entrySet()) {
                                    Bitmap bitmap = entry.getValue();
                                    if (null != bitmap) {
                                        synchronized (bitmap) {
                                            if (!bitmap.isRecycled()) {
                                                bitmap.recycle();
                                            }
                                        }
                                    }
                                }
                                item.bitmapCache.clear();
                            }
                            executor.shutdownNow();
                        }
                    });
                }
                // Frees the audio handle; clearing the buffers only resets their positions and
                // limits.
                item.release();
                ((Buffer) item.vertexBuffer).clear();

                ((Buffer) item.texCoordBuffer).clear();
            }
            items.clear();
        }
    }


    public final void releaseUnused(Set<StickerItem> retainedItems) {
        // StickerItem defines no equals, so items are matched by identity. Items not in
        // retainedItems only lose their audio handle and stay in the list.
        Set<StickerItem> copy = new HashSet<>(items);
        copy.removeAll(retainedItems);
        for (final StickerItem item : copy) {
            item.release();
        }
    }
}
