/*
 * Checks that EffectParamsParser.applyEffectParams reads an unpacked effect's params.txt into the
 * EffectStgManager store. A present file sets the effect's flags and creates its play-guide
 * record. A missing folder leaves the defaults and creates no guide. Each test gets new
 * singletons, so setUp clears them before the store is fetched.
 */
package com.sollanor.fuport.effect.panel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectParamsParserTest {

    private EffectStgManager store;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Set before getInstance below, so the new singletons are built after the application
        // context is in place.
        FuCore.mContext = context;
        // both singletons outlive one test's files
        for (Class<?> c : new Class<?>[]{EffectRoomDatabase.class, EffectStgManager.class}) {
            // Reflection sets each class's static instance field to null, so the next getInstance
            // builds a new object. Without this, effects and guides stored by an earlier test
            // would still be visible in this one.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        store = EffectStgManager.getInstance();
    }

    @Test
    public void unpackedEffectParamsGoIntoTheEffectAndItsPlayGuide() throws Exception {
        File dir = new File(context.getFilesDir(), "effect/42_1");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "params.txt"))) {
            // The JSON has no key for play guidance, yet the asserts below expect it at 1, so the
            // guide fields alone are what turn guidance on.
            w.write("{\"isGame\":1,\"filterable\":0,\"guideMaterial\":\"guide.png\",\"guideBtnTitle\":\"Play\"}");
        }

        EffectParamsParser.applyEffectParams(store, 42L, dir.getPath());

        EffectInfo info = store.getEffect(42L);
        assertEquals(1, info.getIsGame());
        assertEquals(0, info.getIsFilterable());
        assertEquals(1, info.getIsNeedShowPlayGuidance());
        EffectPlayGuideInfo guide = store.getPlayGuide(42L);
        assertEquals("Play", guide.getBtnTitle());
        assertEquals("guide.png", guide.getMaterialFile());
    }

    @Test
    public void effectWithoutParamsGetsDefaultsAndNoGuide() throws Exception {
        // The folder "missing" is never created, so there is no params.txt to read.
        EffectParamsParser.applyEffectParams(store, 7L, new File(context.getFilesDir(), "missing").getPath());

        EffectInfo info = store.getEffect(7L);
        // An unset filterable flag reads -1, not the 0 that the other test writes explicitly.
        assertEquals(-1, info.getIsFilterable());
        assertEquals(0, info.getIsNeedShowPlayGuidance());
        assertNull(store.getPlayGuide(7L));
    }
}
