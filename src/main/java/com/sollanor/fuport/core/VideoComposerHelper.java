/*
 * Turns a recorded video into a saved output file, either through an exporter that draws a bitmap
 * or extra content and mixes audio, or by copying the source file as is. When the orientation
 * calls for it, the copy rotates the video with an ffmpeg stream copy. composeVideo picks the
 * exporter from a device flag, keeps it in composer, attaches the listener and starts it; stop
 * later reaches that same exporter. The copy path runs on a thread pool through saveVideo,
 * copyAndRotate and copyVideo, and reports to the same listener.
 */
package com.sollanor.fuport.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sollanor.fuport.common.ffmpeg.ResultForwarderA;
import com.sollanor.fuport.common.ffmpeg.FFmpegTaskManager;
import com.sollanor.fuport.common.ffmpeg.FFmpegTools;
import com.sollanor.fuport.common.ffmpeg.FfmpegExporter;
import com.sollanor.fuport.common.filter.AudioMixConfig;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.compatibility.SvrDeviceInfo;
import com.lemon.faceu.openglfilter.movie.FrameExporter;
import com.lemon.faceu.openglfilter.movie.IRecorder;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class VideoComposerHelper {
    private final String TAG = "VideoComposerHelper";
    /**
     * The exporter started by the latest composeVideo call, or null when that call took the copy
     * path; each call replaces it.
     */
    IRecorder composer;

    /**
     * When the device flag selects ffmpeg export, an FfmpegExporter is always built, and
     * directMode passes record mode 99 instead of AppConfig.selectedWatermarkId. Otherwise directMode
     * either copies the file or builds a FrameExporter with no audio mix config.
     */
    public final void composeVideo(IRecorder.RecorderListener listener, String videoPath, File outputFile, Bitmap bitmap, String extraPath, boolean needsProcessing, boolean exportOption, int audioOption, int orientation, boolean directMode) {
        // On this branch there is no copy shortcut: even with no bitmap, no extra path and no
        // processing, the video still goes through FfmpegExporter.
        if (SvrDeviceInfo.INSTANCE.useFfmpegExport) {
            if (directMode) {
                this.composer = new FfmpegExporter(videoPath, outputFile.getAbsolutePath(), bitmap, extraPath, needsProcessing, exportOption, 99, audioOption, orientation);
            } else {
                this.composer = new FfmpegExporter(videoPath, outputFile.getAbsolutePath(), bitmap, extraPath, needsProcessing, exportOption, AppConfig.selectedWatermarkId, audioOption, orientation);
            }
        } else {
            // Built on every non-ffmpeg call, but only the non-direct FrameExporter receives it;
            // the direct FrameExporter gets null.
            AudioMixConfig audioMixConfig = new AudioMixConfig(AppConfig.selectedWatermarkId, audioOption);
            if (directMode) {
                // directMode is true here, so the check reduces to no bitmap, no extra path and no
                // processing. Example: bitmap null, extraPath null and needsProcessing false give
                // a copy, while any bitmap forces a FrameExporter.
                if (canSaveDirectly(directMode, bitmap, extraPath, needsProcessing)) {
                    // Cleared so that stop cannot reach an exporter from an earlier call and the
                    // start block below is skipped; saveVideo reports to the listener itself.
                    this.composer = null;
                    saveVideo(listener, outputFile.getAbsolutePath(), videoPath, orientation);
                } else {
                    this.composer = new FrameExporter(videoPath, bitmap, extraPath, outputFile.getAbsolutePath(), needsProcessing, exportOption, null, orientation);
                }
            } else {
                this.composer = new FrameExporter(videoPath, bitmap, extraPath, outputFile.getAbsolutePath(), needsProcessing, exportOption, audioMixConfig, orientation);
            }
        }
        if (this.composer != null) {
            this.composer.setListener(listener);
            this.composer.start();
        }
    }

    /** composeVideo under the name the decorate page calls it by. */
    public final void save(IRecorder.RecorderListener listener, String videoPath, File outputFile, Bitmap bitmap, String extraPath, boolean needsProcessing, boolean exportOption, int audioOption, int orientation, boolean directMode) {
        composeVideo(listener, videoPath, outputFile, bitmap, extraPath, needsProcessing, exportOption, audioOption, orientation, directMode);
    }

    /** composeVideo under the name the story template page calls it by. */
    public final void start(IRecorder.RecorderListener listener, String videoPath, File outputFile, Bitmap bitmap, String extraPath, boolean needsProcessing, boolean exportOption, int audioOption, int orientation, boolean directMode) {
        composeVideo(listener, videoPath, outputFile, bitmap, extraPath, needsProcessing, exportOption, audioOption, orientation, directMode);
    }

    /** saveVideo under the name the decorate page calls it by. */
    public final void compose(IRecorder.RecorderListener listener, String dstPath, String srcPath, int orientation) {
        saveVideo(listener, dstPath, srcPath, orientation);
    }

    // The source video can be saved as is when nothing has to be drawn or mixed into it
    private static boolean canSaveDirectly(boolean directMode, Bitmap bitmap, String extraPath, boolean needsProcessing) {
        // The watermark test is OR-ed with directMode, so when directMode is true the selected
        // watermark id does not matter.
        return (99 == AppConfig.selectedWatermarkId || directMode) && bitmap == null && TextUtils.isEmpty(extraPath) && !needsProcessing;
    }

    /**
     * Works on a thread pool. The orientation maps to degrees, and any non-zero value goes through
     * copyAndRotate. A null or empty srcPath reports onFinished at once on the calling thread and
     * writes nothing.
     */
    public final void saveVideo(final IRecorder.RecorderListener listener, final String dstPath, final String srcPath, final int orientation) {
        if (!TextUtils.isEmpty(srcPath)) {
            ThreadPools.post(new Runnable() {
                @Override
                public final void run() {
                    // Negative degrees also take the rotate call, where copyAndRotate falls back
                    // to a plain copy.
                    int degrees = DirUtils.orientationToDegrees(orientation);
                    if (degrees != 0) {
                        Logger.i(VideoComposerHelper.this.TAG, "copy and rotate video with ffmpeg, degree = " + degrees);
                        VideoComposerHelper.this.copyAndRotate(listener, dstPath, degrees, srcPath);
                        return;
                    }
                    Logger.i(VideoComposerHelper.this.TAG, "copy video directly");
                    // copyVideo returns dstPath after a successful copy, and null when dstPath is
                    // null or the copy throws; the branches below test whether that result is
                    // empty.
                    String copiedPath = VideoComposerHelper.copyVideo(dstPath, srcPath);
                    if (listener != null) {
                        if (TextUtils.isEmpty(copiedPath)) {
                            listener.onFinished();
                        } else {
                            listener.onError(copiedPath);
                        }
                    }
                }
            }, "automatic save video");
        } else {
            if (listener != null) {
                listener.onFinished();
            }
            Logger.w(this.TAG, "saveVideo: mVideoPath is Empty");
        }
    }

    /**
     * Zero or negative degrees do a plain copy. Positive degrees queue an ffmpeg job that
     * stream-copies the source (-c copy) and sets rotate metadata on its first video stream; if
     * that fails, the plain copy is used instead and the output is left unrotated.
     */
    final void copyAndRotate(final IRecorder.RecorderListener listener, final String dstPath, final int degrees, final String srcPath) {
        if (degrees <= 0) {
            if (TextUtils.isEmpty(copyVideo(dstPath, srcPath))) {
                listener.onFinished();
            } else {
                listener.onError(dstPath);
            }
        } else {
            FFmpegTools instance = FFmpegTools.getInstance();
            FFmpegTools.ResultCallback resultCallback = new FFmpegTools.ResultCallback() {
                @Override
                public final void onSuccess() {
                    listener.onError(dstPath);
                }

                @Override
                public final void onFailure() {
                    if (TextUtils.isEmpty(VideoComposerHelper.copyVideo(dstPath, srcPath))) {
                        listener.onFinished();
                    } else {
                        listener.onError(dstPath);
                    }
                }
            };
            // The parts are joined with single spaces, and "-c copy" is one part holding its own
            // space. Example: /a.mp4 to /b.mp4 gives "ffmpeg -i /a.mp4 -c copy -metadata:s:v:0
            // rotate=<n> /b.mp4 " with a trailing space, where n is the negated result of
            // orientationToDegrees(degrees).
            List<String> command = new LinkedList<>();
            command.add("ffmpeg");
            command.add("-i");
            command.add(srcPath);
            command.add("-c copy");
            command.add("-metadata:s:v:0");
            StringBuilder sb = new StringBuilder();
            sb.append("rotate=");
            sb.append(-DirUtils.orientationToDegrees(degrees));
            command.add(sb.toString());
            command.add(dstPath);
            StringBuilder commandBuilder = new StringBuilder();
            for (String part : command) {
                commandBuilder.append(part);
                commandBuilder.append(" ");
            }
            FFmpegTaskManager.getInstance().enqueue(commandBuilder.toString(), new ResultForwarderA(instance, resultCallback));
        }
    }

    /**
     * Static so the anonymous Runnable and callback can call it. An IOException shows only as the
     * null return. saveVideo reaches this only with a non-empty srcPath.
     */
    static String copyVideo(String dstPath, String srcPath) {
        if (dstPath == null) {
            Logger.w("VideoComposerHelper", "copyVideo: dstPath == null");
            return null;
        }
        try {
            FileUtils.copyFile(new File(srcPath), new File(dstPath));
            return dstPath;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Stops only the exporter held in composer; a copy already posted by saveVideo keeps running.
     */
    public final void stop() {
        if (this.composer != null) {
            this.composer.stop();
        }
    }
}
