package com.sollanor.fuport.gallery

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GalleryActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // the JVM host has no native library folder, which SoLoader reads at Fresco's start
        app.applicationInfo.nativeLibraryDir = app.cacheDir.absolutePath
        Fresco.initialize(app)
    }

    // Robolectric's media store makes the file path from the folder and name (and stamps the
    // time itself); the file is written there, 60 KB, above the gallery's 50 KB floor.
    private fun addImage(dir: String, name: String): String {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "$dir/")
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        values.put(MediaStore.MediaColumns.SIZE, 60 * 1024)
        values.put(MediaStore.MediaColumns.WIDTH, 100)
        values.put(MediaStore.MediaColumns.HEIGHT, 100)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        File(path).run { parentFile!!.mkdirs(); writeBytes(ByteArray(60 * 1024)) }
        return path
    }

    private fun open(config: GalleryConfig): Activity {
        GalleryLauncher.launch(app, config)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<ListView>(R.id.lv_folder)?.adapter?.count ?: 0 > 0 }
        return activity
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun listsFoldersSwitchesAndHandsBackThePick() {
        val camera = addImage("DCIM/Camera", "a.jpg")
        addImage("Pictures", "b.jpg")
        var picked: MediaData? = null
        var cancelled = false
        // Robolectric's media store answers the video table with every row, so only the image
        // kinds (mask 7) are asked for here.
        val config = GalleryConfig.Builder().setCallback(object : MediaActionCallback {
            override fun confirmDelete(activity: Activity, media: MediaData, callback: (Boolean) -> Unit) {
                picked = media
                callback(true)
            }
            override fun onCancel() { cancelled = true }
        }).mediaTypes(7).config
        val activity = open(config)

        val folders = activity.findViewById<ListView>(R.id.lv_folder)
        val rows = (0 until folders.adapter.count).map { folders.adapter.getItem(it) }
        assertEquals("Photos and videos (2)", rows[0])
        assertEquals(listOf("Camera (1)", "Pictures (1)"), rows.drop(1).sortedBy { it.toString() })

        val cameraRow = rows.indexOf("Camera (1)")
        folders.performItemClick(null, cameraRow, cameraRow.toLong())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the page switch animates
        assertEquals("Camera", activity.findViewById<TextView>(R.id.tv_header_title).text.toString())
        val grid = activity.findViewById<RecyclerView>(R.id.rv_grid)
        assertEquals(1, grid.adapter!!.itemCount)

        activity.window.decorView.run { measure(0, 0); layout(0, 0, 1080, 1920) }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(camera, picked!!.path)
        assertTrue(activity.isFinishing)
        assertTrue(cancelled)
    }
}
