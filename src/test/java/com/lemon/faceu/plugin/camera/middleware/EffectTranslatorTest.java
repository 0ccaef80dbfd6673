/*
 * Tests how EffectTranslator turns a stored effect package into GL filters and reports its state.
 * storedEffect writes a package folder, saves its EffectInfo through EffectStgManager and reads it
 * back. translator() builds a translator whose listener records UI changes and level changes. The
 * tests apply a parsable shader package, an unparsable one, and a built-in effect chosen by id,
 * then check the filter in slot 3 of the resulting RenderIdFilterGroup. The last test traces which
 * preference key a saved strength goes to.
 */
package com.lemon.faceu.plugin.camera.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.deform.DeformFilter;
import com.lemon.faceu.openglfilter.gpuimage.filter.RenderIdFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.tabler.LipsFilter;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectItem;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase;
import com.sollanor.fuport.core.launch.init.FilterInit;
import com.sollanor.fuport.common.effectstg.EffectStgManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The camera plugin turns an applied effect package into GL filters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectTranslatorTest {

    private EffectStgManager storage;
    /**
     * Filled by the translator's listener in call order; levels are kept as key=level strings.
     */
    private final List<EffectTranslator.UiChangeInfo> uiInfos = new ArrayList<>();
    private final List<String> levels = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // the start sets up the filter library and its bitmap cache
        new FilterInit().init(app);
        // The Room database and manager singletons are cleared through their private instance
        // fields. Each test then opens storage for its own application rather than reusing one
        // left by an earlier test.
        for (Class<?> type : new Class<?>[]{EffectRoomDatabase.class, EffectStgManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Taken only after both fields are cleared, so this is a new manager.
        storage = EffectStgManager.getInstance();
    }

    /**
     * Unless params is null, writes params.txt and a minimal glsl shader into effect<id> under the
     * files dir. It then saves the info and returns the stored copy, so callers work with what
     * storage holds.
     */
    private EffectInfo storedEffect(long id, String params) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "effect" + id);
        dir.mkdirs();
        if (params != null) {
            Files.write(new File(dir, "params.txt").toPath(), params.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(dir, "glsl").toPath(), "void main() {}".getBytes(StandardCharsets.UTF_8));
        }
        EffectInfo info = new EffectInfo();
        info.setEffectId(id);
        // Status 3 is saved as given; the parse-failure test expects it to come back as 0.
        info.setDownloadStatus(3);
        info.setUnzipUrl(dir.getAbsolutePath());
        assertTrue(storage.saveEffect(info));
        return storage.getEffect(id);
    }

    private EffectTranslator translator() {
        EffectTranslator translator = new EffectTranslator(null);
        // Collects callbacks into the test's lists; the tests idle the main looper before reading
        // uiInfos, because the UI change is delivered there.
        translator.setEffectTranslatorStatusListener(new EffectTranslator.StatusListener() {
            @Override
            public void onUiInfoChanged(EffectTranslator.UiChangeInfo info) {
                uiInfos.add(info);
            }

            @Override
            public void onFilterLevelChanged(int level, String key) {
                levels.add(key + "=" + level);
            }
        });
        return translator;
    }

    @Test
    public void anAppliedShaderEffectLandsInTheEffectSlotOfANewGroup() throws Exception {
        EffectInfo effect = storedEffect(501L, "{\"params\": [0.5, 2], \"reslist\": [\"heart.png\"],"
                + " \"tips\": \"Open your mouth\", \"soundPlayMode\": 0}");
        EffectTranslator translator = translator();
        translator.setCurrentEffectId(501L, false, effect);

        // Builds a new group whose only filled slot is 3, holding the effect's filter.
        translator.applyEffect(1, effect.getUnzipPath());

        RenderIdFilterGroup group = (RenderIdFilterGroup) translator.getCurrentFilter();
        // filters is keyed by slot: a size of 1 together with a hit at key 3 means no other slot
        // is filled.
        assertEquals(1, group.filters.size());
        assertTrue(group.filters.get(3) instanceof DeformFilter);
        assertTrue(group.filters.get(3).isInitialized());
        assertTrue(translator.getIsFilterNeedDraw());
        shadowOf(Looper.getMainLooper()).idle();
        // The package's tips text becomes the hint, and this package allows one face.
        assertEquals("Open your mouth", uiInfos.get(0).hint);
        assertEquals(1, uiInfos.get(0).maxFaceCount);

        // another effect's path does not tear this one down; its own does
        translator.unApplyEffect("/elsewhere");
        assertTrue(translator.getIsFilterNeedDraw());
        translator.unApplyEffect(effect.getUnzipPath());
        assertFalse(translator.getIsFilterNeedDraw());
        // Unapplying with the effect's own path also releases the group's GL state, not only the
        // draw flag.
        assertFalse(group.isInitialized());
    }

    @Test
    public void aPackageThatDoesNotParseIsMarkedNotDownloadedAndDrawsNothing() throws Exception {
        // The same kind of params file as before but with no reslist key, which is enough to make
        // parsing fail.
        EffectInfo effect = storedEffect(502L, "{\"params\": [0.5], \"tips\": \"no reslist\"}");
        EffectTranslator translator = translator();
        translator.setCurrentEffectId(502L, false, effect);

        translator.applyEffect(1, effect.getUnzipPath());

        GPUImageFilter slot = ((RenderIdFilterGroup) translator.getCurrentFilter()).filters.get(3);
        // Comparing getClass with assertSame demands the plain base filter, not any subclass of
        // it.
        assertSame(GPUImageFilter.class, slot.getClass());
        assertFalse(translator.getIsFilterNeedDraw());
        // The failure is written back to storage as status 0, an empty unzip path and type 0, so
        // the package counts as not downloaded.
        EffectInfo stored = storage.getEffect(502L);
        assertEquals(0, stored.getDownloadStatus());
        assertEquals("", stored.getUnzipPath());
        assertEquals(0, stored.getEffectType());
    }

    @Test
    public void aBuiltInEffectWithoutAParamsFileIsPickedByItsId() throws Exception {
        // A null params writes no files, so only the id 170014 can decide which filter is used.
        EffectInfo lips = storedEffect(170014L, null);
        EffectTranslator translator = translator();
        translator.setCurrentEffectId(170014L, false, lips);

        // Applied with 7 rather than 1; the filter still goes into slot 3.
        translator.applyEffect(7, lips.getUnzipPath());

        assertTrue(((RenderIdFilterGroup) translator.getCurrentFilter()).filters.get(3) instanceof LipsFilter);
        shadowOf(Looper.getMainLooper()).idle();
        // This built-in lips effect allows five faces.
        assertEquals(5, uiInfos.get(0).maxFaceCount);
    }

    @Test
    public void aSavedLevelGoesToTheKeyOfTheFilterEntryPicked() {
        // Static flag, set before the translator is built.
        GlobalConfig.primaryMode = true;
        EffectTranslator translator = translator();
        EffectItem makeup = new EffectItem();
        makeup.type = 5;
        makeup.effectID = 900;
        makeup.filterLevel = 101;
        // The first reported level, Internal_Filter_Makeup=100, arrives before any save, even
        // though filterLevel is 101.
        translator.updateFilterLevelKey(makeup, false);
        FilterStrengthManager strengths = FilterStrengthManager.getInstance();

        // The makeup entry of effect 900 stores its strength under 900filter_makeup, and the
        // listener hears Internal_Filter_Makeup=40.
        strengths.saveStrength(40);
        assertEquals(40, strengths.mSharedPreferences.getInt("900filter_makeup", -1));

        // the plain filter entry of the same filter
        EffectItem plain = new EffectItem();
        plain.type = 5;
        plain.effectID = 900;
        plain.filterLevel = 5;
        // Points saving at the plain entry without reporting a level of its own, since the list
        // ends with exactly three entries.
        translator.updateSubLevelKey(plain);
        strengths.saveStrength(70);
        // The plain entry stores under the bare id 900 and reports Internal_Filter=70.
        assertEquals(70, strengths.mSharedPreferences.getInt("900", -1));
        assertEquals(Arrays.asList("Internal_Filter_Makeup=100", "Internal_Filter_Makeup=40", "Internal_Filter=70"), levels);
    }
}
