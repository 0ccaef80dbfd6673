/*
 * Applies a chain of face-warping passes to a frame, with one sub filter per entry in the group
 * config. On each draw, onPreDraw turns every detected face's 106 landmarks into a pixel-space
 * point buffer and a normalized buffer, and the shared FaceDistortionLib builds a FaceMesh from
 * the normalized one. Draw then runs every sub filter once per face, and each pass's output
 * texture feeds the next pass. With no face, the input is drawn unchanged. Output size, GL setup,
 * frame data and teardown are forwarded to all sub filters, and setSectionProgress scales their
 * shared progress.
 */
package com.lemon.faceu.openglfilter.gpuimage.distortion;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     变形过滤器
 *     使用本地算法计算轮廓点的结果
 * </pre>
 */
public final class DistortionFilter extends MultiImageFilter implements SectionInfo {

    /**
     * Shared warp strength that is copied into every sub filter. It is 1.0 until
     * setSectionProgress changes it.
     */
    private float progress = 1.0f;
    private DistortionGroupConfig groupConfig;
    private List<SubDistortionFilter> subFilters;

    /**
     * True only when the group config names a parameter. Otherwise section progress calls are
     * ignored.
     */
    private boolean enabled = false;

    /**
     * One normalized (0..1) landmark buffer per face. Together with faceMeshes and pointBuffers,
     * it is grown to the face count on demand and reused across frames, never shrunk.
     */
    private List<FloatBuffer> landmarkBuffers;
    private List<FaceMesh> faceMeshes;

    /**
     * One buffer per face holding landmarks in pixels with bottom-up y. It is handed to the sub
     * filters for their control points and outline uniforms.
     */
    private List<FloatBuffer> pointBuffers;

    private FloatBuffer intensityBuffer;

    private FaceDistortionLib distortionLib;

    public DistortionFilter(String folderPath, DistortionGroupConfig groupConfig) {
        super(folderPath,
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
        this.filterTag = "MicroDistortion";
        this.groupConfig = groupConfig;
        landmarkBuffers = new ArrayList<>();
        faceMeshes = new ArrayList<>();
        pointBuffers = new ArrayList<>();
        subFilters = new ArrayList<>();
        // The native mesh handle is created once here, before any computeFaceMesh call in
        // onPreDraw. The same lib instance is passed to every sub filter.
        distortionLib = new FaceDistortionLib();
        distortionLib.createFaceMeshHandle();

        intensityBuffer = FloatBuffer.allocate(7);

        enabled = !TextUtils.isEmpty(groupConfig.paramName);
        createSubFilters();
    }

    /**
     * Sub filters run in the order of the group's config list. Each one gets its folder by joining
     * the group path with the config name.
     */
    private void createSubFilters() {
        for (DistortionConfig c : groupConfig.distortionConfigs) {
            String folderPath = new File(groupConfig.path, c.name).getAbsolutePath();
            SubDistortionFilter filter = new SubDistortionFilter(folderPath, c, this.distortionLib);
            subFilters.add(filter);
        }
    }

    @Override
    public final void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (SubDistortionFilter subFilter : subFilters) {
            subFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public final void initLocations() {
        // Sub filter programs are set up together with this filter's own, so they are ready
        // whenever this filter is.
        super.initLocations();
        for (SubDistortionFilter f : subFilters) {
            f.init();
        }
    }

    @Override
    public final FaceTracker[] updateFrameData(DetectResult detectResult, int frameWidth, int frameHeight) {
        // The detection result is pushed to each sub filter so its own frameData, which its
        // reshape flags read, matches this filter's.
        for (SubDistortionFilter filter : subFilters) {
            filter.updateFrameData(detectResult, frameWidth, frameHeight);
        }
        return super.updateFrameData(detectResult, frameWidth, frameHeight);
    }

    @Override
    public final void onPreDraw() {
        super.onPreDraw();
        int faceCount = frameData.faceCount;
        while (landmarkBuffers.size() < faceCount) {
            // 212 floats hold 106 landmarks as (x, y) pairs.
            FloatBuffer landmarkBuffer = FloatBuffer.allocate(212);
            landmarkBuffers.add(landmarkBuffer);
        }
        while (faceMeshes.size() < faceCount) {
            FaceMesh faceMesh = new FaceMesh();
            faceMeshes.add(faceMesh);
        }
        while (pointBuffers.size() < faceCount) {
            FloatBuffer pointBuffer = FloatBuffer.allocate(212);
            pointBuffers.add(pointBuffer);
        }
        // Each face must carry at least 106 landmarks. The buffers are written with absolute puts,
        // so their positions do not matter.
        for (int i = 0; i < faceCount; i++) {
            PointF[] landmark = frameData.faces[i].landmarks;

            FaceMesh faceMesh = faceMeshes.get(i);
            FloatBuffer landmarkBuffer = landmarkBuffers.get(i);
            landmarkBuffer.clear();
            FloatBuffer pointBuffer = pointBuffers.get(i);
            for (int j = 0; j < 106; j++) {
                pointBuffer.put(j * 2, landmark[j].x);
                // Example: with a 720x1280 output, a landmark at (360, 100) is stored as (360,
                // 1180) here and as (0.5, 0.078) in the normalized buffer.
                pointBuffer.put(j * 2 + 1, outputHeight - landmark[j].y);
                landmarkBuffer.put(j * 2, landmark[j].x / outputWidth);
                landmarkBuffer.put(j * 2 + 1, landmark[j].y / outputHeight);
            }

            //计算mesh
            float[] landmarks = landmarkBuffer.array();
            // The mesh is computed from the normalized landmarks, while the sub filters later
            // receive the pixel-space points.
            distortionLib.computeFaceMesh(landmarks, faceMesh);
        }
    }

    @Override
    public final void draw(int srcTexture, FloatBuffer texVertices, FloatBuffer texCoords) {
        // Meshes are rebuilt on every call, even before the initialized check below.
        onPreDraw();

        runPendingTasks();

        if (!initialized) {
            return;
        }

        // With no face, the input is drawn once as a plain 4-vertex strip quad through this
        // filter's pass-through program, so the frame still reaches the output.
        if (frameData.faceCount <= 0) {
            GLES20.glUseProgram(programId);
            texVertices.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, texVertices);
            GLES20.glEnableVertexAttribArray(positionLocation);

            texCoords.position(0);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glEnableVertexAttribArray(texCoordLocation);

            if (srcTexture != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                TextureBinder.bindTexture(getTarget(), srcTexture);
                GLES20.glUniform1i(inputTextureLocation, 0);
            }

            setUniforms(srcTexture);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);

            onAfterDraw(srcTexture);
            TextureBinder.bindTexture(getTarget(), 0);
        } else {
            // dimensions is read as a pair whose first value is the framebuffer for the final
            // pass. When it is null, framebuffer 0, the default one, receives the result.
            Pair<Integer, Integer> fbPair = this.dimensions;
            if (fbPair == null) {
                fbPair = new Pair<>(0, 0);
            }
            int textureId = srcTexture;
            // Passes go sub filter by sub filter, each over all faces, chaining textures. For
            // example, with 2 sub filters and 3 faces there are 6 passes. The first 5 render into
            // cached framebuffers, and the sixth (the last face of the last filter) renders into
            // the output framebuffer.
            for (int filterIndex = 0; filterIndex < subFilters.size(); filterIndex++) {
                boolean isLastFilter = false;
                if (filterIndex == subFilters.size() - 1) {
                    isLastFilter = true;
                }
                SubDistortionFilter filter = subFilters.get(filterIndex);

                for (int faceIndex = 0; faceIndex < frameData.faceCount; faceIndex++) {
                    Pair<Integer, Integer> fb_tex = cachedFrame.acquire();

                    boolean needWriteToScreen = false;
                    if (isLastFilter && faceIndex == frameData.faceCount - 1) {
                        needWriteToScreen = true;
                    }

                    if (needWriteToScreen) {
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbPair.first);
                    } else {
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb_tex.first);
                    }

                    FaceMesh faceMesh = faceMeshes.get(faceIndex);
                    FloatBuffer pointBuffer = pointBuffers.get(faceIndex);
                    FloatBuffer landmarkBuffer = landmarkBuffers.get(faceIndex);


                    // The sub filter ignores texVertices and texCoords and draws the face mesh
                    // instead. The pixel-space points serve as its landmarks.
                    filter.drawWithMesh(textureId, texVertices, texCoords, faceMesh, pointBuffer);
                    // Only intermediate passes hand their texture on to the next pass.
                    if (!needWriteToScreen) {
                        textureId = fb_tex.second;
                    }

                    cachedFrame.recycle(fb_tex);
                }
            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Sub filters are owned here, so they are destroyed with this filter.
        for (GPUImageFilter f : subFilters) {
            f.destroy();
        }
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void setSectionProgress(int progress) {
        if (!enabled) {
            return;
        }
        // The input is clamped to 0..100 and then divided by 80. So 40 gives 0.5, 80 gives 1.0 and
        // 100 gives 1.25, which goes past the full warp in the default shader. Every sub filter
        // receives the same value.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress * (1.0f / 80.f);
        for (SubDistortionFilter f : subFilters) {
            f.progress = this.progress;
        }
    }

    @Override
    public final boolean isSectionEnabled() {
        return enabled;
    }

    @Override
    public final String getSectionName() {
        return groupConfig.paramName;
    }

    @Override
    public final float getSectionProgress() {
        return progress;
    }
}
