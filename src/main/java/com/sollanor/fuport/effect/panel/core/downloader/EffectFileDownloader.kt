/*
 * Downloads an effect archive to a uniquely named file under the effect directory, unzips it, and
 * emits one EffectZipInfo that pairs the download result with the unzip result. The download
 * callback is bridged into an Observable subscribed on the Rx IO scheduler. flatMap then runs the
 * unzip on the shared TaskRunner IO executor, and doFinally removes the archive file whatever the
 * outcome. Success or failure of each download is also reported to DownloadMetrics.
 */
package com.sollanor.fuport.effect.panel.core.downloader

import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.effect.panel.data.EffectUnzipper
import com.sollanor.fuport.performance.metrics.DownloadMetrics
import com.lemon.faceu.sdk.utils.Logger as AppLog
import com.lemon.ltcommon.extension.createObservable
import com.lemon.ltcommon.extension.createSingle as fromBlock
import com.lm.components.download.DownloadService
import com.lm.components.download.DownloadTask
import com.lm.components.download.DownloadCallback
import com.lm.components.thread.task.TaskRunner
import com.lm.components.thread.thread.TaskType
import com.lm.components.utils.FileUtils
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

/**
 * Process-wide counter, so two calls in the same millisecond for the same effect still get
 * different file names.
 */
private val zipFileIdGenerator = AtomicInteger(1)
private val ioExecutor: ThreadPoolExecutor = TaskRunner.getExecutor(TaskType.IO)

/**
 * 下载文件，同时解压效果文件
 * @param baseUrl Url的前缀。
 * @param effectDir 效果文件的父目录。在里面下载文件解压文件。
 */
fun download(
  downloadService: DownloadService,
  baseUrl: String,
  info: EffectInfo,
  effectDir: String,
  overwriteExisting: Boolean
): Observable<EffectZipInfo> {
  val id = zipFileIdGenerator.getAndIncrement()
  val timestamp = SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.US)
    .format(Date(System.currentTimeMillis()))
  // For example, id 7 and effectId 42 give effectDir/zip_7_42_<timestamp>.dat.
  val saveTo = "$effectDir/zip_${id}_${info.effectId}_$timestamp.dat"

  return createObservable<EffectDownloadInfo> {
    AppLog.i("effect-downloader", "start to download effect($baseUrl${info.zip}) to:$saveTo")
    downloadService.download(
      FuCore.getContext(), "${baseUrl}${info.zip}", saveTo,
      overwriteExisting, object : DownloadCallback() {
        override fun onFailure(b: DownloadTask?, e: Exception?) {
          // The error reaches the subscriber before the failure metric is reported.
          it.onError(e!!)
          DownloadMetrics.create().reportStickerCount(false)
          AppLog.i("effect-downloader", "failed to download effect with error:${e.message}")
        }

        override fun onSuccess(downloadTime: Long, fileSize: Long) {
          // Exactly one item and then completion, so flatMap runs the unzip once per download.
          it.onNext(EffectDownloadInfo(saveTo, downloadTime, fileSize))
          it.onComplete()
          DownloadMetrics.create().reportStickerCount(true)
        }
      })
  }.subscribeOn(Schedulers.io())
    .flatMap {
      fromBlock {
        // The unzip result is computed lazily inside the Single, so it runs on the subscribed
        // executor rather than on the download thread.
        EffectZipInfo(it, EffectUnzipper.unzip(info, effectDir, it.savePath))
      }.toObservable()
        .subscribeOn(Schedulers.from(ioExecutor))
        .doOnError {
          AppLog.w("effect-unzipper", "failed to unzip effect with error:${it.message}")
        }
    }.doFinally(Action {
      // Runs on completion, error or dispose, and removes only the downloaded archive at saveTo.
      FileUtils.safeDeleteFile(saveTo)
    })
}
