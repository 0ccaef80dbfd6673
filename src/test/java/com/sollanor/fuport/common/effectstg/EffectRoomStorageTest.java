/*
 * Exercises the Room-backed effect storage. EffectInfoStorage saves and reads EffectInfo rows and
 * notifies its listeners, EffectDao handles the dirty and offline rows, and an old schema-version
 * 24 database file is migrated. Before each test, setUp clears EffectRoomDatabase's static
 * instance by reflection, so getDatabase builds a new database against that test's files. The
 * storage and the DAO share that one database, so a row saved through one is visible through the
 * other.
 */
package com.sollanor.fuport.common.effectstg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sollanor.fuport.common.effectstg.room.dao.EffectDao;
import com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase;
import com.sollanor.fuport.common.effectstg.room.entity.DirtyEffectEntity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectRoomStorageTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the database singleton outlives one test's files
        Field instance = EffectRoomDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so it is set on a null target. Clearing it forces the next
        // getDatabase call to build the database afresh.
        instance.set(null, null);
    }

    /**
     * Builds an EffectInfo with only the three fields these tests look at; every other field keeps
     * EffectInfo's defaults.
     */
    private static EffectInfo effect(long id, String name, int useStatus) {
        EffectInfo info = new EffectInfo();
        info.setEffectId(id);
        info.setName(name);
        info.setUseStatus(useStatus);
        return info;
    }

    @Test
    public void savesEffectsAndReadsThemBackInRequestedOrder() {
        // This anonymous subclass overrides nothing, so every call below runs EffectInfoStorage's
        // own code.
        EffectInfoStorage storage = new EffectInfoStorage(context) { };
        // The listener keeps only the most recent change: changed[0] holds the change type and
        // changed[1] holds the effect id. The mask is ignored.
        final long[] changed = new long[2];
        storage.addListener((type, id, mask) -> { changed[0] = type; changed[1] = id; });

        assertTrue(storage.saveEffect(effect(7L, "cat ears", 1)));
        assertEquals(0L, changed[0]); // inserted
        assertTrue(storage.saveEffect(effect(9L, "rain", 1)));
        // Saving id 7 a second time replaces the first row instead of adding one, and the listener
        // reports it as type 2.
        assertTrue(storage.saveEffect(effect(7L, "cat ears 2", 1)));
        assertEquals(2L, changed[0]); // updated
        assertEquals(7L, changed[1]);

        assertEquals("cat ears 2", storage.getEffect(7L).getName());
        // An id that was never saved returns null rather than throwing.
        assertNull(storage.getEffect(8L));
        // getEffects returns rows in the order of the ids it is given, 9 then 7, not in the order
        // they were saved or by id.
        List<EffectInfo> both = storage.getEffects(Arrays.asList(9L, 7L));
        assertEquals(9L, both.get(0).getEffectId());
        assertEquals(7L, both.get(1).getEffectId());
    }

    @Test
    public void deletingDirtyOrUnusedRowsTouchesOnlyThoseRows() {
        EffectInfoStorage storage = new EffectInfoStorage(context) { };
        storage.saveEffect(effect(1L, "kept", 1));
        storage.saveEffect(effect(2L, "unused", 2));
        // This DAO comes from the same database the storage wrote to, so both saved effects are
        // visible through it.
        EffectDao dao = EffectRoomDatabase.getDatabase(context).effectDao();
        DirtyEffectEntity dirty = new DirtyEffectEntity();
        dirty.dirtyEffectId = 1L;
        dirty.unzipUrl = "/sdcard/effect/1";
        // The dirty row goes into its own table and carries effect 1's id; effect 1's own row is
        // not touched.
        dao.insertEffect(dirty);
        assertEquals(Arrays.asList("/sdcard/effect/1"), dao.getDirtyUnzipUrls());

        // Clearing the dirty rows leaves both effect rows in place, as the count of 2 shows.
        dao.deleteDirtyEffects();
        assertTrue(dao.getDirtyUnzipUrls().isEmpty());
        assertEquals(2, dao.getAllEffects().size());

        // Of the two rows, only the one saved with use status 2 counts as offline, and deleting
        // offline effects removes just that one.
        assertEquals(1, storage.getOfflineEffects().size());
        assertTrue(storage.deleteOfflineEffects());
        assertEquals(1, dao.getAllEffects().size());
        assertEquals("kept", dao.getAllEffects().get(0).getName());
    }

    @Test
    public void migratesAVersion24DatabaseAndKeepsItsRows() {
        // These are the effect table's columns at version 24; the migration must carry rows from
        // this shape into the current schema.
        String effectColumns = "`id` INTEGER, `name` TEXT, `unzip_url` TEXT, `use_status` INTEGER, `group_list` TEXT, `display_name` TEXT, `version` INTEGER, `type` INTEGER, `zip_url` TEXT, `md5` TEXT, `downloaded` INTEGER, `auto_update` INTEGER, `update_fail_time` INTEGER, `icon` TEXT, `click_icon` TEXT, `meta` TEXT, `auto_down` INTEGER, `use_time` INTEGER, `update_version` INTEGER, `online_time` INTEGER, `is_new` INTEGER, `download_time` INTEGER, `effect_type` INTEGER, `tag_type` INTEGER, `tag_link` TEXT, `tag_extra` TEXT, `panel_tips` TEXT, `volume_control` INTEGER, `is_mix` INTEGER, `is_touchable` INTEGER, `field_is_user_front_camera` INTEGER, `field_face_mode_icon` INTEGER, `field_is_game` INTEGER, `field_forbid_scene` TEXT, `is_filterable` INTEGER, `is_voice_change` INTEGER, `node_type` INTEGER, `recommend_ids` TEXT, `collection_time` INTEGER, `cyclic_count` INTEGER, `share_text` TEXT, `is_ar` INTEGER, `filter_subtitle` TEXT, `ratio_limited` INTEGER, `is_visible` INTEGER, `icon_type` INTEGER, `is_location_sticker` INTEGER, `is_need_show_play_guidance` INTEGER, `adjust_bar_config` TEXT, `business_sticker` INTEGER, `business_deeplink` TEXT, `business_resource_path` TEXT, `text_sticker` INTEGER, `default_text` TEXT, `text_limited` INTEGER, `isVoiceRecognition` TEXT, `business_schema` TEXT, `business_text` TEXT";
        // Plain SQLite opens the file name that getDatabase opens, so Room finds an existing
        // database instead of an empty path.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("effect_res_db"), null);
        old.execSQL("CREATE TABLE `effect_group` (`id` INTEGER, `name` TEXT, `display_name` TEXT, `icon_url` TEXT, `click_icon` TEXT, `group_items` TEXT, `filter_type` INTEGER, `filter_level` INTEGER, `icon_size` INTEGER, `group_insert_order` INTEGER, `default_checked_id` INTEGER, `trace_id` TEXT, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `effect` (" + effectColumns + ", PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `dirty_effect` (`id` INTEGER, `unzip_url` TEXT, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `effect_play_guide` (`id` INTEGER, `btn_title` TEXT, `btn_title_color` TEXT, `btn_bg_color` TEXT, `material_file` TEXT, `has_shown` INTEGER, `effect_version` INTEGER, `film_btn_film_color` TEXT, `film_btn_film_text` TEXT, PRIMARY KEY(`id`))");
        // Only four columns are set, and recommend_ids is stored as the text '[3,4]'.
        old.execSQL("INSERT INTO effect (id, name, use_status, recommend_ids) VALUES (5, 'old one', 1, '[3,4]')");
        // Stamping user version 24 makes Room treat the file as an old database to migrate on its
        // first open, not as a fresh one to create.
        old.setVersion(24);
        old.close();

        // This first getDatabase call opens the old file and migrates it before the query runs.
        EffectInfo migrated = EffectRoomDatabase.getDatabase(context).effectDao().getEffectById(5L);
        assertEquals("old one", migrated.getName());
        // The stored text '[3,4]' must come back from the migrated row as the list 3, 4.
        assertEquals(Arrays.asList(3L, 4L), migrated.getRecommendIds());
    }
}
