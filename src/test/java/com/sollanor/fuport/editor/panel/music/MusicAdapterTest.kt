/*
 * Checks how the music adapter turns a song selection into a download request and then into
 * listener events. A fake downloader registered with the shared holder records each url, target
 * path and progress listener, so a test can finish or fail a download by hand. A fake adapter
 * listener logs prepared, cancelled and failed events as strings. Each test builds an adapter with
 * two songs, selects one, drives the recorded callbacks, then runs the main looper so posted
 * results arrive before the log is compared.
 */
package com.sollanor.fuport.editor.panel.music

import android.app.Application
import android.os.Looper
import com.android.maya_faceu_android.record.music.MusicInfoEntity
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.online.MusicDownloadListenerHolder
import com.sollanor.fuport.online.DownloadProgressListener
import com.sollanor.fuport.online.MusicDownloadListener
import com.lm.components.utils.Md5Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicAdapterTest {
    /**
     * Every download request the adapter has made, in call order, so index 0 belongs to the first
     * selection.
     */
    private val requests = ArrayList<Triple<String?, String?, DownloadProgressListener>>()
    private val downloader = object : MusicDownloadListener {
        override fun onMusicSelected(url: String?, path: String?, listener: DownloadProgressListener) {
            requests.add(Triple(url, path, listener))
        }
    }
    private val events = ArrayList<String>()
    private val listener = object : MusicAdapter.MusicAdapterListener {
        override fun onItemClicked(position: Int) {}
        override fun onItemCancelled(position: Int, musicId: Long) { events.add("cancelled $position $musicId") }
        override fun onMusicPrepared(position: Int, filePath: String, title: String, author: String, id: Long) {
            events.add("prepared $position $filePath $title $author $id")
        }
        override fun onChangeAnimationEnd() {}
        override fun onLoadFailed() { events.add("failed") }
    }

    private fun adapter(): MusicAdapter {
        // The holder is a process-wide singleton, so the fake is set here and removed again in
        // tearDown to keep it out of other tests.
        MusicDownloadListenerHolder.getInstance().setListener(downloader)
        val adapter = MusicAdapter(RuntimeEnvironment.getApplication(), 100)
        adapter.listener = listener
        // The event built from this entry reads title Morning, author Ann, id 301, which is how
        // the expected strings below are spelled.
        adapter.musicList.add(MusicInfoEntity.Music("", "Ann", "", "", "Morning", "http://music/1.mp3", 301L, 0))
        adapter.musicList.add(MusicInfoEntity.Music("", "Bob", "", "", "Night", "http://music/2.mp3", 302L, 0))
        return adapter
    }

    @After
    fun tearDown() {
        MusicDownloadListenerHolder.getInstance().clearListener(downloader)
    }

    @Test
    fun choosingASongDownloadsItThroughThePagesDownloaderAndPreparesIt() {
        val adapter = adapter()
        adapter.selectMusic(0)

        // The expected target is the recommend audio dir plus the MD5 of the url, so one url
        // always maps to one file name.
        val path = Constants.RECOMMEND_AUDIO_DIR + "/" + Md5Utils.md5("http://music/1.mp3")
        assertEquals(1, requests.size)
        assertEquals("http://music/1.mp3", requests[0].first)
        assertEquals(path, requests[0].second)
        requests[0].third.onSuccess("http://music/1.mp3", path)
        // Results reach the adapter listener through the main looper; without idling it, events
        // would still be empty here.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("prepared 0 $path Morning Ann 301"), events)
    }

    @Test
    fun aFailedDownloadClearsTheSelectionAndALateResultIsDropped() {
        val adapter = adapter()
        adapter.selectMusic(0)
        adapter.selectMusic(1)
        // The first song's success arrives after the second selection replaced it, and the
        // expected log has no prepared entry, so that late result is dropped; the second song's
        // failure then logs "failed" before "cancelled 1 302", in that order.
        requests[0].third.onSuccess("http://music/1.mp3", "/late.mp3")
        requests[1].third.onFailed("http://music/2.mp3")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("failed", "cancelled 1 302"), events)
    }
}
