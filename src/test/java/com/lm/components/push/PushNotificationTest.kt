/*
 * Robolectric test that starts the push library with host, channel, pool and analytics objects
 * built inside the test, then feeds it JSON push messages and checks what the device shows.
 * startPush runs before every test. deliver hands a message over and then drains the main looper,
 * so all work posted there is done before the asserts read the shadow NotificationManager, the
 * started activities or the analytics log. The analytics object records each reportEvent as
 * "label:value" in shownEvents, which is how the tests see a notification reported as shown.
 * Notifications are looked up by the tag app_notify and the id taken from the message's id field.
 */
package com.lm.components.push

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.util.Pair
import com.bytedance.push.b_2
import com.lm.components.push.config.PushConfig
import com.lm.components.push.config.PushContext
import com.lm.components.push.depend.analytics.AnalyticsService
import com.lm.components.push.depend.callback.EventCallback
import com.lm.components.push.depend.listener.DeviceIdListener
import com.lm.components.push.depend.marker.PushMarker
import com.lm.components.push.depend.treadpool.TaskExecutor
import com.lm.components.push.init.PushInitializerImpl
import com.ss.android.push.Triple
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream

// The app's own Application class joins with the start; until then the platform one hosts the test.
// The test is the push library's host: it hands in the context, channel keys, pool and analytics.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushNotificationTest {

    /**
     * Activity that the host names in getActivityClass; the notification's click intent and the
     * pass-through start must both target this class.
     */
    class HostActivity : Activity()

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Filled only by reportEvent, one entry per call; a message with id 7 that gets shown yields
     * exactly news_notify_show:7.
     */
    private val shownEvents = mutableListOf<String>()
    /**
     * Collects listeners from addDeviceIdListener; syncDeviceInfo calls each of them synchronously
     * with the fixed ids did and iid.
     */
    private val listeners = mutableListOf<DeviceIdListener>()

    /**
     * Push is on, FCM is off and HostActivity is the page to open; the setters ignore their input,
     * so these values hold for the whole run.
     */
    private val host = object : PushContext {
        override fun isPushEnabled() = true
        override fun isFcmEnabled() = false
        override fun getPushScheme() = "sweetface"
        override fun getActivityClass(): Class<*> = HostActivity::class.java
        override fun setDebug(debug: Boolean) {}
        override fun getUpdateVersionCode() = 1
        override fun isDebug() = false
        override fun getContext(): Context = app
        override fun setPushEnabled(enabled: Boolean) {}
        override fun getAppName() = "sweetface"
        override fun getAid() = 1
        override fun getTweakedChannel() = "test"
        override fun getVersion() = "1.0"
        override fun getVersionCode() = 1
    }

    /**
     * Every channel config is null, so the library starts with no channel keys at all.
     */
    private val channels = object : PushConfig {
        override fun getMiPushConfig(): Pair<String, String>? = null
        override fun getMzPushConfig(): Pair<String, String>? = null
        override fun getUmPushConfig(): Triple<String, String, String>? = null
        override fun getOpPushConfig(): Pair<String, String>? = null
    }

    private val analytics = object : AnalyticsService {
        override fun reportEvent(context: Context?, category: String?, tag: String?, label: String?,
                                 value: Long?, extValue: Long?, extJson: JSONObject?) {
            shownEvents += "$label:$value"
        }
        override fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, extraLog: JSONObject?) {}
        override fun refresh() {}
        override fun register(eventCallback: EventCallback) {}
        override fun addDeviceIdListener(listener: DeviceIdListener) { listeners += listener }
        override fun syncDeviceInfo() { listeners.forEach { it.reportEvent("did", "iid") } }
        override fun getSsidMap(): Map<String, String>? = emptyMap()
        override fun onEventV3(eventName: String?, jsonObject: JSONObject?) {}
    }

    @Before
    fun startPush() {
        // The TaskExecutor runs each task at once on the calling thread and ignores its other two
        // arguments, so any work the library hands to the pool finishes before init or deliver
        // returns; the marker and event callback are empty implementations.
        PushInitializerImpl.init(app, host, channels, TaskExecutor { r, _, _ -> r.run() }, analytics,
                object : PushMarker {}, object : EventCallback {})
    }

    private fun deliver(message: String) {
        b_2.hp().deliver(message)
        // Idling runs every message posted to the main looper so far; without it, notification and
        // activity work the library posted there might not have happened yet when the asserts run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A getter, so each use wraps the current system NotificationManager in its shadow, which
     * keeps the notifications posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Title and text land in the notification extras, and the click intent carries
     * from_notification and the message body; the expected body is the message re-serialised
     * through JSONObject, so both sides share one JSON form.
     */
    @Test
    fun aPushMessageIsShownAsANotificationThatOpensTheHostPage() {
        val message = """{"id":7,"title":"New stickers","text":"Try them today"}"""
        deliver(message)

        val notification = notifications.getNotification("app_notify", 7)
        assertEquals("New stickers", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Try them today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val click = shadowOf(notification.contentIntent).savedIntent
        assertEquals(HostActivity::class.java.name, click.component!!.className)
        assertTrue(click.getBooleanExtra("from_notification", false))
        assertEquals(JSONObject(message).toString(), click.getStringExtra("extra_push_body_source"))
        // Exactly one analytics event: the show report for id 7, and nothing else.
        assertEquals(listOf("news_notify_show:7"), shownEvents)
    }

    /**
     * pass_through 0 sends the message down the activity path: no notification under id 8, the
     * host page started directly, and no show event reported.
     */
    @Test
    fun aPassThroughMessageOpensTheHostPageInsteadOfANotification() {
        deliver("""{"id":8,"title":"Now","text":"Open","pass_through":0}""")

        assertNull(notifications.getNotification("app_notify", 8))
        assertEquals(HostActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(shownEvents.isEmpty())
    }

    /**
     * An 8x8 PNG is served by a local MockWebServer, so the image fetch needs no network; the use
     * block shuts the server down afterwards.
     */
    @Test
    fun anImageMessageFetchesItsPictureForABigPictureNotification() {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
            // image_type 1 together with an image_url makes the library fetch the picture for the
            // notification.
            deliver("""{"id":9,"title":"Look","text":"A picture","image_type":1,"image_url":"${server.url("/p.png")}"}""")

            val notification = notifications.getNotification("app_notify", 9)
            assertEquals(Notification.BigPictureStyle::class.java.name, notification.extras.getString(Notification.EXTRA_TEMPLATE))
            // takeRequest returns the recorded request, which proves the picture was really
            // fetched from the given path.
            assertEquals("/p.png", server.takeRequest().path)
        }
    }
}
