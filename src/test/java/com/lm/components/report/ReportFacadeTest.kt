/*
 * Robolectric tests for ReportFacade's init gate and its device-info hand-off. The first test
 * shows getReporter returning null before init and throwing once initRequired is set. Once init is
 * marked and AppLogEventReporter sits in ReportBroadcaster, an event passes through to both the
 * test's Logger and the AppLog log tag. The second test registers a device-ready callback on a
 * DeviceInfoStore and shows that it fires only after the info broadcast is received.
 */
package com.lm.components.report

import android.app.Application
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportFacadeTest {

    /**
     * ReportFacade and ReportBroadcaster keep this state in shared fields, so each test's flags,
     * store, waiting listeners and reporters must be reset or they carry into the next test.
     */
    @After
    fun tearDown() {
        ReportFacade.isInit = false
        ReportFacade.initRequired = false
        ReportFacade.deviceInfo = null
        ReportFacade.pendingListeners.clear()
        ReportBroadcaster.reporters.clear()
    }

    @Test
    fun eventsGoThroughTheBroadcasterToTheAnalyticsSdkOnlyAfterInit() {
        assertNull(ReportFacade.getReporter())
        ReportFacade.initRequired = true
        // With initRequired set, an uninitialised getReporter throws instead of returning null.
        val failure = runCatching { ReportFacade.getReporter() }.exceptionOrNull()
        assertTrue(failure is RuntimeException)

        // the start's wiring: init, the SDK reporter behind the broadcaster, a log for the events
        val logged = mutableListOf<String>()
        AppLogEventReporter.reporter = object : Logger {
            override fun log(tag: String, msg: String) {
                logged.add(msg)
            }
        }
        ReportBroadcaster.reporters.add(AppLogEventReporter)
        ReportFacade.isInit = true

        ReportFacade.getReporter()!!.reportParams("click_gallery", mapOf("enter_from" to "main", "x" to ""))

        // The first logged message doubles as the failure text, so a mismatch shows what was
        // actually logged.
        assertTrue(logged[0], logged[0].contains("eventId:click_gallery") && logged[0].contains("\"enter_from\":\"main\""))
        assertTrue(ShadowLog.getLogsForTag("AppLog").any {
            it.msg.contains("v3 event click_gallery") && it.msg.contains("enter_from")
        })
    }

    @Test
    fun deviceInfoReachesWaitingListenerWhenTheSdkAnnouncesIt() {
        val app = RuntimeEnvironment.getApplication()
        ReportFacade.deviceInfo = DeviceInfoStore(app)
        val delivered = mutableListOf<DeviceInfo>()

        ReportFacade.whenDeviceReady(app, object : DeviceReadyCallback {
            override fun onDeviceReady(deviceInfo: DeviceInfo) {
                delivered.add(deviceInfo)
            }
        })
        // no ids from the SDK yet: the listener waits
        assertTrue(delivered.isEmpty())
        // Before any ids arrive, the server device id reads as an empty string, not null.
        assertEquals("", ReportFacade.getDeviceInfo().getServerDeviceId())

        app.sendBroadcast(Intent("com.lemon.workspace.apploginfo"))
        // The receiver runs on the main looper, so the broadcast is handled only once the looper
        // is idled; the callback then gets the very instance held in ReportFacade.deviceInfo.
        shadowOf(app.mainLooper).idle()

        assertEquals(1, delivered.size)
        assertSame(ReportFacade.deviceInfo, delivered[0])
    }
}
