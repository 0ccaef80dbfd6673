/*
 * Presenter for the settings screen: the view registers it at construction, and each user action
 * maps to a method that reports a stats event, saves a flag in SettingsStore or launches a screen.
 * Cache work covers CacheFactory's disk caches, a volatile cache directory, the image pipeline and
 * the app settings service. The size total comes back through a callback, and clearing runs on a
 * thread pool. The gallery gets a permission filter that turns delete and share actions into
 * confirm dialogs or a share chooser. Policy links prefer the URLs in PolicyUrls and otherwise
 * fall back to pages chosen by region.
 */
package com.sollanor.fuport.setting

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import com.android.maya_faceu_android.service_app_settings.ISettingsService
import com.sollanor.fuport.common.cache.CacheFactory
import com.sollanor.fuport.common.cache.LimitedDiskCache
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.appstate.FuCore
import com.lm.components.utils.CountryCodeUtils
import com.sollanor.fuport.common.events.ClearCacheEvent
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.gallery.GalleryConfig
import com.sollanor.fuport.gallery.GalleryLauncher
import com.sollanor.fuport.gallery.MediaData
import com.sollanor.fuport.gallery.PermissionRequester
import com.sollanor.fuport.setting.general.OpenSourceActivity
import com.sollanor.fuport.setting.general.contract.CacheSizeCallback
import com.sollanor.fuport.setting.general.contract.ISettingPresenter
import com.sollanor.fuport.setting.general.contract.ISettingView
import com.sollanor.fuport.setting.general.preference.SwitchPreference
import com.bytedance.service_jsbridge.JsBridgeService
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.pieffect.EffectEngineWrapper
import com.lm.components.permission.PermissionChecker
import com.lm.components.thread.event.EventBus
import com.lm.components.threadpool.ThreadPools
import com.lm.components.utils.FileUtils3
import my.maya.android.sdk.service_seek.ServiceLocator as ServiceManager
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class SettingPresenter(private val view: ISettingView) : ISettingPresenter {

    /**
     * Registers with the view on construction, so the view holds its presenter before any user
     * action reaches it.
     */
    init {
        view.setPresenter(this)
    }

    /**
     * Sends the total cache size in MB through the callback only once the settings service calls
     * apply; if no ISettingsService is registered, the callback is never called.
     */
    override fun loadCacheSize(callback: CacheSizeCallback) {
        val listener = object : com.android.maya_faceu_android.service_app_settings.AppSettingsCallback {
            override fun apply() {
                var size = 0L
                // Only caches that are LimitedDiskCache instances are added; any other kind of
                // cache adds nothing to the total.
                if (CacheFactory.getOneOffCache() is LimitedDiskCache) {
                    size += (CacheFactory.getOneOffCache() as LimitedDiskCache).size
                }
                if (CacheFactory.getCommonCache() is LimitedDiskCache) {
                    size += (CacheFactory.getCommonCache() as LimitedDiskCache).size
                }
                // The volatile cache directory is measured on disk, and its byte count is added to
                // the same total.
                size += FileUtils3.getSize(File(Constants.VOLATILE_CACHE_DIR))

                // 缓存大小换算为 MB，保留一位小数
                val result = (Math.round(
                    size.toFloat().div(1024)
                        .div(1024)
                        .times(10)
                ) / 10.0).toFloat()

                callback.onCacheSizeLoaded(result)
            }
        }
        // The service is looked up on every call and may be absent, so the cast keeps the type
        // nullable.
        val service: ISettingsService? =
            ServiceManager.getService(ISettingsService::class.java) as ISettingsService?
        if (service != null) {
            service.calculateCacheSize(listener)
        }
    }


    /**
     * Reports the click and resets two stored settings on the caller's thread, then does the
     * actual clearing on a pool task named "try clear cache".
     */
    override fun clearCache() {
        StatsReporter.reportEvent("click_clean_cache", null as Map<String, String>?)
        SettingsStore.getInstance().setInt(20204, 0)
        SettingsStore.getInstance().setLong(20214, 0L)
        ThreadPools.post(Runnable {
            view.showClearing(true)
            // The clearing steps are collected in a list and run one after another on this same
            // worker thread, so ClearCacheEvent is posted only after every step returns.
            val runnables = ArrayList<Runnable>()

            if (CacheFactory.getOneOffCache() is LimitedDiskCache) {
                val runnable = Runnable { (CacheFactory.getOneOffCache() as LimitedDiskCache).tryClearCache() }
                runnables.add(runnable)
            }

            if (CacheFactory.getCommonCache() is LimitedDiskCache) {
                val runnable = Runnable { (CacheFactory.getCommonCache() as LimitedDiskCache).tryClearCache() }
                runnables.add(runnable)
            }

            // The volatile directory and the image pipeline are cleared every time, whatever type
            // the two caches have.
            runnables.add(Runnable { FileUtils3.clearDirectory(Constants.VOLATILE_CACHE_DIR) }
            )

            runnables.add(Runnable {
                // Clears the image pipeline's memory caches and disk caches, then calls
                // clearCaches as well.
                val imagePipeline = ImagePipelineFactory.getInstance().imagePipeline
                imagePipeline.clearMemoryCaches()
                imagePipeline.clearDiskCaches()
                imagePipeline.clearCaches()
            })

            for (runnable in runnables) {
                runnable.run()
            }

            // Listeners of ClearCacheEvent are notified after the local clearing but before the
            // settings service clears below.
            EventBus.instance.post(ClearCacheEvent())
            // The clearing indicator is turned off before the service clear is requested, so the
            // view does not wait for the service.
            view.showClearing(false)
            // The service gets a callback whose apply does nothing, so finishing the service clear
            // has no further effect here.
            val listener = object : com.android.maya_faceu_android.service_app_settings.AppSettingsCallback {
                override fun apply() {

                }
            }
            val service: ISettingsService? =
                ServiceManager.getService(ISettingsService::class.java) as ISettingsService?
            if (service != null) {
                service.clearCache(listener)
            }
        }, "try clear cache")
    }

    /**
     * Reports two events and then opens the feedback page, whose URL is read from SettingsStore
     * under a numeric key.
     */
    override fun openFeedback(activity: Activity) {
        StatsReporter.reportEvent("click_feedback", null as Map<String, String>?)
        StatsReporter.reportEvent("enter_feedback_page", null as Map<String, String>?)
        val feedbackUrl = SettingsStore.getInstance().getString(21011)
        ServiceManager.getService(JsBridgeService::class.java).openWebPage(activity, feedbackUrl)
    }

    /**
     * Takes the switch button's selected state as the truth when the button exists; otherwise it
     * keeps the preference's current checked value.
     */
    override fun onRemoveAcneChanged(beauty: SwitchPreference) {
        if (beauty.switchButton != null) {
            beauty.checked = beauty.switchButton!!.isSelected
        }
        val statusValue: String
        // Saves the choice as 1 or 0 under sys_enable_beauty_opt and picks the on/off label for
        // the stats payload.
        if (beauty.checked) {
            beauty.setChecked(true)
            SettingsStore.getInstance().setInt("sys_enable_beauty_opt", 1)
            statusValue = "on"
        } else {
            beauty.setChecked(false)
            SettingsStore.getInstance().setInt("sys_enable_beauty_opt", 0)
            statusValue = "off"
        }
        // Marks that the option has been touched; the flag is written only the first time and
        // stays 1 after that.
        val value = SettingsStore.getInstance().getInt("sys_beauty_be_clicked", 0)
        if (value == 0) {
            SettingsStore.getInstance().setInt("sys_beauty_be_clicked", 1)
        }
        val datas = JSONObject()
        // A JSONException from put is swallowed, so the event is still reported, with an empty
        // object if put failed.
        try {
            datas.put("click", statusValue)
        } catch (e: JSONException) {
        }

        StatsReporter.reportEventJson("click_remove_acne_setting", datas)
    }

    /**
     * Starts camera settings through an implicit action, which setPackage limits to this app's own
     * components.
     */
    override fun openCameraSettings(context: Context) {
        val intent = Intent()
        intent.setPackage(context.packageName)
        intent.action = "com.sollanor.fuport.new.setting.enter.camerasettingactivity"
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        context.startActivity(intent)
    }

    override fun setFillLightEnabled(enable: Boolean) {
        val stats = JSONObject()

        try {
            stats.put("status", if (FuCore.getInstance().isDenoisingOn()) "on" else "off")
        } catch (e: JSONException) {
        }

        // Reports the requested state first, and only then changes the denoising switch in FuCore.
        StatsReporter.getInstance().reportStatus("click_setting_camera_fill_light", enable)

        FuCore.getInstance().setDenoisingSwitch(enable)
    }

    /**
     * Records the on/off click, then stores 1 under sys_disable_camera_mirror when mirrorEnable is
     * true and 0 when it is false.
     */
    override fun setCameraMirrorEnabled(mirrorEnable: Boolean) {
        val stats = HashMap<String, String>()
        stats["click"] = if (mirrorEnable) "on" else "off"
        StatsReporter.reportEvent("click_mirror_mode_setting", stats)
        SettingsStore.getInstance().setInt("sys_disable_camera_mirror", if (mirrorEnable) 1 else 0)
    }

    override fun setGenderBeautyEnabled(enable: Boolean) {
        // Male makeup is set to the opposite of enable, so turning gender beauty on passes false.
        EffectEngineWrapper.setMaleMakeupEnabled(!enable)
        SettingsStore.getInstance().setInt("sys_is_gender_beauty_enable", if (enable) 1 else 0)
        Logger.i("SettingPresenter", "is open genderBeauty:%b", enable)
        StatsReporter.getInstance().reportStatus("click_gender_identity_switch", enable)
    }

    /**
     * Opens the watermark screen as a new task through an implicit action that resolves only
     * within this app.
     */
    override fun openWatermarkSettings(context: Context) {
        val intent = Intent()
        intent.action = "com.sollanor.fuport.activity.NewWaterMarkActivity"
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setPackage(context.packageName)
        context.startActivity(intent)
    }

    override fun openGalleryPathConfig(context: Context) {
        val intent = Intent()
        intent.action = "com.sollanor.fuport.activity.open.ConfigGalleryPathActivity"
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setPackage(context.packageName)
        context.startActivity(intent)
    }

    /**
     * Returns without reporting or launching anything when PermissionChecker intercepts the
     * "other" check.
     */
    override fun openGallery(context: Context) {
        if (PermissionChecker.shouldIntercept("other")) {
            return;
        }
        StatsReporter.reportEvent("click_gallery", null as Map<String, String>?)
        // The gallery calls the requester below with an action type, the selected items and an
        // onAllow callback.
        val configBuilder = GalleryConfig.Builder()
        val permissionRequester = object : PermissionRequester {
            override fun requestPermissions(
                activity: Activity,
                actionType: Int,
                selectedItems: List<MediaData>,
                onAllow: (allow: Boolean) -> Unit
            ) {
                // Action type 0 shows a delete confirmation and returns at once, leaving the
                // dialog's listeners to handle the outcome.
                if (actionType == 0) {

                    val alertDialog =
                        com.sollanor.fuport.uimodule.view.ConfirmDialog(
                            activity
                        )

                    alertDialog?.apply {
                        setPositiveListener(DialogInterface.OnClickListener { dialog, which ->
                            onAllow.invoke(false)
                            alertDialog.dismiss()
                        })

                        // Cancel only dismisses the dialog and never calls onAllow.
                        setNegativeListener(DialogInterface.OnClickListener { dialog, which ->
                            alertDialog.dismiss()
                        })

                        // A single item gets the picture message for type 0 or the video message
                        // for type 1, and any other type leaves the text unset. Several items use
                        // a formatted message with the count; for example, three items put 3 into
                        // the string.
                        if (selectedItems.size == 1) {
                            val item: MediaData = selectedItems[0]

                            if (item.type == 0) {
                                setContentText(activity.getString(R.string.gallery_delete_one_pic))
                            } else if (item.type == 1) {
                                setContentText(activity.getString(R.string.gallery_delete_one_video))
                            }

                        } else {
                            setContentText(
                                java.lang.String.format(
                                    activity.getString(R.string.str_confirm_delete_pic_video),
                                    selectedItems.size
                                )
                            )

                        }
                        setCancelText(activity.getString(R.string.str_cancel))
                        setConfirmText(activity.getString(R.string.str_delete))
                        show()
                    }
                    return;
                } else if (actionType == 1) {
                    // Action type 1 shares the items; with more than nine selected, it shows only
                    // a notice with a single OK button and shares nothing.
                    if (selectedItems.size > 9) {
                        // 弹窗

                        val alertDialog =
                            com.sollanor.fuport.uimodule.view.ConfirmDialog(
                                activity
                            )

                        alertDialog?.run {
                            setPositiveListener(DialogInterface.OnClickListener { dialog, which ->
                                onAllow.invoke(false)
                                alertDialog.dismiss()
                            })

                            // 隐藏取消按钮
                            this.hideCancelButton()

                            setContentText(activity.getString(R.string.share_tip_too_many_media))

                            setConfirmText(activity.getString(R.string.str_ok))
                            show()
                        }
                    } else {
                        // Collects the non-null paths; items whose path is null are neither shared
                        // nor counted. Type 0 counts as an image, and every other type counts as a
                        // video.
                        val mediaList = ArrayList<String>()

                        var imageCount = 0
                        var videoCount = 0
                        for (i in selectedItems.indices) {
                            val item: MediaData = selectedItems[i]
                            val path = item.path
                            if (null != path) {
                                mediaList.add(path)
                                if (item.type == 0) {
                                    imageCount++
                                } else {
                                    videoCount++
                                }
                            }
                        }


                        var sharePic: Intent? = null
                        // The MIME type follows the mix of media: both kinds, videos only, or
                        // images only. For example, two photos and one video take this first
                        // branch with three URIs.
                        if (imageCount > 0 && videoCount > 0) {
                            val title = activity.resources.getString(R.string.app_send)
                            val uriList = ShareUtils.getUris(mediaList)
                            if (uriList == null || uriList.isEmpty()) {
                            } else {

                                sharePic = Intent()
                                // More than one URI uses ACTION_SEND_MULTIPLE with a list extra,
                                // and exactly one uses ACTION_SEND with a single stream extra.
                                if (uriList.size > 1) {
                                    sharePic.action = Intent.ACTION_SEND_MULTIPLE
                                    sharePic.putParcelableArrayListExtra(
                                        Intent.EXTRA_STREAM,
                                        uriList
                                    )
                                } else {
                                    sharePic.action = Intent.ACTION_SEND
                                    sharePic.putExtra(Intent.EXTRA_STREAM, uriList[0])
                                }
                                sharePic.setType("video/*;image/*;")
                                // Read permission is granted on the URIs so the receiving app can
                                // open them, and createChooser wraps the intent under the app_send
                                // title.
                                sharePic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                sharePic = Intent.createChooser(sharePic, title)
                            }

                        } else if (videoCount > 0) {
                            //分享视频
                            val title = activity.resources.getString(R.string.app_send)
                            val uriList = ShareUtils.getUris(mediaList)
                            if (uriList == null || uriList.isEmpty()) {
                            } else {

                                sharePic = Intent()
                                if (uriList.size > 1) {
                                    sharePic.action = Intent.ACTION_SEND_MULTIPLE
                                    sharePic.putParcelableArrayListExtra(
                                        Intent.EXTRA_STREAM,
                                        uriList
                                    )
                                } else {
                                    sharePic.action = Intent.ACTION_SEND
                                    sharePic.putExtra(Intent.EXTRA_STREAM, uriList[0])
                                }
                                sharePic.setType("video/*")
                                sharePic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                                sharePic = Intent.createChooser(sharePic, title)
                            }
                        } else if (imageCount > 0) {
                            //分享图片
                            val title = activity.resources.getString(R.string.app_send)
                            val uriList = ShareUtils.getUris(mediaList)
                            if (uriList == null || uriList.isEmpty()) {
                            } else {

                                sharePic = Intent()
                                if (uriList.size > 1) {
                                    sharePic.action = Intent.ACTION_SEND_MULTIPLE
                                    sharePic.putParcelableArrayListExtra(
                                        Intent.EXTRA_STREAM,
                                        uriList
                                    )
                                } else {
                                    sharePic.action = Intent.ACTION_SEND
                                    sharePic.putExtra(Intent.EXTRA_STREAM, uriList[0])
                                }
                                sharePic.setType("image/jpg")
                                sharePic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                                sharePic = Intent.createChooser(sharePic, title)
                            }
                        }

                        // No chooser starts when no paths were collected or when getUris returned
                        // null or an empty list.
                        if (sharePic != null) {
                            activity.startActivity(sharePic)
                        }
                    }
                }
            }
        }
        // Attaches the requester as the config's filter, so the gallery sends its delete and share
        // actions through it.
        configBuilder.config.filter = permissionRequester

        // The grid shows 4 columns.
        configBuilder.config.spanCount = 4
        // Launches the gallery with mediaTypes set to 1 and the 4-column grid configured above.
        GalleryLauncher.launch(
            context, configBuilder.setter
                .mediaTypes(1)
                .config
        )
    }

    /**
     * Reports the license click and opens OpenSourceActivity directly by class.
     */
    override fun openLicenses(context: Context) {
        StatsReporter.reportEvent("click_open_source_license", null as Map<String, String>?)
        val intent = Intent(context, OpenSourceActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * Opens the camera preview as a new task through an implicit action that resolves within this
     * app's package.
     */
    override fun openCameraPreview(context: Context) {
        val cacheIntent = Intent()
        cacheIntent.action = "com.sollanor.fuport.core.camera.CameraPreviewActivity"
        cacheIntent.addCategory(Intent.CATEGORY_DEFAULT)
        cacheIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        cacheIntent.setPackage(context.packageName)
        context.startActivity(cacheIntent)
    }

    override fun openPrivacyPolicy(activity: Activity) {
        StatsReporter.reportEvent("click_service_and_privacy_policy", null as Map<String, String>?)
        // A non-empty stored privacy URL wins; otherwise the page is picked by lowercased country
        // code. For example, "JP" becomes "jp" and selects the jp page, while any code outside the
        // five cases keeps the default page.
        val privacyPolicyUrl =
            if (!TextUtils.isEmpty(PolicyUrls.settingsPP)) PolicyUrls.settingsPP else {
                var url = "https://legal.example/pages/712.html"
                val region = CountryCodeUtils.getCountryCode().lowercase()
                Logger.d("lalala", region)
                when (region) {
                    "id" -> {
                        url =
                            "https://legal.example/pages/711.html"
                    }
                    "kr" -> {
                        url =
                            "https://legal.example/pages/710.html"
                    }
                    "jp" -> {
                        url =
                            "https://legal.example/pages/708.html"
                    }
                    "vn" -> {
                        url =
                            "https://legal.example/pages/819.html"
                    }
                    "th" -> {
                        url =
                            "https://legal.example/pages/820.html"
                    }
                }
                url
            }
        // The chosen URL opens through the JsBridgeService web page call for the given activity.
        ServiceManager.getService(JsBridgeService::class.java).openWebPage(activity, privacyPolicyUrl)
    }

    override fun openTermsOfService(activity: Activity) {
        // Reports the same event name as openPrivacyPolicy, so the two clicks are counted under
        // one event.
        StatsReporter.reportEvent("click_service_and_privacy_policy", null as Map<String, String>?)
        // Uses the same selection as the privacy link, but reads the terms URL from PolicyUrls and
        // has its own set of region pages.
        val termsOfServiceUrl =
            if (!TextUtils.isEmpty(PolicyUrls.settingsTOS)) PolicyUrls.settingsTOS else {
                var url = "https://legal.example/pages/716.html"
                val region = CountryCodeUtils.getCountryCode().lowercase()
                Logger.d("lalala", region)
                when (region) {
                    "id" -> {
                        url =
                            "https://legal.example/pages/715.html"
                    }
                    "kr" -> {
                        url =
                            "https://legal.example/pages/714.html"
                    }
                    "jp" -> {
                        url =
                            "https://legal.example/pages/713.html"
                    }
                    "vn" -> {
                        url =
                            "https://legal.example/pages/821.html"
                    }
                    "th" -> {
                        url =
                            "https://legal.example/pages/822.html"
                    }
                }
                url
            }
        ServiceManager.getService(JsBridgeService::class.java).openWebPage(activity, termsOfServiceUrl)
    }
}
