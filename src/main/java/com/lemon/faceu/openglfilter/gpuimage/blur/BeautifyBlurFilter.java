/*
 * Smooths skin by blurring the frame in two half-resolution passes and giving the blurred image to
 * its own shader together with the source. initLocations creates two framebuffer and texture pairs
 * at half the output size. draw renders a horizontal blur into the first pair and a vertical blur
 * of that result into the second, then draws the final pass into the framebuffer in
 * dimensions.first, where setUniforms binds the second texture as blurTexture. updateFrameData
 * sets noFaceState, which both skips the blur passes and zeroes blurStrength, while a strength of
 * zero makes isEnable report false.
 */
package com.lemon.faceu.openglfilter.gpuimage.blur;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.common.ObjectInfoCache;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;

import java.nio.FloatBuffer;

/**
 * 磨皮滤镜。
 */
public class BeautifyBlurFilter extends GPUImageFilter implements FilterConfig {
    private static final String TAG = "b";

    private int blurTextureLocation;
    private int blurStrengthLocation;

    private VerticalBlurFilter verticalBlur = new VerticalBlurFilter();
    private HorizontalBlurFilter horizontalBlur = new HorizontalBlurFilter();

    /**
     * Blend strength in the range 0 to 1, taken from setStrength's percentage.
     */
    private float strength;
    /**
     * Half-size framebuffers: index 0 receives the horizontal pass and index 1 the vertical pass.
     * The array is null until initLocations runs and again after onDestroy.
     */
    private int[] framebufferIds;
    /**
     * Color textures attached to the framebuffer at the same index; textureIds[1] holds the
     * finished blur sampled as blurTexture.
     */
    private int[] textureIds;

    private int unuseBeautifyLocation;

    // 是否没有人脸，保存上次计算出的结果
    private int noFaceState;
    private int filterType;
    private int filterId;

    @Override
    public void initLocations() {
        super.initLocations();
        // The two blur sub-filters set up their programs here and are destroyed in onDestroy, so
        // they share this filter's GL lifetime.
        verticalBlur.init();
        horizontalBlur.init();
        blurTextureLocation = GLES20.glGetUniformLocation(programId, "blurTexture");
        blurStrengthLocation = GLES20.glGetUniformLocation(programId, "blurStrength");
        unuseBeautifyLocation = GLES20.glGetUniformLocation(programId, "unuseBeautify");

        // Integer halving of the output size: 720x1280 gives 360x640 targets, and an odd width
        // such as 721 rounds down to 360.
        framebufferIds = new int[2];
        textureIds = new int[2];

        for (int i = 0; i < framebufferIds.length; ++i) {
            GLES20.glGenFramebuffers(1, framebufferIds, i);
            GLES20.glGenTextures(1, textureIds, i);
            TextureBinder.bindFramebuffer(framebufferIds[i], textureIds[i],
                    outputWidth / 2, outputHeight / 2);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // The sub-filters get the halved size so their per-pixel offsets match the half-size
        // targets they draw into.
        horizontalBlur.onOutputSizeChanged(width / 2, height / 2);
        verticalBlur.onOutputSizeChanged(width / 2, height / 2);

        // 输出大小发生变化时，重新为半分辨率渲染建立好纹理和Framebuffer
        if (framebufferIds != null && textureIds != null) {
            // Runs only once initLocations has allocated the arrays, and resizes both targets to
            // the new halved size.
            for (int i = 0; i < framebufferIds.length; ++i) {
                TextureBinder.bindFramebuffer(framebufferIds[i], textureIds[i],
                        width / 2, height / 2);
                Logger.d(TAG, "new textureId: %d, fbId: %d", textureIds[i], framebufferIds[i]);
            }
        }
    }

    @Override
    public void setUniforms(int srcTextureId) {
        super.setUniforms(srcTextureId);
        // textureIds must already exist, so initLocations has to run before this. Only
        // textureIds[1] holds the blur in both directions, which is why it is the one bound here.
        if (blurTextureLocation != -1 && textureIds[1] != -1) {
            // 跟纹理单元3进行绑定
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            TextureBinder.bindTexture(getTarget(), textureIds[1]);
            GLES20.glUniform1i(blurTextureLocation, 3);
        }

        if (blurStrengthLocation != -1) {
            // With no face, strength is forced to 0, so the shader adds no smoothing even though
            // the blur texture still holds an older frame's result.
            if (noFaceState == 1) {
                GLES20.glUniform1f(blurStrengthLocation, 0f);
            } else {
                GLES20.glUniform1f(blurStrengthLocation, strength);
            }
        }

        if (unuseBeautifyLocation != -1) {
            // noFaceState is passed as is, so the shader sees 1 with no face and 0 otherwise.
            GLES20.glUniform1i(unuseBeautifyLocation, noFaceState);
        }
    }

    @Override
    public void onDestroy() {
        // Sub-filters go first, then the shared textures and framebuffers; nulling the arrays
        // makes a second call delete nothing.
        horizontalBlur.destroy();
        verticalBlur.destroy();
        super.onDestroy();
        if (textureIds != null) {
            for (int i = 0; i < framebufferIds.length; ++i) {
                Logger.d(TAG, "delete textureId: %d, fbId: %d", textureIds[i], framebufferIds[i]);
            }
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds = null;
            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
            framebufferIds = null;
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer textures) {
        // 需要磨皮时才进行模糊处理
        if (noFaceState == 0) {
            // 先进行水平模糊，得到的数据放到textureId[0]中
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            // Takes the full-size source texture; the sub-filter draws its own fixed quad instead
            // of the given vertices.
            horizontalBlur.draw(textureId, vertices, textures);

            // 再进行垂直模糊处理，得到的数据放到textureId[1]中
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[1]);
            // Reads textureIds[0], the horizontal result, so the image ends up blurred in both
            // directions.
            verticalBlur.draw(textureIds[0], vertices, textures);
        }

        // The blur passes leave a half-size framebuffer bound, so the target in dimensions.first
        // must be restored before drawing the full frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dimensions.first);
        // Samples the unblurred source together with the blurTexture bound in setUniforms.
        super.draw(textureId, vertices, textures);
    }

    @Override
    public FaceTracker[] updateFrameData(DetectResult detectResult, int width, int height) {
        FaceTracker[] result = super.updateFrameData(detectResult, width, height);
        // noFaceState becomes 1 only when no face is detected and the shared object info cache is
        // not enabled. Either a face or an enabled cache keeps smoothing on.
        if (frameData.faceCount <= 0 && !ObjectInfoCache.SingletonHolder.instance.isEnabled) {
            noFaceState = 1;
        } else {
            noFaceState = 0;
        }
        return result;
    }

    @Override
    public boolean isEnable() {
        // A strength of 0 or below disables the filter whatever the base state says.
        if (strength <= 0) {
            return false;
        }
        return super.isEnable();
    }

    @Override
    public void setStrength(int strength) {
        // Converts a percentage to a fraction: 60 becomes 0.6. Values above 100 are not clamped.
        this.strength = strength / 100.0f;
    }

    @Override
    public String getFilterId() {
        return String.valueOf(filterId);
    }

    @Override
    public int getType() {
        return filterType;
    }
}
