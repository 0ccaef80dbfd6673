/*
 * Runs background downloads for a list of effects and records each result in the effect store. For
 * every effect, downloadSilently waits for the app to be in the foreground, downloads from prefix
 * plus the zip name, and retries on network errors. On success it marks the old unpack path dirty,
 * saves the new path with auto-update turned off, and applies the effect's params from the new
 * files. On failure it stores a raised failure count. Nothing is returned, so callers see results
 * only through the store.
 */
package com.sollanor.fuport.effect.panel.core.downloader

import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.effect.panel.data.EffectPanelConfig
import com.sollanor.fuport.effect.panel.data.EffectParamsParser
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.extension.retryOnNetworkError
import com.lemon.ltcommon.extension.subscribeQuietly
import com.lemon.ltcommon.util.AppLifecycle
import com.lm.components.download.DownloadService
import io.reactivex.Observable

/**
 * prefix is joined with each EffectInfo.zip to form the download URL. effectInfoStorage must be an
 * EffectStorageV2, because the success path casts it to that type.
 */
class EffectSilentDownloader(val prefix: String, val effectInfoStorage: EffectInfoStorage) {

    val tag = "EffectSilentDownloader"

    private val downloadManager = DownloadService.getInstance()

    /**
     * wifiOnly reaches both the download and the retry rule.
     */
    fun downloadSilently(list: List<EffectInfo>, wifiOnly: Boolean) {
        Logger.i(tag, "start with size:${list.size}, wifiOnly:$wifiOnly")
        // flatMap subscribes to every effect's chain at once, so this code does not run the
        // downloads one after another; an empty list does nothing.
        Observable.fromIterable(list)
                .flatMap { effectInfo: EffectInfo ->
                    val effectId = effectInfo.effectId
                    // Kept before the download so that the previously unpacked files can be
                    // removed once the new zip is in place.
                    val curUnzipPath = effectInfo.unzipPath
                    Logger.i(tag, "准备进行静默下载，贴纸为:$effectId,url is ${prefix + effectInfo.zip}")
                    // The download starts on the first true value from foregroundSubject. Because
                    // retryWhen sits below, a retry subscribes here again and waits for the
                    // foreground once more.
                    AppLifecycle.foregroundSubject
                            .filter { it }
                            .take(1)
                            .flatMap({
                                download(downloadManager, prefix, effectInfo, EffectPanelConfig.effectDir, wifiOnly)
                            }, false)
                            .retryWhen { it.retryOnNetworkError(wifiOnly, 0L) }
                            .doOnNext {
                                // This record holds only the id and the old path, so the removal
                                // targets the previous files and not the new ones.
                                val effectInfo = EffectInfo().apply {
                                    this.effectId = effectId
                                    setUnzipUrl(curUnzipPath)
                                }
                                (effectInfoStorage as EffectStgManager).addDirtyEffect(effectInfo)
                                // The second record carries the new path and turns auto-update
                                // off; saveEffect gets only the fields set here.
                                val info = EffectInfo().apply {
                                    this.effectId = effectId
                                    setIsAutoUpdate(EffectInfo.STATUS_NOT_NEED_AUTO_UPDATE)
                                    setUnzipUrl(it.unzipFilePath)
                                }
                                effectInfoStorage.saveEffect(info)
                                Logger.i(tag, "silent update success by effect id $effectId old path is $curUnzipPath new path is ${it.unzipFilePath}")
                                // Params are read from the newly unpacked directory, after the
                                // store has the new path.
                                EffectParamsParser.applyEffectParams(effectInfoStorage, effectId, it.unzipFilePath)
                                Logger.i(tag, "静默下载贴纸:${effectId}成功!")
                            }
                            .doOnError { throwable ->
                                val failTime = effectInfo.updateFailTime
                                // The count comes from the EffectInfo passed in, not from a fresh
                                // read of the store; an input with updateFailTime 2 saves 3.
                                EffectInfo().apply {
                                    this.effectId = effectId
                                    this.updateFailTime = failTime + 1
                                    // From the seventh failure on (stored 6, now 7), auto-update
                                    // is set and downloadStatus goes back to 0.
                                    if (failTime + 1 >= 7) {
                                        setIsAutoUpdate(EffectInfo.STATUS_NOT_NEED_AUTO_UPDATE)
                                        this.downloadStatus = EffectInfo.STATUS_NOT_DOWNLOAD
                                        Logger.i(tag, "effect ${this.effectId} fail time > 7 not need auto update")
                                    }
                                }.let {
                                    // Runs on every failure, whether or not the auto-update change
                                    // was made.
                                    effectInfoStorage.saveEffect(it)
                                    Logger.i(tag, "silent update fail by effect id $effectId fail times ${failTime + 1}")
                                    Logger.i(tag, "静默下载贴纸:$effectId 失败!，累计失败次数为${failTime + 1}, error:${throwable.message}")
                                }
                            }
                }
                .subscribeQuietly()
    }
}
