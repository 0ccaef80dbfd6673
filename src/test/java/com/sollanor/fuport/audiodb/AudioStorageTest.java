/*
 * Exercises AudioStorage, the store of downloaded songs. Saves are keyed by song id, and observers
 * hear inserts but not updates. Listing leaves out songs whose local file no longer exists.
 */
package com.sollanor.fuport.audiodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sollanor.fuport.common.appstate.FuCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The online music library keeps downloaded songs here.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioStorageTest {

    /**
     * Only id, name and local path vary between songs; the url is derived from the id, so id 7
     * gives song7.mp3.
     */
    static SongInfo song(int id, String name, String path) {
        SongInfo info = new SongInfo();
        info.setId(id);
        info.setName(name);
        info.setTypeName("Jazz");
        info.setUrl("song" + id + ".mp3");
        info.setPath(path);
        return info;
    }

    @Test
    public void savedSongsListByNameAndSongsWhoseFileIsGoneAreDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        AudioStorage storage = new AudioStorage();
        List<Long> inserted = new ArrayList<>();
        // The observer records each reported id in order; the lambda's third argument is not
        // needed here.
        storage.registerObserver((type, id, unused) -> inserted.add(id));

        File kept = File.createTempFile("kept", ".mp3", app.getCacheDir());
        storage.saveAudio(song(7, "b", kept.getPath()));
        storage.saveAudio(song(7, "a", kept.getPath()));
        // Song 9's path names a file that was never created, so it is the one that listing must
        // leave out.
        storage.saveAudio(song(9, "c", new File(app.getCacheDir(), "gone.mp3").getPath()));

        // the second save of 7 is an update, which observers of inserts don't hear
        assertEquals(List.of(7L, 9L), inserted);
        List<SongInfo> all = storage.getAllAudio();
        assertEquals(1, all.size());
        // The one remaining song, 7, carries the name from its later save, a, so the update
        // replaced b rather than adding a row.
        assertEquals("a", all.get(0).name);
        // Song 9 is also gone when looked up by id, so it is dropped from storage and not only
        // filtered out of the list.
        assertNull(storage.getAudioById(9));
    }
}
