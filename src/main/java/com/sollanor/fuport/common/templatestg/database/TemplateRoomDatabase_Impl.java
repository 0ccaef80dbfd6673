/*
 * Backs TemplateRoomDatabase with Room's runtime: it builds the SQLite open helper, tells the
 * invalidation tracker which table to watch, empties that table on request and lazily creates the
 * one DAO object. When the database is built Room calls createOpenHelper; the RoomOpenHelper
 * delegate then creates the table on a fresh file, forwards onCreate and onOpen to callbacks added
 * on the builder, and checks the schema after migrations. The column list in createAllTables and
 * the expected map in validateMigration describe the same table, so a change to one needs the same
 * change in the other.
 */
package com.sollanor.fuport.common.templatestg.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class TemplateRoomDatabase_Impl extends TemplateRoomDatabase {
  /**
   * Volatile so the unlocked null check in getTemplateDao never sees a half-built object.
   */
  private volatile StoryTemplateEffectDao templateDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is schema version 1, as in the @Database annotation; of the two trailing strings
    // the first is also written to room_master_table, and on open RoomOpenHelper compares the
    // stored value with them and throws on a mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // _id is the only key and is filled by AUTOINCREMENT; resource_id has no unique
        // constraint, so several rows may share it, and IF NOT EXISTS leaves an existing table
        // untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `story_template_effect` (`config_version` INTEGER NOT NULL, `version` INTEGER NOT NULL, `url_prefix` TEXT NOT NULL, `resource_id` INTEGER NOT NULL, `report_name` TEXT NOT NULL, `icon` TEXT NOT NULL, `icon_selected` TEXT NOT NULL, `feature_pack` TEXT NOT NULL, `download_state` INTEGER NOT NULL, `download_local` TEXT NOT NULL, `effect_type` INTEGER NOT NULL, `download_time` INTEGER NOT NULL, `update_fail_time` INTEGER NOT NULL, `cyclic_count` INTEGER NOT NULL, `volume_control` INTEGER NOT NULL, `panel_tips` TEXT, `is_touchable` INTEGER NOT NULL, `is_voice_change` INTEGER NOT NULL, `is_filterable` INTEGER NOT NULL, `field_is_user_front_camera` INTEGER NOT NULL, `field_face_mode_icon` INTEGER NOT NULL, `field_is_game` INTEGER NOT NULL, `is_location_sticker` INTEGER NOT NULL, `is_need_show_play_guidance` INTEGER NOT NULL, `adjust_bar_config` TEXT, `is_mix` INTEGER NOT NULL, `business_sticker` INTEGER, `business_deeplink` TEXT, `business_resource_path` TEXT, `text_sticker` INTEGER, `default_text` TEXT, `text_limited` INTEGER, `isVoiceRecognition` TEXT, `business_schema` TEXT, `business_text` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_index` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the single row rather than failing when it already exists.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"19e69c317551b8e51bf476790b5ace65\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes only the data table; the room_master_table row is replaced by the next
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `story_template_effect`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // The null check covers a builder with no callbacks; callbacks run in the order they were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the callbacks run so that isOpen reports true inside their onOpen.
        mDatabase = _db;
        // Runs on every open so the invalidation tracker can watch story_template_effect through
        // this connection.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each entry holds name, type affinity, NOT NULL flag and primary-key position (1 for _id
        // only, 0 elsewhere); the capacity 37 is the column count.
        final HashMap<String, TableInfo.Column> _columnsStoryTemplateEffect = new HashMap<String, TableInfo.Column>(37);
        _columnsStoryTemplateEffect.put("config_version", new TableInfo.Column("config_version", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("url_prefix", new TableInfo.Column("url_prefix", "TEXT", true, 0));
        _columnsStoryTemplateEffect.put("resource_id", new TableInfo.Column("resource_id", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("report_name", new TableInfo.Column("report_name", "TEXT", true, 0));
        _columnsStoryTemplateEffect.put("icon", new TableInfo.Column("icon", "TEXT", true, 0));
        _columnsStoryTemplateEffect.put("icon_selected", new TableInfo.Column("icon_selected", "TEXT", true, 0));
        _columnsStoryTemplateEffect.put("feature_pack", new TableInfo.Column("feature_pack", "TEXT", true, 0));
        _columnsStoryTemplateEffect.put("download_state", new TableInfo.Column("download_state", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("download_local", new TableInfo.Column("download_local", "TEXT", true, 0));
        _columnsStoryTemplateEffect.put("effect_type", new TableInfo.Column("effect_type", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("download_time", new TableInfo.Column("download_time", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("update_fail_time", new TableInfo.Column("update_fail_time", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("cyclic_count", new TableInfo.Column("cyclic_count", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("volume_control", new TableInfo.Column("volume_control", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("panel_tips", new TableInfo.Column("panel_tips", "TEXT", false, 0));
        _columnsStoryTemplateEffect.put("is_touchable", new TableInfo.Column("is_touchable", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("is_voice_change", new TableInfo.Column("is_voice_change", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("is_filterable", new TableInfo.Column("is_filterable", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("field_is_user_front_camera", new TableInfo.Column("field_is_user_front_camera", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("field_face_mode_icon", new TableInfo.Column("field_face_mode_icon", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("field_is_game", new TableInfo.Column("field_is_game", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("is_location_sticker", new TableInfo.Column("is_location_sticker", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("is_need_show_play_guidance", new TableInfo.Column("is_need_show_play_guidance", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("adjust_bar_config", new TableInfo.Column("adjust_bar_config", "TEXT", false, 0));
        _columnsStoryTemplateEffect.put("is_mix", new TableInfo.Column("is_mix", "INTEGER", true, 0));
        _columnsStoryTemplateEffect.put("business_sticker", new TableInfo.Column("business_sticker", "INTEGER", false, 0));
        _columnsStoryTemplateEffect.put("business_deeplink", new TableInfo.Column("business_deeplink", "TEXT", false, 0));
        _columnsStoryTemplateEffect.put("business_resource_path", new TableInfo.Column("business_resource_path", "TEXT", false, 0));
        _columnsStoryTemplateEffect.put("text_sticker", new TableInfo.Column("text_sticker", "INTEGER", false, 0));
        _columnsStoryTemplateEffect.put("default_text", new TableInfo.Column("default_text", "TEXT", false, 0));
        _columnsStoryTemplateEffect.put("text_limited", new TableInfo.Column("text_limited", "INTEGER", false, 0));
        _columnsStoryTemplateEffect.put("isVoiceRecognition", new TableInfo.Column("isVoiceRecognition", "TEXT", false, 0));
        _columnsStoryTemplateEffect.put("business_schema", new TableInfo.Column("business_schema", "TEXT", false, 0));
        _columnsStoryTemplateEffect.put("business_text", new TableInfo.Column("business_text", "TEXT", false, 0));
        _columnsStoryTemplateEffect.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsStoryTemplateEffect.put("order_index", new TableInfo.Column("order_index", "INTEGER", true, 0));
        // Empty sets: any foreign key or index found on disk would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoryTemplateEffect = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoryTemplateEffect = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoryTemplateEffect = new TableInfo("story_template_effect", _columnsStoryTemplateEffect, _foreignKeysStoryTemplateEffect, _indicesStoryTemplateEffect);
        // Reads the live table's columns, foreign keys and indices from the database file.
        final TableInfo _existingStoryTemplateEffect = TableInfo.read(_db, "story_template_effect");
        // A difference in any column's type, nullability or key position throws, so a migration
        // that leaves another shape stops the open; the message prints both shapes side by side.
        if (! _infoStoryTemplateEffect.equals(_existingStoryTemplateEffect)) {
          throw new IllegalStateException("Migration didn't properly handle story_template_effect(com.sollanor.fuport.common.templatestg.TemplateInfo).\n"
                  + " Expected:\n" + _infoStoryTemplateEffect + "\n"
                  + " Found:\n" + _existingStoryTemplateEffect);
        }
      }
    }, "19e69c317551b8e51bf476790b5ace65", "5e8bb9639ec4bb3f020483c5f91b9de6");
    // Hands the file name and the RoomOpenHelper callback to the helper factory chosen on the
    // builder; the file opens on the first readable or writable request.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Writes to story_template_effect are the only ones reported to observers.
    return new InvalidationTracker(this, "story_template_effect");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, which
    // TemplateRoomDatabase does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, setTransactionSuccessful is skipped and endTransaction in finally
      // rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `story_template_effect`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint moves pending WAL content into the
      // main file before VACUUM rebuilds it; VACUUM fails inside a transaction, so it is skipped
      // while an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StoryTemplateEffectDao getTemplateDao() {
    // Fast path without the lock once the DAO exists; the second check under synchronized stops
    // two threads from each building one.
    if (templateDao != null) {
      return templateDao;
    } else {
      synchronized(this) {
        if(templateDao == null) {
          templateDao = new StoryTemplateEffectDaoImpl(this);
        }
        return templateDao;
      }
    }
  }
}
