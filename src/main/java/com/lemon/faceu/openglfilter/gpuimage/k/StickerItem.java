/*
 * Holds the state of one sticker: its config, GL locations and geometry copied in by the filter,
 * the animation clock and current frame, the uploaded texture, a background frame loader and an
 * audio handle. The constructor prepares a merged resource reader when one is found, builds the
 * sound uri, allocates direct buffers and matrices, and starts a single-thread executor for
 * prefetching. The audio player is shared through AudioEngineHolder.engine and created on first
 * use.
 */
package com.lemon.faceu.openglfilter.gpuimage.k;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.openglfilter.audio.AudioEngineHolder;
import com.lemon.faceu.openglfilter.audio.AudioPlayer;
import com.lemon.faceu.openglfilter.audio.AudioPlayerImpl;
import com.lemon.faceu.openglfilter.core.BitmapLoader;
import com.lemon.faceu.openglfilter.gpuimage.config.BaseResFileReader;
import com.lemon.faceu.openglfilter.gpuimage.config.MergeResFileReader;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.ImageStickerInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.SizeUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StickerItem {
    static final String TAG = "b";

    public ImageStickerInfo config = null;

    /**
     * -1 means no texture is uploaded.
     */
    int textureId = -1;

    int positionLocation = -1;

    int texCoordLocation = -1;

    int textureLocation = -1;

    int mvpLocation = -1;

    /**
     * This field and the four below are set from screen geometry in onOutputSizeChanged.
     */
    float itemWidth = 1.0f;

    float itemHeight = 1.0f;

    float screenScale = 1.0f;

    float depth = 1.0f;

    float scale = 1.0f;

    String basePath = null;

    MergeResFileReader frameReader = null;

    /**
     * Size of the last uploaded bitmap; a change makes the filter drop the old texture.
     */
    SizeUtils.Size frameSize = new SizeUtils.Size(0, 0);

    /**
     * Passed to every frame read, and recycled and cleared in onDestroy.
     */
    Map<SizeUtils.Size, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Start of the wall-clock animation in ms; -1 means not started.
     */
    long mStartTimeMs = -1;


    /**
     * 1 while the sticker is shown, 0 when hidden.
     */
    int state = 0;

    boolean paused = false;

    /**
     * 1001 steps frames by wall-clock time; any other value uses frameTime.
     */
    int timeMode = 1001;

    int frameTime = -1;

    /**
     * Index of the frame in the texture; -1 forces a reload.
     */
    int mCurrentIndex = -1;

    ExecutorService executor = null;

    FrameLoader frameLoader = null;

    /**
     * Background load of the next frame, waited on in draw.
     */
    Future<Bitmap> pendingFrame = null;

    boolean playerDisabled = false;

    boolean suspended = false;

    AudioPlayer player = null;

    /**
     * Audio id from the player; negative means none yet.
     */
    int playerHandle = -1;

    Uri videoUri = null;

    boolean mLooping = false;



    float vertices[];

    FloatBuffer vertexBuffer;

    private float defaultTexCoords[];
    FloatBuffer texCoordBuffer;

    float[] mvpMatrix;

    float[] modelMatrix;


    public StickerItem(ImageStickerInfo config, String basePath) {
        this.config = config;
        this.basePath = basePath;

        String basePath1 = basePath.substring(7);
        Pair<String, String> pair = BaseResFileReader.findResFileNames(basePath1);
        // Without a matching pair of resource files, or when init fails, frames are read from
        // separate png files.
        if (null != pair) {
            this.frameReader = new MergeResFileReader(basePath1 + "/" + pair.first, basePath1 + "/" + pair.second);
            try {
                this.frameReader.init();
            } catch (IOException e) {
                Logger.e(TAG, "init merge res reader failed", e);
                this.frameReader = null;
            }
        }
        // The sound file is named by the config label in the same directory, and it loops when the
        // config loops.
        if (!TextUtils.isEmpty(this.config.label)) {
            if (this.basePath.startsWith("file://")) {
                this.videoUri = Uri.parse(this.basePath.substring(7) + "/" + this.config.label);
                this.mLooping = this.config.isLooping;
            }
        }
        // Four corners of three floats each, in a direct buffer with native byte order as GL
        // requires.
        vertices = new float[12];
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer).position(0);

        //纹理y轴要反着，上下0/1对调即可
        defaultTexCoords = new float[] {
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
        };
        texCoordBuffer = ByteBuffer.allocateDirect(defaultTexCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(defaultTexCoords);
        ((Buffer) texCoordBuffer).position(0);

        modelMatrix = new float[16];
        mvpMatrix = new float[16];

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);

        // One thread per item, so prefetches run in order; onDestroy shuts it down.
        this.executor = Executors.newSingleThreadExecutor();
        this.frameLoader = new FrameLoader(this);
        this.player = AudioEngineHolder.engine;
        if (null == this.player) {
            this.player = new AudioPlayerImpl();
            AudioEngineHolder.engine = this.player;
        }

    }

    /**
     * Stops playback but keeps the handle, so draw can start it again.
     */
    final void stop() {
        if (playerHandle < 0)
            return;

        player.stop(playerHandle);
    }

    /**
     * Frees the handle and sets it to -1, so the next visible frame creates a new one.
     */
    final void release() {
        if (playerHandle < 0)
            return;

        player.release(playerHandle);
        playerHandle = -1;
    }


    /**
     * Loads the frame at mIndex, run either on the GL thread or by the executor.
     */
    public static final class FrameLoader implements Callable {
        /**
         * Weak, so a queued task does not keep the item alive; a load after the item is gone
         * returns null.
         */
        WeakReference<StickerItem> ownerRef;
        int mIndex;

        FrameLoader(StickerItem owner) {
            this.ownerRef = new WeakReference<>(owner);
            this.mIndex = 0;
        }

        @Override
        public final Object call() throws Exception {
            return this.loadFrame();
        }

        public final Bitmap loadFrame() throws Exception {
            Bitmap bitmap = null;
            StickerItem owner = this.ownerRef.get();

            if (null != owner) {
                if (null != owner.frameReader) {
                    // The merged reader is tried first; the png files are used only when it is
                    // missing or returns null.
                    bitmap = owner.frameReader.readFrame(this.mIndex, owner.bitmapCache);
                }

                if (null == bitmap) {
                    String fileName = String.format(owner.config.name + "_%03d.png", this.mIndex);
                    if (owner.basePath.startsWith("file://")) {
                        bitmap = BitmapLoader.loadBitmap(owner.basePath.substring(7) + "/" + fileName, owner.bitmapCache);
                    }
                }
            }

            return bitmap;
        }
    }
}
