/*
 * Runs a list of child filters as one filter: most setters and lifecycle calls are forwarded to
 * every child from getFilters, which subclasses supply along with add and remove.
 * renderFilterChain draws the enabled children in order. Each child reads the texture the one
 * before it wrote into a pair borrowed from cachedFrame, and only the last writes to the caller's
 * framebuffer or framebuffer 0. When useFramebuffer is set, the input is first copied into a
 * group-owned offscreen texture sized to the output, rebuilt when that size changes. The plain
 * draw is blocked, so callers must use renderFilterChain.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import android.opengl.GLES20;
import android.util.Pair;

import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.beauty.BeautifyFilter;
import com.lemon.faceu.openglfilter.gpuimage.blur.BeautifyBlurFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class FilterGroup extends VideoFilter {

    public interface SectionChangeListener {
        //index：新的section在group中的序号， oldSection：改变之前的section， newSection：当前的section
        void onSectionChanged(int index, String oldSection, int oldProgress, int sectionProgress, String newSection,
                              SectionInfo sectionInfo);
    }

    protected SectionChangeListener sectionListener;

    public void setSectionListener(SectionChangeListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    /**
     * When true, renderFilterChain copies the input texture into the group's own offscreen texture
     * before the first child draws.
     */
    public boolean useFramebuffer = false;

    /**
     * Scratch list refilled on every renderFilterChain call with the children whose isEnable is
     * true, reused across frames rather than allocated per frame.
     */
    private List<GPUImageFilter> enabledFilters = new ArrayList<>();

    /**
     * One framebuffer and its colour texture, created together in renderFilterChain and freed
     * together in onDestroy; both stay null until the first useFramebuffer pass.
     */
    private int[] framebufferIds;
    private int[] textureIds;
    /**
     * Output size the offscreen texture was built for; a different outputWidth or outputHeight
     * makes the next pass rebuild it.
     */
    private int cachedWidth;
    private int cachedHeight;

    public abstract void addFilter2(GPUImageFilter filter);

    public abstract void removeFilter(GPUImageFilter filter);

    public abstract List<GPUImageFilter> getFilters();

    /** Builds the child list once, off the GL thread, before the first frame asks for it. */
    public void prepare() {
        getFilters();
    }

    /** Takes every child of exactly this class out of the group. */
    public void removeFilter(Class<? extends GPUImageFilter> type) {
        // Walks backwards so a removal does not shift the entries still to be checked; comparing
        // getClass with == leaves subclasses of type in place.
        List<GPUImageFilter> filters = getFilters();
        for (int i = filters.size() - 1; i >= 0; i--) {
            if (filters.get(i) != null && filters.get(i).getClass() == type) {
                filters.remove(i);
            }
        }
    }

    /** The camera scene the group draws for: "NORMAL" for preview, "CAPTURE" for a capture. */
    protected String scene;

    public void setScene(String scene) {
        this.scene = scene;
    }

    protected int triggerType = -1;
    protected int triggerTimestamp;

    /** A new trigger from outside (1002: a take is recorded again) restarts the children's play. */
    public void setTriggerType(int triggerType) {
        // Only a changed value resets the children, so repeating the current trigger does not
        // restart them; since the field starts at -1, the first call with any other value resets.
        if (this.triggerType != triggerType) {
            this.triggerType = triggerType;
            for (GPUImageFilter filter : getFilters()) {
                if (filter != null) {
                    filter.resetState();
                }
            }
        }
    }

    public void setTriggerTimestamp(int timestamp) {
        triggerTimestamp = timestamp;
    }

    @Override
    public final void setRotationMode(int rotationMode) {
        super.setRotationMode(rotationMode);
        for (GPUImageFilter filter : getFilters()) {
            filter.setRotationMode(rotationMode);
        }
    }

    @Override
    public void onDestroy() {
        // Both arrays are created and cleared together, so checking one covers both; nulling them
        // lets a later renderFilterChain build new ones.
        if (textureIds != null) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds = null;
            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
            framebufferIds = null;
        }

        super.onDestroy();
    }

    @Override
    public final void setOutputFormat(int format) {
        List<GPUImageFilter> filters = getFilters();
        for (int i = 0, size = filters.size(); i < size; i++) {
            filters.get(i).setOutputFormat(format);
        }
    }

    @Override
    public final void setRotation(int rotation) {
        List<GPUImageFilter> filters = getFilters();
        for (int i = 0, size = filters.size(); i < size; i++) {
            filters.get(i).setRotation(rotation);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        List<GPUImageFilter> filters = getFilters();
        for (int i = 0, size = filters.size(); i < size; i++) {
            filters.get(i).onOutputSizeChanged(width, height);
        }
        // outputFilter exists only after initLocations, so before that a size change reaches only
        // the children.
        if (outputFilter != null) {
            outputFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public final void draw(int textureId, FloatBuffer cube, FloatBuffer extTexBuffer) {
        // This final override turns any direct draw of a group into an exception; rendering must
        // go through renderFilterChain.
        throw new RuntimeException("this method should not been call!");
    }

    public boolean needsExtraPass() {
        return false;
    }

    private GPUImageFilter outputFilter;

    @Override
    public void initLocations() {
        super.initLocations();

        // A base GPUImageFilter used only to copy the input texture into the offscreen framebuffer
        // when useFramebuffer is set.
        outputFilter = new GPUImageFilter();
        outputFilter.init();
    }

    private boolean enableCache = false;

    public final void renderFilterChain(int textureId,
                                        int outputFrameBufferId,
                                        FloatBuffer cube,
                                        FloatBuffer extTexBuffer) {
        onPreDraw();

        // Queued tasks still run on frames that then return early because the group is not
        // initialized, the child list is null or the input texture is -1.
        runPendingTasks();

        if (!isInitialized()) {
            return;
        }

        if (getFilters() == null) {
            return;
        }

        if (textureId == -1) {
            return;
        }

        enabledFilters.clear();
        for (GPUImageFilter filter : getFilters()) {
            if (filter.isEnable()) {
                enabledFilters.add(filter);
            }
        }

        List<GPUImageFilter> filters = enabledFilters;
        int size = filters.size();

        int readTexture = textureId;
        int writeFrameBuffer;
        int bufferTexture;

        // Counts children drawn so far, so it is the current child's index in enabledFilters, 0
        // for the first.
        int lastTexture = 0;
        // Makes the offscreen copy happen at most once per call, just before the first child
        // draws.
        boolean lastPassed = false;

        for (GPUImageFilter filter : filters) {
            filter.drawOrder = lastTexture;

            // The two beauty filter types are initialized here on first use, on the GL thread, and
            // sized to the current output.
            if ((filter instanceof BeautifyFilter || filter instanceof BeautifyBlurFilter) && !filter.isInitialized()) {
                filter.init();
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }

            // With three enabled children, indexes 0 and 1 write to pooled framebuffers and index
            // 2 is the last, which writes to the caller's target.
            boolean isNotLast = lastTexture < size - 1;

            if (useFramebuffer && !lastPassed) {
                lastPassed = true;

                // 输出尺寸变化时重建离屏缓冲
                if (framebufferIds != null && (outputWidth != cachedWidth || outputHeight != cachedHeight)) {
                    GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
                    framebufferIds = null;
                    GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
                    textureIds = null;
                }

                if (framebufferIds == null) {
                    framebufferIds = new int[1];
                    textureIds = new int[1];

                    GLES20.glGenFramebuffers(1, framebufferIds, 0);
                    GLES20.glGenTextures(1, textureIds, 0);
                    TextureBinder.bindFramebuffer(framebufferIds[0], textureIds[0], outputWidth, outputHeight);

                    cachedWidth = outputWidth;
                    cachedHeight = outputHeight;
                }

                // The copy goes into the offscreen texture, then framebuffer 0 is rebound and the
                // new texture id is forwarded to every child through setCoordinates.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
                // 将真实纹理渲染到离屏buffer上
                outputFilter.draw(textureId, mGLCubeBuffer, mGLTextureBuffer);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                setCoordinates(textureIds[0], mGLTextureBuffer);
            }

            // 每个filter都从缓存池取一个帧缓冲，绘制后归还
            Pair<Integer, Integer> textureId_0 = cachedFrame.acquire();
            if (isNotLast) {
                writeFrameBuffer = textureId_0.first;
                bufferTexture = textureId_0.second;
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, writeFrameBuffer);
                filter.dimensions = textureId_0;
            } else {
                // -1 means the caller gave no target, so the last child draws into framebuffer 0.
                if (-1 != outputFrameBufferId) {
                    writeFrameBuffer = outputFrameBufferId;
                    bufferTexture = 0;
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, writeFrameBuffer);
                    filter.dimensions = new Pair<>(writeFrameBuffer, bufferTexture);
                } else {
                    filter.dimensions = new Pair<>(0, 0);
                    writeFrameBuffer = 0;
                    bufferTexture = 0;
                }
            }

            // Only the first child gets the caller's geometry and texture coordinates; later
            // children read a pooled texture with the group's own cube and the flipped coordinates
            // built in the constructor.
            if (lastTexture == 0) {
                filter.draw(readTexture, cube, extTexBuffer);
            } else {
                filter.draw(readTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
            }

            // The written texture becomes the next child's input; after the last child the GL
            // commands are flushed.
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                readTexture = bufferTexture;
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glFlush();
            }

            cachedFrame.recycle(textureId_0);

            lastTexture++;
        }
    }

    @Override
    public FaceTracker[] updateFrameData(DetectResult detectResult, int port, int screenOrientation) {
        super.updateFrameData(detectResult, port, screenOrientation);
        frameData.actionInfo = detectResult.actionInfo;
        // Each child gets the face list the previous child returned, so a child can change the
        // faces later ones see, and the group returns the last child's result.
        for (GPUImageFilter filter : getFilters()) {
            detectResult.faces = filter.updateFrameData(detectResult, port, screenOrientation);
        }

        return detectResult.faces;
    }

    /**
     * Direct, native-ordered buffers of 4 bytes per float, as GL vertex attribute pointers need,
     * rewound to position 0 so reads start at the first vertex.
     */
    private final FloatBuffer mGLCubeBuffer = ByteBuffer.allocateDirect(GlCubeData.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer mGLTextureBuffer;
    private final FloatBuffer mGLTextureFlipBuffer;

    public FilterGroup() {
        mGLCubeBuffer.put(GlCubeData.CUBE).position(0);

        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(TextureCoords.TEXTURE_NO_ROTATION).position(0);

        // Vertically flipped coordinates, used for the second and later children in the chain.
        float[] flipTexture = TextureCoords.getRotation(Rotation.NORMAL, true);
        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureFlipBuffer.put(flipTexture).position(0);
    }

    @Override
    public final void setCoordinates(int index, FloatBuffer coordinateBuffer) {
        super.setCoordinates(index, coordinateBuffer);
        for (GPUImageFilter filter : getFilters()) {
            filter.setCoordinates(index, coordinateBuffer);
        }
    }

    @Override
    public final void setTextureTransform(float[] matrix) {
        super.setTextureTransform(matrix);
        for (GPUImageFilter filter : getFilters()) {
            filter.setTextureTransform(matrix);
        }
    }

    @Override
    public void pause() {
        super.pause();
        List<GPUImageFilter> filters = getFilters();
        if (filters != null) {
            // Holds the list's monitor while iterating, so it excludes other code that
            // synchronizes on the same list object; resume does the same.
            synchronized (filters) {
                for (GPUImageFilter filter : filters) {
                    filter.pause();
                }
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
        List<GPUImageFilter> filters = getFilters();
        if (filters != null) {
            synchronized (filters) {
                for (GPUImageFilter filter : filters) {
                    filter.resume();
                }
            }
        }
    }

    @Override
    public final void setEnable(boolean enable) {
        super.setEnable(enable);
        for (GPUImageFilter filter : getFilters()) {
            filter.setEnable(enable);
        }
    }

    @Override
    public final void setLayerIndex(int index) {
        super.setLayerIndex(index);
        for (GPUImageFilter filter : getFilters()) {
            filter.setLayerIndex(index);
        }
    }

    @Override
    public final void setSourceName(String source) {
        super.setSourceName(source);
        for (GPUImageFilter filter : getFilters()) {
            filter.setSourceName(source);
        }
    }

    @Override
    public String getExtraInfo() {
        List<GPUImageFilter> filters = getFilters();
        // Equal strings from several children collapse to one, and HashSet order leaves the
        // concatenation order unspecified; a null from a child is appended as the text null.
        Set<String> strings = new HashSet<>(filters.size());
        for (GPUImageFilter filter : filters) {
            strings.add(filter.getExtraInfo());
        }

        StringBuilder builder = new StringBuilder();
        for (String s : strings) {
            builder.append(s);
        }
        return builder.toString();
    }

}
