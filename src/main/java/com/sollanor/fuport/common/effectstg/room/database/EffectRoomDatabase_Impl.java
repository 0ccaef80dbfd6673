/*
 * Implements the abstract effect database on Room by defining and checking the SQLite schema of
 * four tables (effect_group, effect, dirty_effect and effect_play_guide) and by handing out the
 * two DAO objects that query it. RoomDatabase calls createOpenHelper during setup. It wraps a
 * RoomOpenHelper whose delegate creates, drops or validates the tables, and on open it stores the
 * connection and starts the invalidation tracker. effectDao and playGuideDao each build one DAO
 * lazily, share it across threads and pass this database to it. clearAllTables empties all four
 * tables in one transaction, then checkpoints and compacts the file.
 */
package com.sollanor.fuport.common.effectstg.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sollanor.fuport.common.effectstg.room.dao.EffectDao;
import com.sollanor.fuport.common.effectstg.room.dao.EffectDaoImpl;
import com.sollanor.fuport.common.effectstg.room.dao.PlayGuideDao;
import com.sollanor.fuport.common.effectstg.room.dao.PlayGuideDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class EffectRoomDatabase_Impl extends EffectRoomDatabase {
    /**
     * Volatile so that a thread taking the unlocked fast path in effectDao sees a fully built
     * instance. Without it, double-checked locking could expose a half-constructed DAO.
     */
    private volatile EffectDao effectDao;
    /**
     * Holds the single PlayGuideDao instance. It is volatile for the same double-checked locking
     * reason as effectDao.
     */
    private volatile PlayGuideDao playGuideDao;

    @Override // androidx.room.RoomDatabase
    public final InvalidationTracker createInvalidationTracker() {
        // These names are the four tables created in createAllTables. Writes to any of them can
        // then be reported to observers registered on the tracker; a table left off this list
        // would change silently.
        return new InvalidationTracker(this, "effect_group", "effect", "dirty_effect", "effect_play_guide");
    }

    @Override // com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase
    public final EffectDao effectDao() {
        EffectDao effectDao;
        // This fast path returns the cached DAO without taking the lock once it has been built.
        if (this.effectDao != null) {
            return this.effectDao;
        }
        synchronized (this) {
            // The second check runs under the lock, so two threads that both saw null on the fast
            // path still produce only one EffectDaoImpl.
            if (this.effectDao == null) {
                this.effectDao = new EffectDaoImpl(this);
            }
            // The field is copied to a local inside the lock so that the value returned is the one
            // read while synchronized.
            effectDao = this.effectDao;
        }
        return effectDao;
    }

    @Override // com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase
    public final PlayGuideDao playGuideDao() {
        PlayGuideDao playGuideDao;
        // This is the same lazy pattern as effectDao: an unlocked read first, then a locked
        // re-check that creates the PlayGuideDaoImpl at most once.
        if (this.playGuideDao != null) {
            return this.playGuideDao;
        }
        synchronized (this) {
            if (this.playGuideDao == null) {
                this.playGuideDao = new PlayGuideDaoImpl(this);
            }
            playGuideDao = this.playGuideDao;
        }
        return playGuideDao;
    }

    @Override // androidx.room.RoomDatabase
    public final void clearAllTables() {
        // Fails when called on the main thread unless the database was configured to allow
        // main-thread queries, because the deletes and VACUUM below can be slow.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // Runs the four DELETE statements in one transaction, so either every table is emptied
            // or, if one statement throws, all of them are rolled back.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `effect_group`");
            writableDatabase.execSQL("DELETE FROM `effect`");
            writableDatabase.execSQL("DELETE FROM `dirty_effect`");
            writableDatabase.execSQL("DELETE FROM `effect_play_guide`");
            // Without this mark, endTransaction in the finally block would roll the deletes back
            // instead of committing them.
            super.setTransactionSuccessful();
        } finally {
            // Closing the transaction in finally ensures it never stays open after an exception.
            // The checkpoint and the VACUUM check below run even when a DELETE failed.
            super.endTransaction();
            // A FULL checkpoint writes the write-ahead log back into the main database file. Only
            // that side effect is wanted, so the returned cursor is closed at once.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. When a caller still holds an outer
            // transaction, inTransaction stays true and the compaction is skipped.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfig) {
        // Builds the SQLite open helper from the configured factory using the database name and a
        // RoomOpenHelper callback. The delegate is constructed with version 26, which
        // RoomOpenHelper compares with the file's version to choose between creating and
        // migrating. The two strings passed after the delegate are the identity hash and a legacy
        // hash that RoomOpenHelper checks against room_master_table on open.
        return databaseConfig.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfig.context).name(databaseConfig.name).callback(new RoomOpenHelper(databaseConfig, new RoomOpenHelper.Delegate(26) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void createAllTables(SupportSQLiteDatabase _db) {
                // Every column is nullable and id is the single-column primary key. IF NOT EXISTS
                // makes a repeated call harmless on a file that already has the table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `effect_group` (`id` INTEGER, `name` TEXT, `display_name` TEXT, `icon_url` TEXT, `click_icon` TEXT, `group_items` TEXT, `filter_type` INTEGER, `filter_level` INTEGER, `icon_size` INTEGER, `group_insert_order` INTEGER, `default_checked_id` INTEGER, `trace_id` TEXT, PRIMARY KEY(`id`))");
                // This column list and its types must stay identical to the expected effect schema
                // in validateMigration. Any difference makes the check after a migration throw.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `effect` (`id` INTEGER, `name` TEXT, `unzip_url` TEXT, `use_status` INTEGER, `group_list` TEXT, `display_name` TEXT, `version` INTEGER, `type` INTEGER, `zip_url` TEXT, `md5` TEXT, `downloaded` INTEGER, `auto_update` INTEGER, `update_fail_time` INTEGER, `icon` TEXT, `click_icon` TEXT, `meta` TEXT, `auto_down` INTEGER, `use_time` INTEGER, `update_version` INTEGER, `online_time` INTEGER, `is_new` INTEGER, `download_time` INTEGER, `effect_type` INTEGER, `tag_type` INTEGER, `tag_link` TEXT, `tag_extra` TEXT, `panel_tips` TEXT, `volume_control` INTEGER, `is_mix` INTEGER, `is_touchable` INTEGER, `field_is_user_front_camera` INTEGER, `field_face_mode_icon` INTEGER, `field_is_game` INTEGER, `field_forbid_scene` TEXT, `is_filterable` INTEGER, `is_voice_change` INTEGER, `node_type` INTEGER, `recommend_ids` TEXT, `collection_time` INTEGER, `cyclic_count` INTEGER, `share_text` TEXT, `is_ar` INTEGER, `filter_subtitle` TEXT, `ratio_limited` INTEGER, `is_visible` INTEGER, `icon_type` INTEGER, `is_location_sticker` INTEGER, `is_need_show_play_guidance` INTEGER, `adjust_bar_config` TEXT, `business_sticker` INTEGER, `business_deeplink` TEXT, `business_resource_path` TEXT, `text_sticker` INTEGER, `default_text` TEXT, `text_limited` INTEGER, `isVoiceRecognition` TEXT, `business_schema` TEXT, `business_text` TEXT, `ad_monitor` TEXT, `biz_ad_monitor` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `dirty_effect` (`id` INTEGER, `unzip_url` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `effect_play_guide` (`id` INTEGER, `btn_title` TEXT, `btn_title_color` TEXT, `btn_bg_color` TEXT, `material_file` TEXT, `has_shown` INTEGER, `effect_version` INTEGER, `film_btn_film_color` TEXT, `film_btn_film_text` TEXT, PRIMARY KEY(`id`))");
                // room_master_table stores the schema identity hash so that later opens can detect
                // a file whose schema no longer matches this code.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This is the same string passed as the identity hash to RoomOpenHelper. INSERT OR
                // REPLACE on a fixed id keeps exactly one row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8cd717758bdbd19555e9d1182ddc288a\")");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the four entity tables are dropped here; room_master_table is left in
                // place.
                _db.execSQL("DROP TABLE IF EXISTS `effect_group`");
                _db.execSQL("DROP TABLE IF EXISTS `effect`");
                _db.execSQL("DROP TABLE IF EXISTS `dirty_effect`");
                _db.execSQL("DROP TABLE IF EXISTS `effect_play_guide`");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered. Otherwise each one is told
                // about creation in registration order.
                if (EffectRoomDatabase_Impl.this.mCallbacks != null) {
                    int size = EffectRoomDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        EffectRoomDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored first, so the invalidation tracker set up on the next
                // line and the user callbacks after it all work against the database that was just
                // opened.
                EffectRoomDatabase_Impl.this.mDatabase = _db;
                EffectRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (EffectRoomDatabase_Impl.this.mCallbacks != null) {
                    int size = EffectRoomDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        EffectRoomDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void validateMigration(SupportSQLiteDatabase _db) {
                // This map holds the expected effect_group schema. Each Column takes the name, the
                // type affinity, a not-null flag and a primary-key position. For example,
                // ("id","INTEGER",false,1) marks id as nullable and first in the key, while 0
                // marks a column outside the key.
                HashMap hashMap = new HashMap(12);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                hashMap.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                hashMap.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0));
                hashMap.put("click_icon", new TableInfo.Column("click_icon", "TEXT", false, 0));
                hashMap.put("group_items", new TableInfo.Column("group_items", "TEXT", false, 0));
                hashMap.put("filter_type", new TableInfo.Column("filter_type", "INTEGER", false, 0));
                hashMap.put("filter_level", new TableInfo.Column("filter_level", "INTEGER", false, 0));
                hashMap.put("icon_size", new TableInfo.Column("icon_size", "INTEGER", false, 0));
                hashMap.put("group_insert_order", new TableInfo.Column("group_insert_order", "INTEGER", false, 0));
                hashMap.put("default_checked_id", new TableInfo.Column("default_checked_id", "INTEGER", false, 0));
                hashMap.put("trace_id", new TableInfo.Column("trace_id", "TEXT", false, 0));
                // The two empty sets are the expected foreign keys and indices. A table that has
                // either one would fail the equality check below.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("effect_group", hashMap, hashSet, hashSet2);
                // Reads the table's actual columns, foreign keys and indices from the open
                // database so they can be compared with the expected description.
                TableInfo read = TableInfo.read(_db, "effect_group");
                // On a mismatch the migration left the table in the wrong shape. The exception
                // text prints both the expected and the found description so the differing column
                // can be spotted.
                if (!tableInfo.equals(read)) {
                    throw new IllegalStateException("Migration didn't properly handle effect_group(com.sollanor.fuport.common.effectstg.EffectGroupInfo).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                // The effect table is checked the same way against 60 expected columns, one for
                // each column in its CREATE statement.
                HashMap hashMap2 = new HashMap(60);
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                hashMap2.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                hashMap2.put("unzip_url", new TableInfo.Column("unzip_url", "TEXT", false, 0));
                hashMap2.put("use_status", new TableInfo.Column("use_status", "INTEGER", false, 0));
                hashMap2.put("group_list", new TableInfo.Column("group_list", "TEXT", false, 0));
                hashMap2.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                hashMap2.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
                hashMap2.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
                hashMap2.put("zip_url", new TableInfo.Column("zip_url", "TEXT", false, 0));
                hashMap2.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
                hashMap2.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", false, 0));
                hashMap2.put("auto_update", new TableInfo.Column("auto_update", "INTEGER", false, 0));
                hashMap2.put("update_fail_time", new TableInfo.Column("update_fail_time", "INTEGER", false, 0));
                hashMap2.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                hashMap2.put("click_icon", new TableInfo.Column("click_icon", "TEXT", false, 0));
                hashMap2.put("meta", new TableInfo.Column("meta", "TEXT", false, 0));
                hashMap2.put("auto_down", new TableInfo.Column("auto_down", "INTEGER", false, 0));
                hashMap2.put("use_time", new TableInfo.Column("use_time", "INTEGER", false, 0));
                hashMap2.put("update_version", new TableInfo.Column("update_version", "INTEGER", false, 0));
                hashMap2.put("online_time", new TableInfo.Column("online_time", "INTEGER", false, 0));
                hashMap2.put("is_new", new TableInfo.Column("is_new", "INTEGER", false, 0));
                hashMap2.put("download_time", new TableInfo.Column("download_time", "INTEGER", false, 0));
                hashMap2.put("effect_type", new TableInfo.Column("effect_type", "INTEGER", false, 0));
                hashMap2.put("tag_type", new TableInfo.Column("tag_type", "INTEGER", false, 0));
                hashMap2.put("tag_link", new TableInfo.Column("tag_link", "TEXT", false, 0));
                hashMap2.put("tag_extra", new TableInfo.Column("tag_extra", "TEXT", false, 0));
                hashMap2.put("panel_tips", new TableInfo.Column("panel_tips", "TEXT", false, 0));
                hashMap2.put("volume_control", new TableInfo.Column("volume_control", "INTEGER", false, 0));
                hashMap2.put("is_mix", new TableInfo.Column("is_mix", "INTEGER", false, 0));
                hashMap2.put("is_touchable", new TableInfo.Column("is_touchable", "INTEGER", false, 0));
                hashMap2.put("field_is_user_front_camera", new TableInfo.Column("field_is_user_front_camera", "INTEGER", false, 0));
                hashMap2.put("field_face_mode_icon", new TableInfo.Column("field_face_mode_icon", "INTEGER", false, 0));
                hashMap2.put("field_is_game", new TableInfo.Column("field_is_game", "INTEGER", false, 0));
                hashMap2.put("field_forbid_scene", new TableInfo.Column("field_forbid_scene", "TEXT", false, 0));
                hashMap2.put("is_filterable", new TableInfo.Column("is_filterable", "INTEGER", false, 0));
                hashMap2.put("is_voice_change", new TableInfo.Column("is_voice_change", "INTEGER", false, 0));
                hashMap2.put("node_type", new TableInfo.Column("node_type", "INTEGER", false, 0));
                hashMap2.put("recommend_ids", new TableInfo.Column("recommend_ids", "TEXT", false, 0));
                hashMap2.put("collection_time", new TableInfo.Column("collection_time", "INTEGER", false, 0));
                hashMap2.put("cyclic_count", new TableInfo.Column("cyclic_count", "INTEGER", false, 0));
                hashMap2.put("share_text", new TableInfo.Column("share_text", "TEXT", false, 0));
                hashMap2.put("is_ar", new TableInfo.Column("is_ar", "INTEGER", false, 0));
                hashMap2.put("filter_subtitle", new TableInfo.Column("filter_subtitle", "TEXT", false, 0));
                hashMap2.put("ratio_limited", new TableInfo.Column("ratio_limited", "INTEGER", false, 0));
                hashMap2.put("is_visible", new TableInfo.Column("is_visible", "INTEGER", false, 0));
                hashMap2.put("icon_type", new TableInfo.Column("icon_type", "INTEGER", false, 0));
                hashMap2.put("is_location_sticker", new TableInfo.Column("is_location_sticker", "INTEGER", false, 0));
                hashMap2.put("is_need_show_play_guidance", new TableInfo.Column("is_need_show_play_guidance", "INTEGER", false, 0));
                hashMap2.put("adjust_bar_config", new TableInfo.Column("adjust_bar_config", "TEXT", false, 0));
                hashMap2.put("business_sticker", new TableInfo.Column("business_sticker", "INTEGER", false, 0));
                hashMap2.put("business_deeplink", new TableInfo.Column("business_deeplink", "TEXT", false, 0));
                hashMap2.put("business_resource_path", new TableInfo.Column("business_resource_path", "TEXT", false, 0));
                hashMap2.put("text_sticker", new TableInfo.Column("text_sticker", "INTEGER", false, 0));
                hashMap2.put("default_text", new TableInfo.Column("default_text", "TEXT", false, 0));
                hashMap2.put("text_limited", new TableInfo.Column("text_limited", "INTEGER", false, 0));
                // Unlike the other flag columns, isVoiceRecognition is camel-cased and typed TEXT.
                // It must stay that way here because the CREATE statement declares it so.
                hashMap2.put("isVoiceRecognition", new TableInfo.Column("isVoiceRecognition", "TEXT", false, 0));
                hashMap2.put("business_schema", new TableInfo.Column("business_schema", "TEXT", false, 0));
                hashMap2.put("business_text", new TableInfo.Column("business_text", "TEXT", false, 0));
                hashMap2.put("ad_monitor", new TableInfo.Column("ad_monitor", "TEXT", false, 0));
                hashMap2.put("biz_ad_monitor", new TableInfo.Column("biz_ad_monitor", "TEXT", false, 0));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                TableInfo tableInfo2 = new TableInfo("effect", hashMap2, hashSet3, hashSet4);
                // Reads the migrated effect table so it can be compared with the 60-column
                // description built above.
                TableInfo read2 = TableInfo.read(_db, "effect");
                if (!tableInfo2.equals(read2)) {
                    throw new IllegalStateException("Migration didn't properly handle effect(com.sollanor.fuport.common.effectstg.EffectInfo).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                // dirty_effect is expected to have just two columns: id as the primary key and a
                // nullable unzip_url.
                HashMap hashMap3 = new HashMap(2);
                hashMap3.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                hashMap3.put("unzip_url", new TableInfo.Column("unzip_url", "TEXT", false, 0));
                HashSet hashSet5 = new HashSet(0);
                HashSet hashSet6 = new HashSet(0);
                // As with the other tables, empty foreign-key and index sets mean any index on
                // dirty_effect would make validation fail.
                TableInfo tableInfo3 = new TableInfo("dirty_effect", hashMap3, hashSet5, hashSet6);
                TableInfo read3 = TableInfo.read(_db, "dirty_effect");
                if (!tableInfo3.equals(read3)) {
                    throw new IllegalStateException("Migration didn't properly handle dirty_effect(com.sollanor.fuport.common.effectstg.room.entity.DirtyEffectEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
                }
                // effect_play_guide is expected to have nine columns, keyed by id, with all of
                // them nullable.
                HashMap hashMap4 = new HashMap(9);
                hashMap4.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                hashMap4.put("btn_title", new TableInfo.Column("btn_title", "TEXT", false, 0));
                hashMap4.put("btn_title_color", new TableInfo.Column("btn_title_color", "TEXT", false, 0));
                hashMap4.put("btn_bg_color", new TableInfo.Column("btn_bg_color", "TEXT", false, 0));
                hashMap4.put("material_file", new TableInfo.Column("material_file", "TEXT", false, 0));
                hashMap4.put("has_shown", new TableInfo.Column("has_shown", "INTEGER", false, 0));
                hashMap4.put("effect_version", new TableInfo.Column("effect_version", "INTEGER", false, 0));
                hashMap4.put("film_btn_film_color", new TableInfo.Column("film_btn_film_color", "TEXT", false, 0));
                hashMap4.put("film_btn_film_text", new TableInfo.Column("film_btn_film_text", "TEXT", false, 0));
                HashSet hashSet7 = new HashSet(0);
                HashSet hashSet8 = new HashSet(0);
                TableInfo tableInfo4 = new TableInfo("effect_play_guide", hashMap4, hashSet7, hashSet8);
                TableInfo read4 = TableInfo.read(_db, "effect_play_guide");
                // This is the last of the four checks. Returning normally from validateMigration
                // means all four tables match the schema this code expects.
                if (!tableInfo4.equals(read4)) {
                    throw new IllegalStateException("Migration didn't properly handle effect_play_guide(com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
                }
            }
        }, "8cd717758bdbd19555e9d1182ddc288a", "2b495e3f4e8c72c57a59715c2db1151d")).build());
    }
}
