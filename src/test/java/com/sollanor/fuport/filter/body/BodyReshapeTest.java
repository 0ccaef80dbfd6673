/*
 * Checks body reshape levels: a camera manager stores them and hands them to the effect engine,
 * while a preview manager keeps its own. setUp clears the static level storage and builds a
 * body_reshape category with one filter, id 301. RecordingEngine keeps each name and value sent to
 * setPercentage, so the test can read what applyEffect passed on. The panel tests take the private
 * listener of BodyLayout's bar by reflection and call it directly, as a drag or release would.
 */
package com.sollanor.fuport.filter.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.lemon.pieffect.EffectEngineWrapper;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.uimodule.view.AdjustPercentBar;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Body reshape: levels kept for the camera, handed to the effect engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BodyReshapeTest {

    private FilterCategory category;

    @Before
    public void setUp() throws Exception {
        FuCore.init(RuntimeEnvironment.getApplication());
        // Done before each test, so the first manager of the test builds the storage anew.
        resetStorage();
        FilterInfo body = new FilterInfo();
        body.setResourceId(301L);
        body.setCategory("body_reshape");
        category = new FilterCategory();
        category.setCategory("body_reshape");
        category.setFilterInfoList(Collections.singletonList(body));
    }

    /** The level storage is shared by all managers; a new one reads the database again. */
    private static void resetStorage() throws Exception {
        Field storage = BodyEffectManager.class.getDeclaredField("effectService");
        storage.setAccessible(true);
        storage.set(null, null);
    }

    /** Records what the engine is told. */
    static final class RecordingEngine extends EffectEngineWrapper {
        /**
         * Keyed by name, so a name sent twice keeps only its last value.
         */
        final Map<String, Float> percentages = new HashMap<>();

        @Override
        public void setPercentage(String name, float value) {
            percentages.put(name, value);
        }
    }

    @Test
    public void cameraLevelsAreKeptAndReachTheEngine() throws Exception {
        BodyEffectManager camera = new BodyEffectManager(true, category);
        camera.levels.setThinWaistLevel(30);
        camera.levels.setBigHipLevel(10);
        // The levels are saved and the type set before the storage is reset, so the reopened
        // manager can only have them from the database.
        camera.saveLevels(camera.levels);
        camera.setType(4);

        resetStorage();
        BodyEffectManager reopened = new BodyEffectManager(true, category);
        assertEquals(30, reopened.levels.thinWaistLevel);
        assertEquals(10, reopened.levels.bigHipLevel);
        assertEquals(4, reopened.typeRecord.type);

        RecordingEngine engine = new RecordingEngine();
        // Levels become fractions of 100: waist 30 gives 0.30 and hip 10 plus 50 gives 0.60, among
        // nine values in all; the call with 7 below is expected to send none.
        reopened.applyEffect(engine, 21);
        assertEquals(0.30f, engine.percentages.get("Internal_Deform_SlimWaist"), 1e-6f);
        // the hip level is shifted by 50 before it reaches the engine
        assertEquals(0.60f, engine.percentages.get("Internal_Deform_UpliftHip"), 1e-6f);
        assertEquals(9, engine.percentages.size());

        RecordingEngine other = new RecordingEngine();
        reopened.applyEffect(other, 7);
        assertEquals(0, other.percentages.size());
    }

    @Test
    public void decoratePageStartsFromItsOwnLevels() throws Exception {
        BodyEffectManager camera = new BodyEffectManager(true, category);
        camera.levels.setThinLegLevel(40);
        camera.saveLevels(camera.levels);

        // The preview manager is built with false: it must not see the camera's 40, and its own 20
        // must not replace that 40 after a reset.
        BodyEffectManager preview = new BodyEffectManager(false, category);
        assertNotEquals(40, preview.levels.thinLegLevel);
        preview.levels.setThinLegLevel(20);
        preview.saveLevels(preview.levels);
        resetStorage();
        assertEquals(40, new BodyEffectManager(true, category).levels.thinLegLevel);
    }

    /** What the bar tells the body panel while it is dragged and when it is let go. */
    private static AdjustPercentBar.LevelChangeListener barListener(BodyLayout layout) throws Exception {
        // The listener is a private field of AdjustPercentBar, so it is read by reflection from
        // the layout's bar.
        Field listener = AdjustPercentBar.class.getDeclaredField("levelChangeListener");
        listener.setAccessible(true);
        return (AdjustPercentBar.LevelChangeListener) listener.get(layout.adjustPercentBar);
    }

    @Test
    public void aFirstDragOnTheWaistMarksTheWaist() throws Exception {
        BodyLayout layout = new BodyLayout(RuntimeEnvironment.getApplication());
        // Item index 4 is the waist; a first level change of 30 must set the waist mark to 1 in
        // the adjust record for the body-shape data's id.
        layout.currentItemIndex = 4;
        barListener(layout).onLevelChanged(30);
        long id = FilterDataCenter.getInstance().getBodyShapeData().mId;
        assertEquals(1, AdjustRecordConfig.getInstance().getOrCreate(id).thinWaist);
    }

    @Test
    public void aLevelLetGoOnTheHeadIsReportedForTheHead() throws Exception {
        new BodyEffectManager(true, category); // the level storage, which letting go saves to
        BodyLayout layout = new BodyLayout(RuntimeEnvironment.getApplication());
        layout.initAdapter();
        // Position 1 is the head item; releasing the bar at 30 must leave the small-head default
        // as the string "30".
        layout.adapter.mCurrentPosition = 1;
        barListener(layout).onLevelCommitted(30);
        assertEquals("30", BodyEffectManager.smallHeadDefault);
    }
}
