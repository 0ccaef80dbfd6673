/*
 * Produces the output texture for a high-quality capture. A valid format-19 frame is rendered once
 * into rgbTarget, and that texture is returned for later frames. A valid format-18 frame is
 * rendered through the capture path and blended with the stored preview result into hdTarget by a
 * GradientMixRender, and a FrameAnimator is restarted. From then on, every call advances that
 * animator, redraws the blend with the new factor and returns hdTexture. Other frames go to
 * CaptureProcessor.process. destroy frees both targets and resets the ids to -1.
 */
package com.lm.fucamera.pipeline;

import android.opengl.EGL14;
import android.os.Build;

import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.common.FrameBuffer;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.render.BitmapSource.BitmapSnapshot;
import com.lm.camerabase.render.Frame.FrameSnapshot;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.Logger;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.capture.CaptureOptions;
import com.lm.fucamera.display.FaceFrame.FaceFrameParams;
import com.lm.fucamera.display.FrameAnimator;
import com.lm.fucamera.display.FrameRenderTarget;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.display.Renderer;
import com.lm.fucamera.monitor.FrameMonitor;
import com.lm.fucamera.render.FrameRender;
import com.lm.fucamera.render.GradientMixRender;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 高质量图片拍摄处理器。
 * <p/>
 * 前半段时间显示预览帧的高级美颜效果;
 * <p/>
 * 后半段时间显示预览帧的高级美颜效果和拍摄帧的高级美颜效果混合;
 * <p/>
 * 混合程度从0到1变化
 *
 */
public final class HdCaptureProcessor extends CaptureProcessor {
    /**
     * -1 marks a texture not yet produced; process checks these values to choose its branch.
     */
    private int rgbTexture = -1, hdTexture = -1;
    /**
     * Created lazily at the context.getStats() size on first use and freed in destroy.
     */
    private FrameBuffer rgbTarget = null, hdTarget = null;
    private FrameAnimator transition;
    private GradientMixRender filter;


    public HdCaptureProcessor(FrameRenderTarget target, CaptureAction captureAction, CaptureOptions options, Renderer controller) {
        super(target, captureAction, options, controller);
    }

    @Override
    public final int process(IImageProvider.FrameSession source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Stores the current EGL context in the inherited eglContext field, only on API 17 and
            // above where EGL14 exists.
            eglContext = EGL14.eglGetCurrentContext();
        }

        // 动画：前20帧按插值器推进混合程度，之后固定为1
        if (null != transition && null != filter) {
            final FrameAnimator animator = transition;
            float factor;
            // The factor is the interpolator's value at progress/20: progress 10 samples it at
            // 0.5, and progress 20 samples it at 1.
            if (animator.progress <= 20.f) {
                final float progress = animator.progress / 20.f;
                factor = animator.mInterpolator.getInterpolation(progress);
                animator.handler.post(new FrameAnimator.ProgressTask(animator, factor));
                animator.progress++;
                FrameMonitor.lastRenderTime = System.currentTimeMillis();
            } else {
                // The stopped flag makes the end steps run once: mode 0 is set, a render is
                // requested and an EndTask is posted. Later calls only hold the factor at 1.
                if (!animator.stopped) {
                    animator.stopped = true;
                    animator.renderer.setMode(0);
                    animator.renderer.requestRender();
                    animator.handler.post(new FrameAnimator.EndTask(animator));
                    System.currentTimeMillis();
                    long startTime = animator.startTime;
                }
                factor = 1.f;
            }
            filter.setFactor(factor);
            // Draws into hdTarget's framebuffer, so hdTexture shows the updated blend when it is
            // returned just below.
            filter.draw(hdTarget.frameBufferId, cachedTextureId, vertexBuffer, texCoordBuffer);
        }

        // 返回最终结果
        if (-1 != hdTexture) {
            return hdTexture;
        }

        final FrameSnapshot frameInfo = source.getFrameInfo();
        // 处理图片
        if (source.valid() && frameInfo.getFormat() == 18) {
            // The capture size comes from the captured frame, not the preview, and is passed to
            // renderCapture below.
            captureWidth = frameInfo.getWidth();
            captureHeight = frameInfo.getHeight();
            final FrameRender render = context.getFrameRender();
            // The frame renderer is paused and its scene set to CAPTURE while the capture renders,
            // then resumed and set back to NORMAL afterwards.
            render.pause();
            render.onSceneUpdated("CAPTURE");

            // 计算需要的参数
            final float[] texMatrix = ((BitmapSnapshot) frameInfo).texMatrix;
            DetectResult frameConfig = source.getDetectResult();
            // Built before uploadFrameTexture runs, because that method recycles the frame's
            // bitmap holder; buildFaceFrame copies the pixels out first.
            final FaceFrameParams faceFrame = buildFaceFrame(renderConfig, frameInfo);
            // 上传纹理，如果是人脸帧则使用该帧纹理
            int inputTextureId =
                    useFaceInfo && frameConfig.faceCount > 0 ?
                            uploadFrameTexture(frameInfo, source.getDetectResult()) : -1;
            // -1 covers both the no-face case and a failed upload. Either way, the session's frame
            // index serves as the input texture.
            if (-1 == inputTextureId) {
                inputTextureId = source.getFrameIndex();
            }
            // 拍照渲染
            cachedTextureId = renderCapture(renderConfig, faceFrame, inputTextureId, texMatrix,
                    frameConfig, captureWidth, captureHeight);

            render.resume();
            render.onSceneUpdated("NORMAL");

            AspectRatioUtils.Size size = context.getStats();
            // 初始化目标
            if (null == hdTarget) {
                // Sized from context.getStats(), the same size the blend filter is given below.
                hdTarget = new FrameBuffer(size.width, size.height).init();
            }
            hdTexture = hdTarget.textureId;

            // 将预览帧的处理结果和拍照帧的处理结果混合
            if (null != filter) {
                // A filter left from an earlier capture is destroyed before it is replaced.
                filter.destroy();
            }
            filter = new GradientMixRender(rgbTexture, cachedTextureId);
            filter.init();
            filter.onOutputSizeChanged(size.width, size.height);
            // Factor 0 draws the starting end of the blend into hdTarget now, before the animator
            // has advanced.
            filter.setFactor(0.f);
            filter.draw(hdTarget.frameBufferId, cachedTextureId, vertexBuffer, texCoordBuffer);

            // 开始过渡动画
            if (null != transition) {
                transition.stop();
            }
            transition = new FrameAnimator(glEventQueue);
            // The render config's actions are copied into the animator's listener list only when
            // there are some.
            final List actions = renderConfig.actions;
            if (actions != null && !actions.isEmpty()) {
                transition.listeners = new ArrayList<>(actions);
            }
            if (null == transition.handler) {
                throw new IllegalStateException("This instance has been destroyed.");
            }
            transition.handler.post(new FrameAnimator.RestartTask(transition));
            return hdTexture;
        } else if (-1 != rgbTexture) { // 后续预览帧处理
            // 直接返回分离的处理结果
            return rgbTexture;
        } else if (source.valid() && frameInfo.getFormat() == 19) {
            if (null == rgbTarget) {
                AspectRatioUtils.Size size = context.getStats();
                rgbTarget = new FrameBuffer(size.width, size.height).init();
            }
            context.processFrame(rgbTarget.frameBufferId, source.getFrameIndex(), source.getDetectResult());
            rgbTexture = rgbTarget.textureId;
            return rgbTexture;
        } else {
            // Invalid frames, and frames matching neither format, fall back to CaptureProcessor's
            // processing.
            return super.process(source);
        }
    }

    @Override
    public final void destroy() {
        // Frees the base resources first, then both targets, the filter and the animator.
        // Resetting the ids to -1 returns process to its starting branches.
        super.destroy();
        if (null != rgbTarget) {
            rgbTarget.destroy();
            rgbTarget = null;
        }
        rgbTexture = -1;
        if (null != hdTarget) {
            hdTarget.destroy();
            hdTarget = null;
        }
        hdTexture = -1;
        if (null != filter) {
            filter.destroy();
            filter = null;
        }
        if (null != transition) {
            transition.stop();
            transition = null;
        }
    }

    /**
     * 构建人脸数据
     */
    @Override
    protected final FaceFrameParams buildFaceFrame(CaptureAction captureOptions, FrameSnapshot frameInfo) {
        // Returns the captured frame's pixels as RGBA, with its size, rotation and mirror flag.
        // Returns null when the flag or the callback is missing, when no pixels can be read, or
        // when copying throws.
        final FrameRenderTarget.ResultListener callback = captureOptions.callback;
        // 只有使用后处理才生成
        if (captureOptions.hasCaptureFlag(8) && null != callback) {
            final BitmapSnapshot snapshot = (BitmapSnapshot) frameInfo;
            final BitmapInfo holder = snapshot.bitmapInfo;
            ByteBuffer buffer = null;
            try {
                if (holder.nativePtr != 0) {
                    // RGBA takes four bytes per pixel. A 4000x3000 frame gives a 48,000,000-byte
                    // direct buffer, filled from the 36,000,000 bytes of three-byte pixels at the
                    // native pointer.
                    buffer = ByteBuffer.allocateDirect(holder.width * holder.height * 4);
                    JniYuvEntry.convertRgbPtrToRgba(holder.nativePtr, holder.width * holder.height * 3, buffer);
                } else {
                    // Without a native pointer, the pixels come from the bitmap, provided it
                    // exists and has not been recycled.
                    if (holder.getBitmap() != null && !holder.getBitmap().isRecycled()) {
                        buffer = ByteBuffer.allocateDirect(holder.width * holder.height * 4);
                        holder.getBitmap().copyPixelsToBuffer(buffer);
                    } else {
                        return null;
                    }
                }
            } catch (Throwable throwable) {
                Logger.error("HDCaptureProcessor", "generateSourceData error", throwable);
                return null;
            }

            FaceFrameParams params = new FaceFrameParams(holder.width, holder.height, snapshot.mRotation);
            params.mirror = snapshot.mirror;
            params.pixels = buffer;
            params.format = 1;
            return params;
        } else {
            return null;
        }
    }

    /**
     * 根据传入的载体，上传纹理
     */
    @Override
    protected final int uploadFrameTexture(FrameSnapshot frameInfo, DetectResult frameConfig) {
        // 上传纹理
        final BitmapSnapshot bitmap = ((BitmapSnapshot) frameInfo);
        final BitmapInfo holder = bitmap.bitmapInfo;
        final float[] outMatrix = bitmap.outMatrix;
        int textureId = -1;
        // Returns -1 when there is no holder or when fillFaceLandmarks reports failure. Otherwise
        // the texture is loaded from the bitmap or, when one is set, from the native pointer.
        if (holder == null) return textureId;
        boolean success = fillFaceLandmarks(holder, frameConfig, outMatrix, bitmap.mRotation);
        if (success) {
            if (holder.nativePtr == 0) {
                textureId = GlUtils.loadTexture(holder.getBitmap(), -1, true);
            } else {
                textureId = JniEntry.loadTexture(holder.nativePtr, holder.width, holder.height, holder.format, false);
            }
        }
        // The holder is recycled whether or not a texture was made, so its pixels cannot be read
        // after this call.
        holder.recycle();
        return textureId;
    }
}
