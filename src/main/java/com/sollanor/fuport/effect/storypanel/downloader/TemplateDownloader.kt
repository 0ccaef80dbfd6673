/*
 * Downloads one template's zip by id, unzips it, parses its params file into the template store
 * and records the download state. Each call looks up the TemplateInfo and builds a unique temp zip
 * path. It then chains a DownloadService download on the io scheduler, an unzip on the shared
 * executor, deletion of the temp zip, network retries and status writes at subscribe, error and
 * dispose. The local finished flag is shared by these callbacks: the error handler and the success
 * handler set it, so a later dispose does not also record a failure.
 */
package com.sollanor.fuport.effect.storypanel.downloader

import android.text.TextUtils

import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.templatestg.TemplateInfo
import com.sollanor.fuport.common.templatestg.TemplateStorage
import com.sollanor.fuport.effect.storypanel.StoryPanelPaths
import com.sollanor.fuport.effect.storypanel.StoryTemplateLoader
import com.sollanor.fuport.performance.metrics.DownloadMetrics
import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfigCodec
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.extension.createObservable
import com.lemon.ltcommon.extension.createSingle
import com.lemon.ltcommon.extension.retryOnNetworkError
import com.lm.components.download.DownloadCallback
import com.lm.components.download.DownloadService
import com.lm.components.download.DownloadTask
import com.lm.components.utils.FileUtils

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @desc: 封装了模板的下载+解压缩任务
 */
class TemplateDownloader(private val templateLoader: StoryTemplateLoader) {
    private val tag = "TemplateDownloader"


    /**
     * 重试处理时使用的时长参数
     */
    private val timeoutMillis = 10000L

    /**
     * 本地存储的当前所有模板的元数据的仓库
     */
    private val templateStore: TemplateStorage
    /**
     * 模板下载过程中使用的下载管理类
     */
    private val downloadManager = DownloadService.getInstance()

    /**
     * Reuses the repository held on StoryTemplateLoader, filling it with
     * TemplateStorage.getInstance() on first use, so the loader and every downloader share one
     * store; the !! below relies on this assignment.
     */
    init {
        if (StoryTemplateLoader.templateRepository == null) {
            StoryTemplateLoader.templateRepository = TemplateStorage.getInstance()
        }
        templateStore = StoryTemplateLoader.templateRepository!!
    }

    /**
     * 传入id后根据数据库的信息下载并且解压缩对应的模板，使用RxJava封装了下载过程并且将其解压缩
     *
     * @param templateId 需要下载的模板的id
     *
     */
    fun downloadTemplate(templateId: Long, overwrite: Boolean, keepZip: Boolean): Observable<TemplateZipInfo> {
        // An id missing from the store fails the stream at once with NoSuchTemplateException,
        // before a counter value is drawn or any status is written.
        val templateInfo = templateStore.getEffect(templateId)
                ?: return Observable.error(NoSuchTemplateException(templateId))

        Logger.i(tag, "download template id:$templateId, url:${templateInfo.urlPrefix + templateInfo.zipUrl}")
        // 标记当前任务是否已结束（成功或失败）
        var finished = false
        // 下载时的URL为前缀+zipUrl的结构
        val urlPrefix = templateInfo.urlPrefix
        // 将zip包保存到数据的effect目录下
        val cacheDir = StoryPanelPaths.effectDir

        // zip文件名中带有序号、资源id和时间戳
        val tmpZipBaseName = "${"zip"}_${DownloadSharedState.zipIdCounter.getAndIncrement()}_${templateInfo.resourceId}"
        // Counter value, resource id and a millisecond timestamp give each call its own name, such
        // as zip_5_<resourceId>_<yyyyMMddHHmmss.SSS>.dat, even when the same template is requested
        // twice.
        val tmpZipName = "${tmpZipBaseName}_${SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.US).format(Date(System.currentTimeMillis()))}.dat"

        // The zip lands in the same effect directory that is later handed to the unzipper as its
        // base directory.
        val zipSavePath = "$cacheDir/$tmpZipName"
        // 被下载的模板url的完整地址
        val downloadUrl = urlPrefix + templateInfo.zipUrl

        // 下载zip的工作运行在IO线程中
        val downloadTask = createObservable<TemplateDownloadInfo> { emitter ->
            FuCore.getCore()
            // Bridges the callback API into the Observable: success emits one TemplateDownloadInfo
            // and completes, failure emits the error, and each then reports a success or failure
            // count to DownloadMetrics.
            downloadManager.download(FuCore.getContext(), downloadUrl, zipSavePath, false,
                    object : DownloadCallback() {
                        override fun onFailure(task: DownloadTask?, e: Exception?) {
                            emitter.onError(e!!)
                            DownloadMetrics.create().reportStickerCount(false)
                        }

                        // downloadState is left at its default in TemplateDownloadInfo.
                        override fun onSuccess(downloadTime: Long, fileSize: Long) {
                            emitter.onNext(TemplateDownloadInfo(zipSavePath, downloadTime, fileSize))
                            emitter.onComplete()
                            DownloadMetrics.create().reportStickerCount(true)
                        }
                    }
            )
        }.subscribeOn(Schedulers.io())


        // 解压缩zip的工作运行在IO线程池中
        val transformTask = downloadTask.flatMap { info ->
            val unzipTask = createSingle {
                // The download emits a single item, so this flatMap yields one TemplateZipInfo
                // that pairs the download info with the directory returned by the unzipper;
                // UnzipErrorLogger sees only unzip errors, not download errors.
                TemplateZipInfo(info, TemplateUnzipper.unzipTemplate(templateInfo, cacheDir, info.savePath))
            }.toObservable()
                    .subscribeOn(Schedulers.from(DownloadSharedState.ioExecutor))
                    .doOnError(UnzipErrorLogger)
            unzipTask
        }

        // 删除下载的zip临时文件
        return transformTask.doFinally(Action {
            // Sits upstream of retryWhen, so the temp zip is deleted whenever an attempt
            // terminates or is disposed; a retry then downloads again to the same zipSavePath,
            // because the name is built once per downloadTemplate call.
            FileUtils.safeDeleteFile(zipSavePath)
        }).retryWhen(Function<Observable<Throwable>, ObservableSource<*>> { errors ->
            Logger.i(tag, "download template id:$templateId retry")
            if (!overwrite || true) {
                Logger.i(tag, "download template id:$templateId downloading")
                reportStatus(this, templateId, 2)
            }
            // RxJava calls this handler once per subscription, not once per retry, so its log and
            // status 2 write happen at subscribe time; each retry decision is left to
            // retryOnNetworkError with timeoutMillis.
            errors.retryOnNetworkError(false, timeoutMillis)
        }).doOnSubscribe(Consumer<Any> {
            if (!overwrite || true) {
                Logger.i(tag, "download template id:$templateId downloading")
                // Records status 2 (downloading) with an empty local path before the first attempt
                // starts.
                reportStatus(this, templateId, 2)
            }
        }).doOnError(Consumer<Throwable> {
            // Reached only after the retry handler gives up; status 4 is saved with an empty path.
            Logger.i(tag, "failed to download effect($templateId) with error msg:${it.message}")
            if (!overwrite || true) {
                reportStatus(this, templateId, 4)
            }
            // Marks the stream as ended so the dispose handler below writes no second failure.
            finished = true
        }).doOnDispose(Action {
            Logger.i(tag, "download template id:$templateId cancel")
            // A dispose that comes before an error or the success handler records status 4, so a
            // cancelled download is stored as failed.
            if (!finished && (!overwrite || true)) {
                reportStatus(this, templateId, 4)
            }
        })
                // 成功后解析params文件并更新模板存储
                .doOnNext(Consumer<TemplateZipInfo> {
                    // Runs for the single TemplateZipInfo on the unzip executor thread, because no
                    // observeOn follows. It writes to the store twice: first the parsed params,
                    // then the status 3 record. An exception thrown here reaches the subscriber as
                    // an error and disposes upstream, and with finished still false that writes
                    // status 4.
                    Logger.i(tag, "success to download effect($templateId)")
                    val newInfo = TemplateInfo().apply {
                        setResourceId(templateInfo.resourceId)
                    }
                    val unzipfile = it.unzipFilePath
                    var params: JSONObject
                    var cyclicCount: Int = 0
                    var volumecontrol: Int = 0
                    var panelTips: String = ""
                    var isMix: Int = 0
                    var isTouchable: Int = 0
                    var isGame: Int = 0
                    var filter: Int = 0
                    var isVoiceChange: Int = 0
                    var userFrontFacingCamera: Int =  0
                    var faceModeIcon: Int = 0
                    var isLocationSticker: Int = 0
                    var needShowPlayGuidance: Int = 0
                    var sliderPriority: String = ""
                    var businessSticker = false
                    var businessDeeplink: String = ""
                    var businessSchema: String = ""
                    var businessIcon: String = ""
                    var businessText: String = ""
                    var textSticker = false
                    var textDefault: String = ""
                    var textLimitNum: Int = 0
                    var isVoiceRecognition = false

                    // Looks for params.txt first, then params, inside the unzip directory; when
                    // the directory or both files are missing, an empty JSONObject is used, so
                    // each opt call below returns its default.
                    val paramsFile = File(unzipfile)
                            .takeIf { it.exists() && it.isDirectory }
                            ?.let { File(it, "params.txt").takeIf { it.exists() } ?: File(it, "params").takeIf { it.exists() } }

                    params = if (paramsFile != null) {
                        JSONObject(FileUtils.readToString(FileInputStream(paramsFile)))
                    } else {
                        JSONObject()
                    }

                    cyclicCount = params.optInt("cyclicCount")
                    volumecontrol = params.optInt("volumeControl")
                    panelTips = params.optString("panelTips")
                    isMix = params.optInt("isMix")
                    isTouchable = params.optInt("touchable")
                    isGame = params.optInt("isGame")
                    // Defaults to -1 when the key is absent, unlike the other ints, which default
                    // to 0, so a missing key stays distinct from an explicit 0.
                    filter = params.optInt("filterable", -1)
                    // isVoicemorph is read as a JSON boolean and stored as 1 or 0, while
                    // businessSticker, textSticker and isVoiceRecognition go the other way, from
                    // ints compared with 1 to booleans.
                    isVoiceChange = if (params.optBoolean("isVoicemorph")) 1 else 0
                    userFrontFacingCamera = params.optInt("camera")
                    faceModeIcon = params.optInt("faceModeIcon")
                    isLocationSticker = params.optInt("locationSticker")
                    val guideMaterial = params.optString("guideMaterial")
                    // Stored as the array's JSON text, so [1,2] becomes "[1,2]"; an absent key or
                    // a non-array value gives "".
                    sliderPriority = params.optJSONArray("sliderPriority")?.toString() ?: ""
                    businessSticker = params.optInt("businessSticker", 0) == 1
                    businessDeeplink = params.optString("businessDeeplink", "")
                    businessSchema = params.optString("businessSchema", "")
                    businessIcon = params.optString("businessIcon", "")
                    businessText = params.optString("businessText", "")
                    textSticker = params.optInt("textSticker") == 1
                    textDefault = params.optString("textDefault")
                    textLimitNum = params.optInt("textLimitNum")
                    isVoiceRecognition = params.optInt("isVoiceRecognition", 0) == 1
                    // Only whether guideMaterial is non-empty is kept, as 1 or 0; its content is
                    // not stored.
                    needShowPlayGuidance = if (TextUtils.isEmpty(guideMaterial)) 0 else 1

                    // 业务图标使用解压目录下的完整路径
                    val iconPath: String = when {
                        // Makes the icon path absolute inside the unzip directory, so icon.png
                        // becomes <unzipDir>/icon.png; an empty value stays empty.
                        businessIcon.isNotEmpty() -> {
                            unzipfile + File.separator + businessIcon
                        }
                        else -> businessIcon
                    }

                    // 无论是否存在params文件，app都给予设定了业务属性的默认值
                    newInfo.setCyclicCount(cyclicCount)
                    newInfo.setVolumeControl(volumecontrol)
                    newInfo.setPanelTips(panelTips)
                    newInfo.setIsMix(isMix)
                    newInfo.setIsTouchable(isTouchable)
                    newInfo.setIsVoiceChange(isVoiceChange)
                    newInfo.setIsFilterable(filter)
                    newInfo.setUserFrontFacingCamera(userFrontFacingCamera)
                    newInfo.setFaceModeIcon(faceModeIcon)
                    newInfo.setIsGame(isGame)
                    newInfo.setIsLocationSticker(isLocationSticker)
                    newInfo.setIsNeedShowPlayGuidance(needShowPlayGuidance)
                    newInfo.setAdjustBarConfig(sliderPriority)
                    newInfo.setBusinessSticker(businessSticker, businessDeeplink, businessSchema, iconPath, businessText)
                    newInfo.setTextSticker(textSticker, textDefault, textLimitNum)
                    newInfo.setIsVoiceRecognition(isVoiceRecognition)
                    Logger.d("TemplateParamsParser", "parse pkg info = $newInfo")
                    // First store write: the resource id plus the parsed business fields.
                    templateStore.updateEffect(newInfo)

                    val msg = "parse pkg info =$newInfo"
                    Logger.d("TemplateParamsParser", msg)
                    // Status 3 also stamps the download time and the effect type derived from the
                    // unzip path; finished is set afterwards so the dispose handler skips the
                    // failure write.
                    saveStatus(templateId, 3, it.unzipFilePath)
                    finished = true
                })
    }

    /**
     * 将模板的下载状态更新到模板存储中，状态值2为下载中，3为下载成功，4为下载失败
     *
     * @param templateId 模板id
     * @param downloadStatus 模板下载的状态
     * @param downloadLocal 下载到本地的位置
     */
    private fun saveStatus(templateId: Long, downloadStatus: Int, downloadLocal: String) {
        // Writes a TemplateInfo holding the resource id, state and local path, with "" passed as
        // the path for states 2 and 4.
        Logger.i(tag, "effect id:$templateId, download status is: $downloadStatus ")
        val newInfo = TemplateInfo().apply {
            setResourceId(templateId)
            setDownloadState(downloadStatus)
            setDownloadLocal(downloadLocal)
            // Only success adds the download time and the effect type, which FilterConfigCodec
            // reads from the unzip directory.
            if (downloadStatus == 3) {
                setDownloadTime(System.currentTimeMillis())
                setEffectType(FilterConfigCodec.getParamType(downloadLocal, templateId))
            }
        }

        templateStore.updateEffect(newInfo)
    }

    private companion object {
        /**
         * Lets the Rx callbacks reach private saveStatus, always passing an empty local path.
         */
        fun reportStatus(downloader: TemplateDownloader, templateId: Long, status: Int) {
            downloader.saveStatus(templateId, status, "")
        }
    }
}
