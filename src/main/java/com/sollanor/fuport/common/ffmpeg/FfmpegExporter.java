/*
 * Exports a video through FFmpegTools, optionally overlaying a full-frame image with a watermark
 * and mixing in another audio track. start() stops any earlier run, then launches a worker thread
 * that holds this object's monitor while it prepares the audio path, reads the source size and
 * bitrate, builds the overlay with composeBitmap, saves it as a PNG and queues the export. The
 * returned task id is stored in mUUID, and stop() and the worker both use it to cancel. The
 * listener is read only when the export is queued, so it has to be set before then to receive
 * results.
 */
package com.sollanor.fuport.common.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import androidx.annotation.WorkerThread;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.common.utlis.WatermarkInfo;
import com.sollanor.fuport.contants.Constants;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.movie.IRecorder;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.imagecache.ImageLoader;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.DirUtils;
import com.bytedance.article.common.monitor.stack.StackMonitor;

import java.io.File;

/**
 * 基于FFMpeg的导出。
 *
 * 可以用于为视频叠加图片（水印）、混入音乐等。
 */

public final class FfmpegExporter implements IRecorder {
    /**
     * Leaves rotation at 0, so the export is queued with rotation 0 unless the nine-argument
     * constructor is used.
     */
    public FfmpegExporter(String videoPath, String outputPath,
                          Bitmap baseBitmap, String audioPath,
                          boolean muteSource, boolean useMetaBitRate,
                          int waterMarkId, int alpha) {
        this.videoPath = videoPath;
        this.outputPath = outputPath;
        this.baseBitmap = baseBitmap;
        this.audioPath = audioPath;
        this.muteSource = muteSource;
        this.useMetaBitRate = useMetaBitRate;
        this.waterMarkId = waterMarkId;
        this.alpha = alpha;
    }

    public FfmpegExporter(String videoPath, String outputPath,
                          Bitmap baseBitmap, String audioPath,
                          boolean muteSource, boolean useMetaBitRate,
                          int waterMarkId, int alpha, int rotation) {
        this(videoPath, outputPath, baseBitmap, audioPath, muteSource, useMetaBitRate, waterMarkId, alpha);
        this.rotation = rotation;
    }

    /**
     * Passed unchanged to FFmpegTools.exportVideo; it is 0 when the eight-argument constructor is
     * used.
     */
    int rotation;

    // 输入视频的路径
    String videoPath;
    // 音频路径，可以是以assets://开头的路径
    String audioPath;
    // 输出视频的路径
    String outputPath;

    // 是否将真实视频的声剥离
    boolean muteSource;
    // 是否在导出的时候使用源视频相同的码率
    boolean useMetaBitRate;

    /**
     * Image placed under the watermark; it may be null, and then composeBitmap starts from a blank
     * canvas of the video size.
     */
    Bitmap baseBitmap;
    /**
     * Key looked up in AppConfig.watermarkInfos; the value 99 skips the lookup and adds no
     * watermark.
     */
    int waterMarkId;
    /**
     * Passed to BitmapUtil.addWatermark when the watermark is drawn.
     */
    int alpha;

    /**
     * Task id returned by exportVideo; it stays null until the worker has queued the export.
     */
    String mUUID;
    Thread worker;

    IRecorder.RecorderListener listener = null;

    /**
     * Returns a bitmap whose size matches the video exactly. For example, a 1080x1920 baseBitmap
     * with a 720x1280 video becomes a scaled 720x1280 copy. An unknown watermark id, or a
     * watermark that fails to load, returns the base with no mark. The remote mark is fetched
     * through ImageLoader, which is why this runs on the worker.
     */
    @WorkerThread
    final Bitmap composeBitmap(int targetWidth, int targetHeight) {
        // 是否需要加水印（图案），如果是的话对应的加上即可
        Bitmap base;
        if (null == baseBitmap) {
            // A freshly created ARGB_8888 bitmap is fully transparent, so only the watermark
            // covers the video.
            base = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        } else {
            base = baseBitmap;
            if (base.getWidth() != targetWidth || base.getHeight() != targetHeight) {
                base = Bitmap.createScaledBitmap(base, targetWidth, targetHeight, true);
            }
        }
        if (99 == waterMarkId) {
            return base;
        }
        WatermarkInfo watermarkInfo = AppConfig.watermarkInfos.get(waterMarkId);
        if (watermarkInfo == null) {
            Logger.w("FFmpegVideoEffectComposer", "composeMask: waterMark id = " + waterMarkId);
            StackMonitor.ensureNotReachHere(new IllegalArgumentException("composeMask: waterMark id = " + waterMarkId));
        } else {
            Bitmap waterMark = null;
            if (watermarkInfo.localRes) {
                // A local resource is decoded from the filter context, and a remote mark comes
                // from its URL. A null result from either one falls through and returns the base.
                waterMark = BitmapFactory.decodeResource(FilterCore.instance.mContext.getResources(), watermarkInfo.markRes);
            } else {
                waterMark = ImageLoader.instance.fetchBitmap(FuCore.mContext, watermarkInfo.markUrl);
            }
            if (waterMark != null) {
                return BitmapUtil.addWatermark(base, waterMark, alpha);
            }
        }
        return base;
    }

    @Override
    public final synchronized void start() {
        // Cancels any earlier worker and its task before the worker field is replaced.
        stop();
        worker = new Thread("FFmpegVideoEffectComposer_BitmapIOThread") {
            @Override
            public final void run() {
                // start() holds this lock while it starts the thread, so the worker waits until
                // start() returns. stop() also waits here until the worker has set mUUID, so the
                // task it cancels is the current one.
                synchronized (FfmpegExporter.this) {
                    // 拷贝音乐，针对assets://场景
                    if (audioPath != null) {
                        // The asset is copied to a fixed cache file, and any stale copy is deleted
                        // first. On success audioPath is overwritten with the copied file's path,
                        // so a later start() uses that file directly. If the copy fails, audioPath
                        // is blanked and the export continues.
                        if (audioPath.startsWith("assets://")) {
                            File copiedFile = new File(Constants.VOLATILE_CACHE_DIR + "/tmpAudio.mp3");
                            if (copiedFile.exists()) {
                                copiedFile.delete();
                            }
                            String assestsPath = audioPath.substring("assets://".length());
                            if (FileUtils.copyFileFromAssets(FuCore.mContext,
                                    assestsPath, copiedFile.getAbsolutePath())) {
                                audioPath = copiedFile.getAbsolutePath();
                            } else {
                                Logger.e("FFmpegVideoEffectComposer",
                                        "copy mix audio to sdcard failed %s %s", audioPath, copiedFile.getAbsolutePath());
                                audioPath = "";
                            }
                        }
                    }

                    // One-element holders that the try block fills and the catch block resets.
                    int[] resolutions = new int[2];
                    long[] bitRates = new long[1];

                    // 获取视频尺寸和码率
                    FfmpegExporter ffmpegExporter = FfmpegExporter.this;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(ffmpegExporter.videoPath);
                        // Missing or unparsable metadata falls back to 720 wide and 1280 high.
                        resolutions[0] = DirUtils.parseIntOrDefault(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 720);
                        resolutions[1] = DirUtils.parseIntOrDefault(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 1280);
                        // The source bitrate is used only when requested, with 5242880 as the
                        // fallback. Otherwise the bitrate is fixed at 1048576.
                        if (ffmpegExporter.useMetaBitRate) {
                            bitRates[0] = DirUtils.safeParseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE), 5242880L);
                        } else {
                            bitRates[0] = 1048576L;
                        }
                        Logger.i("FFmpegVideoEffectComposer", "compose mask videoWidth %d videoHeight %d bitRate %d",
                                resolutions[0], resolutions[1], bitRates[0]);
                    } catch (Exception e) {
                        // Any retriever failure, such as an unreadable path, resets everything to
                        // 720x1280 at 5242880, whatever useMetaBitRate says.
                        Logger.e("FFmpegVideoEffectComposer", "compose mask error ", e);
                        resolutions[0] = 720;
                        resolutions[1] = 1280;
                        bitRates[0] = 5242880L;
                    }

                    Bitmap bmp = composeBitmap(resolutions[0], resolutions[1]);
                    String imgPath = null;
                    // If bmp is null, imgPath stays null and the export runs without an overlay.
                    // If the PNG cannot be written, the run ends here and no task is queued.
                    if (bmp != null) {
                        File outputFile = FileStorage.createUniqueFile(Constants.VOLATILE_CACHE_DIR, ".png");
                        boolean saved = BitmapUtil.saveBitmapAs(bmp, outputFile, Bitmap.CompressFormat.PNG);
                        if (saved) {
                            imgPath = outputFile.getAbsolutePath();
                        } else {
                            Logger.e("FFmpegVideoEffectComposer", "save bitmap to file error");
                            return;
                        }
                    }

                    // The task id is stored so that the interrupt check below and stop() can
                    // cancel the task.
                    mUUID = FFmpegTools.getInstance().exportVideo(videoPath, rotation, audioPath, muteSource,
                            outputPath, imgPath, bitRates[0],
                            listener != null ? new FFmpegTools.ResultCallback() {
                                @Override
                                public final void onSuccess() {
                                    listener.onError(outputPath);
                                }

                                @Override
                                public final void onFailure() {
                                    listener.onFinished();
                                }
                            } : null
                    );

                    // If the worker was interrupted during setup, the task it just queued is
                    // cancelled right away.
                    if (isInterrupted()) {
                        FFmpegTools.getInstance().cancelTask(mUUID);
                    }
                }
            }
        };
        worker.setPriority(Thread.MAX_PRIORITY);
        worker.start();
    }

    @Override
    public final void setListener(RecorderListener l) {
        // This is only read when the worker queues the export, so a listener set after that point
        // is not attached to the running task.
        listener = l;
    }

    /**
     * A null worker means start() never ran. A live worker is interrupted, so one still before its
     * setup cancels the task it queues; a task already queued is cancelled by mUUID, even while
     * its worker is still alive.
     */
    @Override
    public final synchronized void stop() {
        if (worker == null) {
            return;
        }
        if (worker.isAlive()) {
            worker.interrupt();
        }
        FFmpegTools.getInstance().cancelTask(mUUID);
    }
}
