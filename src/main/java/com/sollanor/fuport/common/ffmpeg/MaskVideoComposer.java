/*
 * Converts a video to a 240x240 GIF through FFmpegTools.convertToGif, optionally with baseBitmap
 * written out first as a PNG mask. The work runs inside a ReactiveTask: load executes on the io
 * scheduler, writes the mask, queues the conversion and passes its outcome on through onNext or
 * forwardError. Results are observed on the main thread, where the palette file is deleted and the
 * listener is called. start() disposes any earlier subscription before subscribing again, and
 * onFinish cancels the queued FFmpeg task by its id.
 */
package com.sollanor.fuport.common.ffmpeg;

import android.graphics.Bitmap;

import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.bitmap.ReactiveTask;
import com.sollanor.fuport.contants.Constants;
import com.lemon.faceu.openglfilter.movie.IRecorder;
import com.lm.components.utils.FileUtils;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 将图片和视频合成为GIF导出的合成器
 */

public final class MaskVideoComposer implements IRecorder {
    private static final String baseDir = Constants.VOLATILE_CACHE_DIR;

    String sourcePath;
    Bitmap baseBitmap;
    String outputPath;
    boolean hasAudio;

    /**
     * Deleted when the pipeline succeeds, fails or is disposed.
     */
    private String palettePath;
    /**
     * Each instance gets its own generated name, so two composers do not share a mask file.
     */
    String maskPath;

    int mWidth;
    int mHeight;
    /**
     * Passed to convertToGif as given; the constructor sets it to -1.
     */
    int maxFrames;

    private Disposable disposable;

    public IRecorder.RecorderListener listener;

    private ReactiveTask<Boolean> maskTask = new ReactiveTask<Boolean>() {
        private String taskId;

        @Override
        public final void load() {
            FFmpegTools ffmpegClient = FFmpegTools.getInstance();
            // The existence check is repeated under the task's lock, so concurrent loads write the
            // PNG only once.
            if (baseBitmap != null && !FileUtils.isFileExists(maskPath)) {
                synchronized (this) {
                    if (!FileUtils.isFileExists(maskPath)) {
                        BitmapUtil.saveBitmapAs(baseBitmap, new File(maskPath), Bitmap.CompressFormat.PNG);
                    }
                }
            }
            // With no bitmap the mask argument is null, so the GIF is made from the video alone.
            taskId = ffmpegClient.convertToGif(sourcePath,
                    baseBitmap != null ? maskPath : null,
                    mWidth, mHeight, maxFrames, outputPath, hasAudio,
                    new FFmpegTools.ResultCallback() {
                        @Override
                        public final void onSuccess() {
                            onNext(Boolean.TRUE);
                            // The mask is deleted after both success and failure, and
                            // startPipeline deletes it again before each run.
                            FileUtils.safeDeleteFile(maskPath);
                        }

                        @Override
                        public final void onFailure() {
                            FileUtils.safeDeleteFile(maskPath);
                            forwardError(new IllegalStateException("cannot get jpgs from video"));
                        }
                    }
            );
        }

        @Override
        public final void onFinish() {
            // Uses the id from the last convertToGif call, so it cancels the most recently queued
            // conversion.
            FFmpegTools.getInstance().cancelTask(taskId);
        }
    };

    private MaskVideoComposer(String sourcePath, Bitmap baseBitmap, String outputPath, boolean hasAudio) {
        this.sourcePath = sourcePath;
        // Output size is fixed at 240x240 because no constructor sets it.
        this.mWidth = 240;
        this.mHeight = 240;
        this.maxFrames = -1;
        this.outputPath = outputPath;
        this.baseBitmap = baseBitmap;
        this.hasAudio = hasAudio;
        this.palettePath = baseDir + "/" + FileStorage.generateFileName() + "_palette.png";
        this.maskPath = baseDir + "/" + FileStorage.generateFileName() + "_mask.png";
    }

    public MaskVideoComposer(String sourcePath, Bitmap baseBitmap, String outputPath, boolean hasAudio, byte unused) {
        this(sourcePath, baseBitmap, outputPath, hasAudio);
    }

    @Override
    public final void setListener(RecorderListener l) {
        listener = l;
    }

    @Override
    public final void start() {
        // Disposing the previous subscription first keeps only one pipeline active per composer.
        stop();
        startPipeline();
    }

    private void startPipeline() {
        // Removing any leftover mask makes load write the current bitmap rather than reuse an old
        // file.
        FileUtils.safeDeleteFile(maskPath);
        Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
            @Override
            public final void accept(Boolean b) throws Exception {
                FileUtils.safeDeleteFile(palettePath);
                if (listener != null) {
                    listener.onError(outputPath);
                }
            }
        };
        Consumer<Throwable> failureConsumer = new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable t) throws Exception {
                FileUtils.safeDeleteFile(palettePath);
                if (listener != null) {
                    listener.onFinished();
                }
            }
        };
        Action action = new Action() {
            @Override
            public final void run() {
                FileUtils.safeDeleteFile(palettePath);
            }
        };
        // load runs on the io scheduler, the palette is cleaned up when the subscription is
        // disposed, and the consumers run on the main thread.
        disposable = ReactiveTask.toObservable(maskTask)
                .subscribeOn(Schedulers.io())
                .doOnDispose(action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successConsumer, failureConsumer);
    }

    @Override
    public final void stop() {
        // Setting the field to null makes a second stop() do nothing until start() is called
        // again.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
