/*
 * Looks up an effect by id, downloads and unzips it through the top-level download function, and
 * records the outcome in the effect info store. downloadEffect builds the reactive chain, and its
 * side-effect callbacks write a status code at each stage through saveStatus, either directly or
 * via notifyStatus. The downloadFinished flag is shared by those callbacks and decides whether
 * disposal resets the status. Nothing is downloaded until the returned Observable is subscribed.
 */
package com.sollanor.fuport.effect.panel.core.downloader

import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.effect.panel.core.NoSuchEffectException
import com.sollanor.fuport.effect.panel.data.EffectInfoManager
import com.sollanor.fuport.effect.panel.data.EffectPanelConfig
import com.sollanor.fuport.effect.panel.data.EffectStorageHelper
import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfigCodec
import com.lemon.faceu.sdk.utils.Logger as AppLog
import com.lemon.ltcommon.extension.withTimeout
import com.lm.components.download.DownloadService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/** 用于下载指定特效，然后解压到对应目录。 */
class EffectDownloader(
  private val dataSource: EffectInfoManager
) {
  val tag = "EffectDownloader"
  /**
   * Passed to withTimeout, which wraps the whole download-and-unzip chain.
   */
  val timeout = 20_000L

  private val downloadManager = DownloadService.getInstance()
  /**
   * Both the unzip path update and every saveStatus write go to this store.
   */
  val infoStore: EffectInfoStorage = dataSource.repository

  fun downloadEffect(
    effectId: Long,
    inMainThread: Boolean,
    reportDownloadStatus: Boolean
  ): Observable<EffectZipInfo> {
    val effect = dataSource.getEffectInfo(effectId)
    // An unknown id fails at once with NoSuchEffectException, and no status is written because
    // none of the callbacks below are attached yet.
    if (effect == null) return Observable.error(NoSuchEffectException(effectId))
    AppLog.i(tag, "download effect id:$effectId, url:${dataSource.prefix}${effect.zip}")

    // Shared by the callbacks below. It is set once an item or an error arrives, so a later
    // dispose does not overwrite status 2 or 3 with 0.
    var downloadFinished = false
    return download(downloadManager, dataSource.prefix, effect, EffectPanelConfig.effectDir, false)
      .compose { it.withTimeout(false, timeout) }
      .doOnSubscribe {
        // 1: 下载中
        if (reportDownloadStatus) notifyStatus(this, effectId, 1)
      }
      .doOnError {
        AppLog.i(tag, "failed to download effect($effectId) with error msg:${it.message}")
        // 2: 下载失败
        if (reportDownloadStatus) notifyStatus(this, effectId, 2)
        downloadFinished = true
      }
      // 0: 未下载
      .doOnDispose(Action { if (!downloadFinished && reportDownloadStatus) notifyStatus(this, effectId, 0) })
      .doOnNext(Consumer<EffectZipInfo> {
        // Stores the unzip path before saveStatus writes status 3 for the same effect.
        EffectStorageHelper.updateUnzipUrl(infoStore, effectId, it.unzipFilePath)
        // 3: 已下载
        saveStatus(effectId, 3, it.unzipFilePath)
        downloadFinished = true
      })
      // The status is saved on the IO thread; only the caller's events move to the main thread.
      .compose { if (inMainThread) it.observeOn(AndroidSchedulers.mainThread()) else it }
  }

  /**
   * Saves a fresh EffectInfo holding only the id, unzip path, isNew 0 and the status. For status 3
   * it also stamps the current time and the effect type that FilterConfigCodec reads from the
   * unzip path.
   */
  private fun saveStatus(effectId: Long, status: Int, unzipUrl: String) {
    AppLog.i(tag, "effect id:$effectId, download status is: $status ")
    val info = EffectInfo()
    info.effectId = effectId
    info.setUnzipUrl(unzipUrl)
    info.isNew = 0
    info.downloadStatus = status
    if (status == 3) {
      info.downloadTime = System.currentTimeMillis()
      info.effectType = FilterConfigCodec.getParamType(unzipUrl, effectId)
    }
    infoStore.saveEffect(info)
  }

  companion object {
    /**
     * Passes an empty unzip path, so only the status-3 write from doOnNext carries a real path.
     */
    @JvmStatic
    fun notifyStatus(
      downloader: EffectDownloader,
      effectId: Long,
      status: Int
    ) = downloader.saveStatus(effectId, status, "")
  }
}
