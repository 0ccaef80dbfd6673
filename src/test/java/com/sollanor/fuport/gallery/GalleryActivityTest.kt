/*
 * Robolectric tests for the media gallery. addImage puts a row into Robolectric's media store and
 * writes a matching file. Each case then either starts the gallery through GalleryLauncher and the
 * intent it fires, or calls MediaLoader directly. It checks the folder list, the item grid, select
 * mode and the preview. Folder data may not be ready right after a call, so waitFor polls a
 * condition while draining the main looper. layOut gives the window a fixed size so the
 * RecyclerView binds holders that can be clicked. tearDown clears FilterHolder.searchFilter, which
 * foldersKeepTheRulesOfTheList sets and which would otherwise reach later cases.
 */
package com.sollanor.fuport.gallery

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.os.Looper
import android.net.Uri
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.sollanor.fuport.gallery.scrollscale.ScrollScaleViewPager
import com.sollanor.fuport.setting.SettingPresenter
import com.sollanor.fuport.setting.general.contract.ISettingPresenter
import com.sollanor.fuport.setting.general.contract.ISettingView
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GalleryActivityTest {
    /**
     * The application of the current case: its content resolver holds the media rows, and its
     * cache directory is given to SoLoader as the native library folder.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // the JVM host has no native library folder, which SoLoader reads at Fresco's start
        app.applicationInfo.nativeLibraryDir = app.cacheDir.absolutePath
        Fresco.initialize(app)
    }

    @After
    fun tearDown() {
        // searchFilter is a shared holder that outlives a case, and a filter left set adds the
        // app's own files as folder 1 to every later list.
        FilterHolder.searchFilter = null
    }

    /**
     * Calls MediaLoader with a bare activity and the given media type, then returns the FolderData
     * handed to its callback once waitFor sees it set; the callback's first argument is not used.
     */
    private fun loadFolders(mediaType: Int): FolderData {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var folders: FolderData? = null
        MediaLoader.loadImagesPaged(activity, mediaType) { _, data -> folders = data }
        waitFor { folders != null }
        // Not null here, because waitFor returns only after the callback has set it and otherwise
        // fails the case with "timed out".
        return folders!!
    }

    // Robolectric's media store makes the file path from the folder and name (and stamps the
    // time itself); the file is written there, 60 KB, above the gallery's 50 KB floor.
    private fun addImage(dir: String, name: String, size: Int = 60 * 1024, write: Boolean = true,
                         table: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mime: String = "image/jpeg"): String {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "$dir/")
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        values.put(MediaStore.MediaColumns.SIZE, size)
        values.put(MediaStore.MediaColumns.WIDTH, 100)
        values.put(MediaStore.MediaColumns.HEIGHT, 100)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime)
        // Only video rows get a duration, here 3000 ms, which videosAreListedWithTheirDuration
        // reads back from the loaded item.
        if (mime.startsWith("video")) values.put(MediaStore.MediaColumns.DURATION, 3000)
        // insert returns the new row's URI; the !! fails the case at once if the media store
        // refuses the row.
        val uri = app.contentResolver.insert(table, values)!!
        // The path is read back from the DATA column rather than built here. For example,
        // "DCIM/Camera" with "a.jpg" gives a path ending in DCIM/Camera/a.jpg.
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        // With write false the row keeps its path but no file exists there, which is how a row
        // whose file is gone is made. When a file is written, its length equals the SIZE put in
        // the row.
        if (write) File(path).run { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }
        return path
    }

    /**
     * Starts the gallery the way the app does. GalleryLauncher.launch fires an intent on the
     * application, which Robolectric records instead of starting. That intent builds
     * GalleryActivity, and the call returns once the folder list has a row.
     */
    private fun open(config: GalleryConfig): Activity {
        GalleryLauncher.launch(app, config)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        // Even an empty gallery lists the all-items row, so any count above zero means loading has
        // finished.
        waitFor { activity.findViewById<ListView>(R.id.lv_folder)?.adapter?.count ?: 0 > 0 }
        return activity
    }

    /**
     * Measures and lays out the whole window at exactly 1080 by 1920. Without such a pass the
     * RecyclerView has no size and binds no holders, so findViewHolderForAdapterPosition would
     * return null.
     */
    private fun layOut(activity: Activity) {
        val spec = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        activity.window.decorView.run { measure(spec(1080), spec(1920)); layout(0, 0, 1080, 1920) }
    }

    // opens the grid of folder 0 (every item) and lays it out
    private fun openAllItems(activity: Activity): RecyclerView {
        // A click on row 0 switches to the grid page; the one-second idle lets that switch's
        // animation finish before layout.
        activity.findViewById<ListView>(R.id.lv_folder).performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        layOut(activity)
        return activity.findViewById(R.id.rv_grid)
    }

    /**
     * Polls for up to 20 seconds of wall time. Between checks it drains the main looper so posted
     * callbacks run, and the short sleep gives other threads time to work.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun listsFoldersSwitchesAndHandsBackThePick() {
        // The returned path is what the picked MediaData must carry at the end of the case.
        val camera = addImage("DCIM/Camera", "a.jpg")
        addImage("Pictures", "b.jpg")
        var picked: MediaData? = null
        var cancelled = false
        // Robolectric's media store answers the video table with every row, so only the image
        // kinds (mask 7) are asked for here.
        val config = GalleryConfig.Builder().setCallback(object : MediaActionCallback {
            // The pick passes through this hook. The item is kept for the path check, and
            // answering true lets the gallery go on and finish.
            override fun confirmDelete(activity: Activity, media: MediaData, callback: (Boolean) -> Unit) {
                picked = media
                callback(true)
            }
            // Expected to be called as the activity finishes, even though an item was picked.
            override fun onCancel() { cancelled = true }
        }).mediaTypes(7).config
        val activity = open(config)

        val folders = activity.findViewById<ListView>(R.id.lv_folder)
        // The adapter's items are the row labels: row 0 is the all-items folder, and the rest
        // follow in an order the case does not rely on, hence the sort.
        val rows = (0 until folders.adapter.count).map { folders.adapter.getItem(it) }
        assertEquals("Photos and videos (2)", rows[0])
        assertEquals(listOf("Camera (1)", "Pictures (1)"), rows.drop(1).sortedBy { it.toString() })

        // Looked up by label, since the folders after row 0 have no fixed order.
        val cameraRow = rows.indexOf("Camera (1)")
        folders.performItemClick(null, cameraRow, cameraRow.toLong())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the page switch animates
        // The header shows the folder's name without the count that the list row carries.
        assertEquals("Camera", activity.findViewById<TextView>(R.id.tv_header_title).text.toString())
        val grid = activity.findViewById<RecyclerView>(R.id.rv_grid)
        assertEquals(1, grid.adapter!!.itemCount)

        layOut(activity)
        // Outside select mode a click picks the item, which goes to confirmDelete and then closes
        // the activity.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(camera, picked!!.path)
        assertTrue(activity.isFinishing)
        assertTrue(cancelled)
    }

    @Test
    fun emptyGalleryShowsItsEmptyState() {
        // With no rows in the media store, only the all-items row exists, with count 0, and the
        // empty-state view is shown.
        val activity = open(GalleryConfig.Builder().config)
        val folders = activity.findViewById<ListView>(R.id.lv_folder)
        assertEquals(1, folders.adapter.count)
        assertEquals("Photos and videos (0)", folders.adapter.getItem(0))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_folder_empty).visibility)
    }

    @Test
    fun picksSeveralAndHandsThemBack() {
        val a = addImage("DCIM/Camera", "a.jpg")
        val b = addImage("DCIM/Camera", "b.jpg")
        var handed: Pair<Int, List<String?>>? = null
        val config = GalleryConfig.Builder().config
        // The filter is handed a request code and the chosen items; the case keeps the code and
        // the items' paths.
        config.filter = PermissionRequester { _, code, items, _ -> handed = code to items.map { it.path } }
        // The returned value is not used, so the type 7 is set on config itself.
        GalleryConfig.Options(config).mediaTypes(7)
        val activity = open(config)
        val grid = openAllItems(activity)
        val selectHeader = activity.findViewById<View>(R.id.select_header_layout)

        // a long press starts selecting; Back leaves select mode and keeps the gallery open
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        assertEquals(View.VISIBLE, selectHeader.visibility)
        // onKeyDown returns true when the gallery consumes Back to leave select mode rather than
        // close.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(View.GONE, selectHeader.visibility)
        assertFalse(activity.isFinishing)

        // Laid out again before each look-up so the holders match the grid's current state.
        layOut(activity)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        layOut(activity)
        // In select mode a plain click adds the second item to the selection instead of picking
        // it.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("2 photos, 0 videos", activity.findViewById<TextView>(R.id.select_header_count).text.toString())
        // Share passes both selected items to the filter with request code 1.
        activity.findViewById<View>(R.id.select_bottom_share).performClick()
        assertEquals(1, handed!!.first)
        assertEquals(setOf(a, b), handed!!.second.toSet())
    }

    @Test
    fun doubleTapZoomsThePreview() {
        addImage("DCIM/Camera", "a.jpg")
        val config = GalleryConfig.Builder().config
        config.filter = PermissionRequester { _, _, _, _ -> }
        GalleryConfig.Options(config).mediaTypes(7)
        val activity = open(config)
        // A click outside select mode on a grid item opens the preview pager on that item.
        openAllItems(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        layOut(activity)
        val pager = activity.findViewById<ScrollScaleViewPager>(R.id.vp_preview)
        val image = pager.currentView
        // Drawing the window once runs the preview image's draw code, after which its base scale
        // reads 1.
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        assertEquals(1f, image.baseScale)

        // Events at t, t+10, t+100 and t+110 make two short taps at the same point (500, 900),
        // which the pager reads as a double tap.
        val t = SystemClock.uptimeMillis()
        for ((time, action) in listOf(t to MotionEvent.ACTION_DOWN, t + 10 to MotionEvent.ACTION_UP,
                t + 100 to MotionEvent.ACTION_DOWN, t + 110 to MotionEvent.ACTION_UP)) {
            pager.onTouchEvent(MotionEvent.obtain(t, time, action, 500f, 900f, 0))
        }
        // The zoom animates. After a second it has settled at twice the base scale, so the drawn
        // rectangle is twice the initial width, within 2 pixels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2f, image.baseScale)
        assertEquals(2.0 * image.initRect.width(), image.dstRect.width().toDouble(), 2.0)
    }

    // Files at or under 50 KB and rows whose file is gone are left out; with a name filter set, the
    // app's own files also make up folder 1.
    @Test
    fun foldersKeepTheRulesOfTheList() {
        // Files whose names start with faceu_ count as the app's own.
        FilterHolder.searchFilter = { it.startsWith("faceu_") }
        val own = addImage("Pictures", "faceu_1.jpg")
        val camera = addImage("DCIM/Camera", "a.jpg")
        // 10 KB is at or under the 50 KB floor, so this row is left out.
        addImage("DCIM/Camera", "tiny.jpg", size = 10 * 1024)
        // The row exists but its file does not, so it is left out too.
        addImage("DCIM/Camera", "gone.jpg", write = false)
        val folders = loadFolders(7)
        // Folder 0 is the all-items folder and folder 1 holds the app's own files; the folders
        // after them have no fixed order, hence the sort.
        assertEquals(listOf("Photos and videos", "Sweetface"), folders.folderNames.take(2))
        assertEquals(listOf("Camera", "Pictures"), folders.folderNames.drop(2).sorted())
        val byName = folders.folderNames.zip(folders.folderItems.map { l -> l.map { it.path } }).toMap()
        // All items holds only the two kept files; the own file, being in Pictures, also makes
        // that folder appear.
        assertEquals(setOf(own, camera), byName["Photos and videos"]!!.toSet())
        assertEquals(listOf(own), byName["Sweetface"])
        assertEquals(listOf(camera), byName["Camera"])
    }

    // Before any pick both indexes are -1, which reads as no folder and no item.
    @Test
    fun modelWithoutPickGivesNoFolderAndNoItem() {
        val model = GalleryModel()
        model.folderData = FolderData().apply {
            folderNames.add("Camera")
            folderItems.add(mutableListOf(MediaData(0, "a.jpg", 0L, 0L, 0, 0)))
        }
        assertEquals("", model.getCurrentFolderName())
        assertTrue(model.getCurrentItems().isEmpty())
        // With a folder chosen but the item index still at -1, getCurrentItem gives an item whose
        // path is null rather than throwing.
        model.folderIndex = 0
        assertEquals(null, model.getCurrentItem().path)
    }

    @Test
    fun videosAreListedWithTheirDuration() {
        val video = addImage("Movies", "v.mp4", table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mime = "video/mp4")
        // With type 8 the loader returns the video row alone in folder 0, as type 1 with the 3000
        // ms duration that addImage stored.
        val item = loadFolders(8).folderItems[0].single()
        assertEquals(video, item.path)
        assertEquals(1, item.type)
        assertEquals(3000L, item.duration)
    }

    // The config comes through a static field, so an activity started without one (a restore
    // after the process died) closes at once.
    @Test
    fun galleryWithoutConfigCloses() {
        // Cleared so that no config left from another case in the same process is picked up.
        GalleryLauncher.pendingConfig = null
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
    }

    // The gallery opened from the settings page lays out its pictures in the grid.
    @Test
    fun settingsGalleryShowsItsPictures() {
        addImage("DCIM/Camera", "a.jpg")
        // The view is a do-nothing stub. openGallery fires the gallery intent on the application,
        // and the case then builds the activity from it as open does.
        SettingPresenter(object : ISettingView {
            override fun setPresenter(presenter: ISettingPresenter?) {}
            override fun showClearing(clearing: Boolean) {}
        }).openGallery(app)
        val activity = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { activity.findViewById<ListView>(R.id.lv_folder)?.adapter?.count ?: 0 > 0 }
        // A bound holder at position 0 shows the grid was filled and laid out.
        assertTrue(openAllItems(activity).findViewHolderForAdapterPosition(0) != null)
    }
}
