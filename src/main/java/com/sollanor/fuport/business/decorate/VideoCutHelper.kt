/*
 * Trims a video with FFmpegTools on an IO thread, but only when a cut is requested and
 * FileUtils3.getVideoDuration reports more than 15000; the result is delivered on the main thread.
 * A successful cut passes the output path to onSuccess. A skipped cut and an FFmpeg failure both
 * go through the observable's error path to onFail, so callers cannot tell the two apart.
 */
package com.sollanor.fuport.business.decorate

import android.annotation.SuppressLint
import com.sollanor.fuport.common.ffmpeg.FFmpegTools
import com.lemon.ltcommon.extension.createObservable
import com.lm.components.utils.FileUtils3
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class VideoCutHelper {
    companion object {
        /**
         * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
         */
        @SuppressLint("CheckResult")
        fun cutVideoIfNeeded(
                needCut: Boolean,
                videoPath: String,
                cutVideoPath: String,
                startTime: String,
                duration: String,
                onSuccess: (String) -> Unit,
                onFail: () -> Unit
        ) {
            createObservable<String> { emitter ->
                if (!needCut || FileUtils3.getVideoDuration(videoPath) <= 15000.0f) {
                    emitter.onError(IllegalStateException("unnecessary cut, callback origin file path"))
                    return@createObservable
                }

                FFmpegTools.getInstance()
                        .cutVideo(videoPath, cutVideoPath, startTime, duration, object : FFmpegTools.ResultCallback {
                            override fun onSuccess() {
                                // Only the output path is emitted and onComplete never follows;
                                // the Consumer-based subscribe needs only onNext and onError.
                                emitter.onNext(cutVideoPath)
                            }

                            override fun onFailure() {
                                emitter.onError(IllegalStateException("tryCutVideo error"))
                            }

                        })
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { onSuccess(it) }, Consumer { onFail() })
        }
    }
}
