/*
 * Starts the push SDK and routes its callbacks into PushDependencies. initPush copies identity and
 * version values from PushDependencies.config into an a_2 object and builds a config from it with
 * the flags, process name, channel config and the nested handlers. It passes that config to
 * b_2.hp().a, registers configListener and requests a device info sync. Once a report carries a
 * non-empty did and iid, PushCheckTask is queued on a background thread. Notifications go to
 * MessageHandler, and clicks open the app's push activity.
 */
package com.lm.components.push.manager

import android.annotation.SuppressLint
import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.SparseArray
import com.bytedance.push.PushBody
import com.bytedance.push.a_2
import com.bytedance.push.b_2
import com.bytedance.push.c.a
import com.bytedance.push.c.d
import com.bytedance.push.c.l
import com.bytedance.push.c.m
import com.bytedance.push.c.p
import com.bytedance.push.c_2
import com.bytedance.push.g.b
import com.bytedance.push.third.PushManager
import com.lm.components.push.depend.PushDependencies
import com.lm.components.push.depend.listener.DeviceIdListener
import com.lm.components.push.depend.treadpool.NetTaskType
import com.lm.components.push.internal.MessageHandler
import com.lm.components.push.message.PushReceiveData
import com.ss.android.common.util.ToolUtils
import org.json.JSONObject

/**
 * Desc: push模块初始化类，initPush()
 */
class PushInitializer {

  /**
   * Starts the push config check once did and iid are both available.
   */
  private val configListener: DeviceIdListener = object : DeviceIdListener {
    override fun reportEvent(did: String, iid: String) {
      StringBuilder("TTPushManager# syncInitPush, did= ").append(did).append(", iid= ")
                          .append(iid)
                          .append(", isTryConfigPush= ").append(configPushTried)
      // Both ids must be non-empty. The flag is set before queuing, so reports that arrive after
      // it is true do not queue the check again.
      if (!TextUtils.isEmpty(did)
                  && !TextUtils.isEmpty(iid)
                  && !configPushTried) {
        configPushTried = true
        //做fcm 是否可用的判断.
        PushDependencies.threadPool.execute(PushCheckTask(this@PushInitializer),
                                      "Config_Push_Thread",
                                      NetTaskType.BACKGROUND)
      }
    }
  }
  /**
   * Set by initPush. PushCheckTask reads it when it runs and skips the availability checks while
   * it is null.
   */
  var mContext: Context? = null
  var configPushTried: Boolean = false

  companion object {
    val instance: PushInitializer
      get() = Holder.instance
  }

  /**
   * Synchronized on the instance so concurrent calls do not interleave. Each call reruns every
   * step below, including adding configListener.
   */
  @Synchronized
  fun initPush(application: Application) {
    mContext = application
    // 1: config push
    val initOptions = a_2()
    val pushContext = PushDependencies.config
    initOptions.s(pushContext.getAid())
    initOptions.setAppName(pushContext.getAppName())
    initOptions.setChannel(pushContext.getTweakedChannel())
    initOptions.u(pushContext.getUpdateVersionCode())
    initOptions.setVersionName(pushContext.getVersion())
    initOptions.t(pushContext.getVersionCode())
    // The a(...) overloads take the channel config and the handler objects declared below. hq()
    // yields the config handed to b_2.hp().a.
    val variableConfig = c_2.a(application, initOptions)
            .q(pushContext.isFcmEnabled())
            .r(pushContext.isPushEnabled())
            .aS(ToolUtils.getCurProcessName(application))
            .a(PushDependencies.channelConfig)
            .a(NullPushCallback.instance)
            .a(PushStatusListener.instance)
            .a(EventReporter())
            .a(MonitorReporter.instance)
            .a(NotificationHandler())
            .a(ClickHandler())
            .hq()
    // 2: init push
    b_2.hp().a(variableConfig)
    // 3: 关闭DaemonMonitor和JobService
    PushSettings.disableDaemonMonitor(mContext)
    // Only API 22 (LOLLIPOP_MR1) and API 23 (M) get the job service disabled. Other versions only
    // get the daemon monitor change above.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
      PushSettings.disableJobService(mContext)
    }
    // 4: listen for did / iid
    PushDependencies.monitorService.addDeviceIdListener(configListener)
    // The listener is added before the sync request, so it is already registered when the sync is
    // asked for.
    PushDependencies.monitorService.syncDeviceInfo()
  }

  /**
   * A Kotlin object is initialized on first access, so the shared PushInitializer is created when
   * instance is first read.
   */
  private object Holder {
    @SuppressLint("StaticFieldLeak") //this is single ton
    val instance = PushInitializer()
  }

  class NullPushCallback : a {
    companion object {
      val instance = NullPushCallback()
    }

  }

  class PushStatusListener : p {
    companion object {
      val instance = PushStatusListener()
    }
  }

  /**
   * Forwards both event forms to PushDependencies.monitorService unchanged, null arguments
   * included.
   */
  class EventReporter : d {

    override fun onEvent(context: Context?, category: String?, tag: String?, label: String?,
                         value: Long, extValue: Long,
                         extJson: JSONObject?) {
      PushDependencies.monitorService.reportEvent(context,
                                        category,
                                        tag,
                                        label,
                                        value,
                                        extValue,
                                        extJson)
    }

    override fun onEventV3(eventName: String?, params: JSONObject?) {
      PushDependencies.monitorService.onEventV3(eventName, params)
    }
  }

  class MonitorReporter : b {
    companion object {
      val instance = MonitorReporter()
    }

    override fun monitorEvent(name: String?, json1: JSONObject?, json2: JSONObject?,
                              json3: JSONObject?) {
      PushDependencies.monitorService.monitorEvent(name, json1, json2, json3)
    }
  }

  class NotificationHandler : m {
    /**
     * Passes the body's hr() value (null if pushBody is null), the id and the bitmap to
     * MessageHandler, and returns null instead of a Notification.
     */
    override fun a(context: Context?, id: Int, pushBody: PushBody?,
                   bitmap: Bitmap?): Notification? {
      MessageHandler.dispatchMessage(context, pushBody?.hr(), id, bitmap)
      return null
    }
  }

  class ClickHandler : l {
    override fun a(context: Context, feedbackData: Int, pushBody: PushBody?): JSONObject? {
      StringBuilder("TTPushManager# onClickPush(): context = [").append(context)
                          .append("], originData = [")
                          .append(pushBody!!.hr())
                          .append("], from = [").append(feedbackData)
                          .append("], extra = [")
                          .append(pushBody.extra).append(']')
      // When pushBody.NQ is null, the click is ignored and no activity starts. Every path returns
      // null.
      if (pushBody.NQ == null) return null

      val receiveData = PushReceiveData().apply {
        parseFromJson(pushBody.hr(), 0, feedbackData)
      }

      val pushContext = PushDependencies.config
      val pushActivityClass = pushContext.getActivityClass()
      try {
        val pushIntent = Intent(context, pushActivityClass)
        // NEW_TASK lets a non-activity context start the activity. CLEAR_TASK empties the task, so
        // the push target becomes its root.
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val pushScheme = pushContext.getPushScheme()
        // The message's link, else the app's scheme; a null scheme makes Uri.parse throw, which the catch below absorbs.
        pushIntent.data = Uri.parse(receiveData.deepLink.ifEmpty { pushScheme })
        val extra = pushBody.NM
        // NM is stored as a string, or as null when NM is null. Every launch from here also
        // carries from_notification true and msg_from 1.
        pushIntent.putExtra("extra_push_body_source", extra?.toString())
        pushIntent.putExtra("from_notification", true)
        pushIntent.putExtra("msg_from", 1)
        context.startActivity(pushIntent)
      } catch (e: Exception) {
        StringBuilder("TTPushManager# ").append(e.message)
      }
      return null
    }
  }

  class PushCheckTask(private val initializer: PushInitializer) : Runnable {
    override fun run() {
      val context = initializer.mContext
      // Runs whether or not FCM is enabled, handing the monitor service's ssid map to b_2.hp().l.
      b_2.hp().l(PushDependencies.monitorService.getSsidMap())

      if (PushDependencies.config.isFcmEnabled() && null != context) {
        val fcmSupportArr = SparseArray<String>()
        PushDependencies.config.isPushEnabled()
        fcmSupportArr.put(5, "FCM_PUSH")
        fcmSupportArr.put(2, "MYSELF_PUSH")

        // SparseArray keeps its keys in ascending order, so key 2 (MYSELF_PUSH) is checked before
        // key 5 (FCM_PUSH). Each key is checked through isPushAvailable with the stored context.
        for (i in 0 until fcmSupportArr.size()) {
          val fcmSupport = fcmSupportArr.keyAt(i)
          val apiEnable = PushManager.inst().isPushAvailable(context, fcmSupport)
          StringBuilder("TTPushManager# check push support, ").append(
                  fcmSupportArr.get(fcmSupport)).append(": ").append(apiEnable)
        }
      }
    }

  }
}
