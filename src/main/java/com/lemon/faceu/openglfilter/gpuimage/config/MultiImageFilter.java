/*
 * Extends VideoFilter with up to eight extra images, each sampled by a uniform named
 * inputImageTexture2 through inputImageTexture9 and bound on units 3 to 10. Paths added with a
 * scheme prefix become textures in initLocations, either loaded at once when useLocalBitmaps is
 * set or first shown as placeholderBitmap and replaced when BitmapCache calls onBitmapLoaded. That
 * callback queues its GL work on runOnDrawQueue so it runs at the next draw. Arrived bitmaps are
 * kept as soft references so a later init can upload them again without reloading.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.CallSuper;

import com.lemon.faceu.openglfilter.core.BitmapLoader;
import com.lemon.faceu.openglfilter.core.FilterBridge;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.sdk.storage.BitmapCache;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.FileUtils;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class MultiImageFilter extends VideoFilter implements BitmapCache.LoadCallback {
    /**
     * Slot i is bound on entry i here and its sampler value is i plus textureIndexOffset, so slot
     * 0 uses unit 3 and sampler value 3.
     */
    protected static int[] textureUnits = new int[]{
            GLES20.GL_TEXTURE3,
            GLES20.GL_TEXTURE4,
            GLES20.GL_TEXTURE5,
            GLES20.GL_TEXTURE6,
            GLES20.GL_TEXTURE7,
            GLES20.GL_TEXTURE8,
            GLES20.GL_TEXTURE9,
            GLES20.GL_TEXTURE10
    };

    /**
     * Slot i reads the uniform inputImageTexture(i + 2): slot 0 is inputImageTexture2, slot 7 is
     * inputImageTexture9.
     */
    protected final int minTextureIndex = 2;
    protected final int textureIndexOffset = 3;
    protected final int maxTextureCount = 8;

    protected int[] textureLocations = new int[maxTextureCount];
    /**
     * -1 marks an empty slot that setUniforms skips and onDestroy leaves alone.
     */
    protected int[] textureIds = new int[maxTextureCount];
    protected List<String> resourcePaths; // 资源名称以assets://为前缀使用Asset中的图片，以file://为前缀使用本地文件，以http://为前缀使用URL
    protected String resourceBase; // 资源base目录
    protected MergeResFileReader resourceReader; // 资源文件读取器
    /**
     * Prefilled with eight nulls in the constructor so get and set by slot index work before any
     * bitmap arrives.
     */
    protected List<SoftReference<Bitmap>> softBitmaps = new ArrayList<>();
    public boolean useLocalBitmaps = false;

    public MultiImageFilter(String vertexShader, String fragmentShader) {
        this(null, vertexShader, fragmentShader);
    }

    public MultiImageFilter(String resourceBase, String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        resourceReader = null;
        for (int i = 0; i < maxTextureCount; i++) {
            textureIds[i] = -1;
            softBitmaps.add(null);
        }

        this.resourceBase = resourceBase;
        // A reader is built only when findResFileNames finds its file pair under the base
        // directory; it is not opened until initLocations.
        if (!TextUtils.isEmpty(resourceBase)) {
            Pair<String, String> fileNamePair = BaseResFileReader.findResFileNames(resourceBase);
            if (fileNamePair != null) {
                resourceReader = new MergeResFileReader(resourceBase + "/" + fileNamePair.first, resourceBase + "/" + fileNamePair.second);
            }
        }
    }

    /**
     * The path list is shared, not copied, so later additions show up in both filters; the reader
     * is dropped and must be rebuilt with reloadResourceReader.
     */
    public final void copyFrom(MultiImageFilter filter) {
        if (filter == null)
            return;
        this.resourceBase = filter.resourceBase;
        this.vertexShader = filter.vertexShader;
        this.fragmentShader = filter.fragmentShader;
        this.resourcePaths = filter.resourcePaths;
        resourceReader = null;
    }

    public final void reloadResourceReader() {
        if (!TextUtils.isEmpty(resourceBase)) {
            Pair<String, String> fileNamePair = BaseResFileReader.findResFileNames(resourceBase);
            if (fileNamePair != null) {
                resourceReader = new MergeResFileReader(resourceBase + "/" + fileNamePair.first, resourceBase + "/" + fileNamePair.second);
            }
        }
    }

    @Override
    public void initLocations() {
        super.initLocations();

        if (resourceReader != null) {
            // On failure the reader is discarded and loadTextures falls back to loading paths
            // directly or through the bitmap cache.
            try {
                resourceReader.init();
            } catch (IOException e) {
                Logger.e("GPUImageAudioFilter", "init res file name reader failed", e);
                resourceReader = null;
            }
        }

        // All eight locations are queried; slots the shader does not declare get -1.
        for (int i = 0; i < maxTextureCount; i++) {
            textureLocations[i] = GLES20.glGetUniformLocation(getProgramId(), "inputImageTexture" + (i + minTextureIndex));
        }

        // Runs after the location lookup, on the GL thread, since it creates textures.
        loadTextures();
    }

    long startTime = -1;

    /**
     * startTime is stamped after each draw, so during setUniforms this gives seconds since the
     * previous draw finished, e.g. 1500 ms gives 1.5; before the first draw or after resetState it
     * is 0.
     */
    protected final float getElapsedSeconds() {
        if (-1 == startTime) {
            return 0;
        } else {
            return (float) (System.currentTimeMillis() - startTime) / 1000.0f;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < maxTextureCount; i++) {
            if (textureIds[i] != -1) {
                GLES20.glDeleteTextures(1, new int[]{textureIds[i]}, 0);
                textureIds[i] = -1;
            }
            softBitmaps.set(i, null);
        }
        // When paths were added, the shared FilterBridge.bitmapCache is cleared, once per path,
        // which empties it for every user of that cache.
        if (resourcePaths != null)
            for (String path : resourcePaths) {
                FilterBridge.bitmapCache.clear();
            }
    }

    @Override
    public void draw(int textureId, FloatBuffer vertex, FloatBuffer coordinate) {
        super.draw(textureId, vertex, coordinate);
        // Stamped after super.draw so setUniforms inside it still sees the previous draw time.
        startTime = System.currentTimeMillis();
    }

    @CallSuper
    @Override
    protected void setUniforms(int textureId) {
        super.setUniforms(textureId);

        // Only filled slots are bound, each on its own unit from textureUnits with the matching
        // sampler value.
        for (int i = 0; i < maxTextureCount; i++) {
            if (textureIds[i] != -1) {
                GLES20.glActiveTexture(textureUnits[i]);
                TextureBinder.bindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
                GLES20.glUniform1i(textureLocations[i], i + textureIndexOffset);
            }
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        startTime = -1;
    }

    /**
     * Path position becomes the slot index; loadTextures indexes the eight-slot arrays by it, so
     * at most maxTextureCount paths may be added.
     */
    public final void addAssetPath(String assetName) {
        if (resourcePaths == null) {
            resourcePaths = new ArrayList<>();
        }
        resourcePaths.add("assets://" + assetName);
    }

    public final void addFilePath(String filePath) {
        if (resourcePaths == null) {
            resourcePaths = new ArrayList<>();
        }
        resourcePaths.add("file://" + filePath);
    }

    private void loadTextures() {
        if (resourcePaths == null) {
            return;
        }
        for (int i = 0; i < resourcePaths.size(); ++i) {
            // A bitmap still held by its soft reference is uploaded again without reloading.
            if (null != softBitmaps.get(i)
                    && null != softBitmaps.get(i).get()) {
                textureIds[i] = TextureBinder.loadTexture(softBitmaps.get(i).get(), -1);
            } else {
                if (useLocalBitmaps) {
                    Bitmap bitmap = placeholderBitmap;
                    if (resourcePaths.get(i).startsWith("assets://")) {
                        bitmap = BitmapLoader.loadAsset(resourcePaths.get(i).substring(9));
                    } else if (resourcePaths.get(i).startsWith("file://")) {
                        String filePath = resourcePaths.get(i).substring(7);
                        // With a merged resource reader only the file name is looked up in it; the
                        // directory part is ignored.
                        if (resourceReader != null) {
                            bitmap = resourceReader.getBitmap(FileUtils.getFileName(filePath));
                        } else {
                            bitmap = BitmapLoader.loadFile(filePath);
                        }
                    } else if (resourcePaths.get(i).startsWith("http://")) {
                        if (resourceReader != null) {
                            String url = resourcePaths.get(i);
                            String filePath = url.substring(7);
                            bitmap = resourceReader.getBitmap(FileUtils.getFileName(filePath));
                        } else {
                            bitmap = FilterBridge.bitmapCache.getBitmap(resourcePaths.get(i));
                        }
                    }

                    // A failed load ends with placeholderBitmap, as does a path with none of the
                    // three prefixes.
                    if (bitmap == null) {
                        Logger.i("GPUImageAudioFilter", "filter res is null:" + resourcePaths.get(i));
                        bitmap = placeholderBitmap;
                    }

                    textureIds[i] = TextureBinder.loadTexture(bitmap, -1);
                } else {
                    // The placeholder is uploaded first so the sampler has a texture until
                    // onBitmapLoaded replaces it.
                    textureIds[i] = TextureBinder.loadTexture(placeholderBitmap, -1);
                    if (resourceReader != null) {
                        // With a reader, the image is handed to the cache as a byte range within
                        // the reader's raw bytes, found by file name; a missing range leaves the
                        // placeholder in place.
                        byte[] bytes = resourceReader.getRawBytes();
                        String url = resourcePaths.get(i);
                        boolean isHttp = url.startsWith("http://");
                        String filePath = url.substring(7);
                        Pair<Integer, Integer> range = resourceReader.getResourceRange(FileUtils.getFileName(filePath));
                        if (null != range)
                            FilterBridge.bitmapCache.save(resourcePaths.get(i), bytes, range.first, range.second, this);
                    } else {
                        // Without a reader the cache fetches the path itself and reports back
                        // through onBitmapLoaded.
                        FilterBridge.bitmapCache.load(resourcePaths.get(i), this);
                    }
                }
            }
        }
    }

    protected final void setPointUniform(int location, int faceIndex, int pointIndex) {
        // Sends the point in 0..1 texture space with y flipped: point (360, 320) in a 720 by 1280
        // view becomes (0.5, 0.75).
        PointF[] facePoints = frameData.getFacePoints(faceIndex);
        GLES20.glUniform2fv(location, 1, new float[]{facePoints[pointIndex].x / viewWidth,
                1 - facePoints[pointIndex].y / viewHeight}, 0);
    }

    @Override
    public final void onBitmapLoaded(final String url, final Bitmap bmp) {
        // The GL work is wrapped in a task because the callback may arrive on any thread;
        // runPendingTasks runs it at the next draw with the context current.
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                for (int i = 0; i < resourcePaths.size(); ++i) {
                    if (resourcePaths.get(i).equals(url)) {
                        // Every slot whose path equals url is updated, so duplicate paths all
                        // receive the bitmap; the soft reference is stored even for a null or
                        // recycled bitmap, but the texture is replaced only for a usable one.
                        softBitmaps.set(i, new SoftReference<>(bmp));
                        if (bmp != null && !bmp.isRecycled()) {
                            GLES20.glDeleteTextures(1, new int[]{textureIds[i]}, 0);
                            textureIds[i] = TextureBinder.loadTexture(bmp, -1);
                        }
                    }
                }
            }
        };
        // Locks the same list runPendingTasks locks, so the task cannot be lost while the queue is
        // being drained.
        synchronized (this.runOnDrawQueue) {
            this.runOnDrawQueue.addLast(task);
        }
    }
}
