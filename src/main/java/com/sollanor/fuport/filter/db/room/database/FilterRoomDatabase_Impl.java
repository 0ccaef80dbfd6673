/*
 * Supplies the concrete database class. It provides an open helper whose delegate creates, drops
 * and validates both tables at schema version 20, an invalidation tracker over those tables, a
 * routine that clears them, and DAOs created on demand. On a fresh file Room runs createAllTables
 * and then onCreate. On an upgrade it runs the registered migrations and then validateMigration,
 * and it runs onOpen each time a connection opens. Both onCreate and onOpen forward to the
 * callbacks added on the builder, which is how FilterRoomDatabase's data copy gets run.
 */
package com.sollanor.fuport.filter.db.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sollanor.fuport.filter.db.room.dao.FilterDao;
import com.sollanor.fuport.filter.db.room.dao.FilterDaoImpl;
import com.sollanor.fuport.filter.db.room.dao.FilterLabelDao;
import com.sollanor.fuport.filter.db.room.dao.FilterLabelDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class FilterRoomDatabase_Impl extends FilterRoomDatabase {
  /**
   * Volatile for the double-checked creation in getFilterDao, and the same holds for the label DAO
   * field below.
   */
  private volatile FilterDao _filterDao;

  private volatile FilterLabelDao _filterLabelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here, 20, must match the version in @Database, or Room treats the schema
    // as different.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(20) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key lets the same filter id appear once per country_code, and
        // country_code must be non-null for every insert, including the copied rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `filterV2` (`id` INTEGER NOT NULL, `unzip_url` TEXT, `use_status` INTEGER, `category` TEXT, `category_code` INTEGER, `display_name` TEXT, `version` INTEGER, `type` INTEGER, `zip_url` TEXT, `md5` TEXT, `name` TEXT, `update_version` INTEGER, `update_fail_time` INTEGER, `downloaded` INTEGER, `icon` TEXT, `click_icon` TEXT, `auto_down` INTEGER, `is_none` INTEGER, `use_time` INTEGER, `is_new` INTEGER, `download_time` INTEGER, `collection_time` INTEGER, `subtitle` TEXT, `is_visible` INTEGER, `country_code` TEXT NOT NULL, `slide_config` TEXT, `label_id` INTEGER, PRIMARY KEY(`id`, `country_code`))");
        // This statement has no IF NOT EXISTS, so it relies on running only in createAllTables on
        // a fresh file.
        _db.execSQL("CREATE  INDEX `index_filterV2_country_code` ON `filterV2` (`country_code`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `filter_label_info` (`category` TEXT, `id` INTEGER, `remark_name` TEXT, `display_name` TEXT, `insert_order` INTEGER, PRIMARY KEY(`id`))");
        // Room stores the schema identity hash in row 42 of this table and compares it on later
        // opens to detect a schema change without a version change.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6b8467e7b729ba5594d5782d983597f4\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped, and room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `filterV2`");
        _db.execSQL("DROP TABLE IF EXISTS `filter_label_info`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the builder's callbacks and is null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker set up before the callbacks run,
        // so callbacks already see a usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsFilterEntity = new HashMap<String, TableInfo.Column>(27);
        // The Column arguments are name, type, not-null and primary-key position. Here id is key
        // position 1 and country_code is position 2.
        _columnsFilterEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFilterEntity.put("unzip_url", new TableInfo.Column("unzip_url", "TEXT", false, 0));
        _columnsFilterEntity.put("use_status", new TableInfo.Column("use_status", "INTEGER", false, 0));
        _columnsFilterEntity.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsFilterEntity.put("category_code", new TableInfo.Column("category_code", "INTEGER", false, 0));
        _columnsFilterEntity.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
        _columnsFilterEntity.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
        _columnsFilterEntity.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsFilterEntity.put("zip_url", new TableInfo.Column("zip_url", "TEXT", false, 0));
        _columnsFilterEntity.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
        _columnsFilterEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFilterEntity.put("update_version", new TableInfo.Column("update_version", "INTEGER", false, 0));
        _columnsFilterEntity.put("update_fail_time", new TableInfo.Column("update_fail_time", "INTEGER", false, 0));
        _columnsFilterEntity.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", false, 0));
        _columnsFilterEntity.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsFilterEntity.put("click_icon", new TableInfo.Column("click_icon", "TEXT", false, 0));
        _columnsFilterEntity.put("auto_down", new TableInfo.Column("auto_down", "INTEGER", false, 0));
        _columnsFilterEntity.put("is_none", new TableInfo.Column("is_none", "INTEGER", false, 0));
        _columnsFilterEntity.put("use_time", new TableInfo.Column("use_time", "INTEGER", false, 0));
        _columnsFilterEntity.put("is_new", new TableInfo.Column("is_new", "INTEGER", false, 0));
        _columnsFilterEntity.put("download_time", new TableInfo.Column("download_time", "INTEGER", false, 0));
        _columnsFilterEntity.put("collection_time", new TableInfo.Column("collection_time", "INTEGER", false, 0));
        _columnsFilterEntity.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0));
        _columnsFilterEntity.put("is_visible", new TableInfo.Column("is_visible", "INTEGER", false, 0));
        _columnsFilterEntity.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 2));
        _columnsFilterEntity.put("slide_config", new TableInfo.Column("slide_config", "TEXT", false, 0));
        _columnsFilterEntity.put("label_id", new TableInfo.Column("label_id", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilterEntity = new HashSet<TableInfo.Index>(1);
        // A migrated filterV2 must also carry the index on country_code, or validation fails.
        _indicesFilterEntity.add(new TableInfo.Index("index_filterV2_country_code", false, Arrays.asList("country_code")));
        final TableInfo _infoFilterEntity = new TableInfo("filterV2", _columnsFilterEntity, _foreignKeysFilterEntity, _indicesFilterEntity);
        final TableInfo _existingFilterEntity = TableInfo.read(db, "filterV2");
        if (!_infoFilterEntity.equals(_existingFilterEntity)) {
          throw new IllegalStateException("Migration didn't properly handle filterV2(com.sollanor.fuport.filter.db.room.entity.FilterEntity).\n"
                  + " Expected:\n" + _infoFilterEntity + "\n"
                  + " Found:\n" + _existingFilterEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsFilterLabelInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsFilterLabelInfo.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        // This id is the primary key but not NOT NULL, which matches the "id integer PRIMARY KEY"
        // created by Migration19To20.
        _columnsFilterLabelInfo.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsFilterLabelInfo.put("remark_name", new TableInfo.Column("remark_name", "TEXT", false, 0));
        _columnsFilterLabelInfo.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
        _columnsFilterLabelInfo.put("insert_order", new TableInfo.Column("insert_order", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterLabelInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilterLabelInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilterLabelInfo = new TableInfo("filter_label_info", _columnsFilterLabelInfo, _foreignKeysFilterLabelInfo, _indicesFilterLabelInfo);
        final TableInfo _existingFilterLabelInfo = TableInfo.read(db, "filter_label_info");
        if (!_infoFilterLabelInfo.equals(_existingFilterLabelInfo)) {
          throw new IllegalStateException("Migration didn't properly handle filter_label_info(com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo).\n"
                  + " Expected:\n" + _infoFilterLabelInfo + "\n"
                  + " Found:\n" + _existingFilterLabelInfo);
        }
      }
    }, "6b8467e7b729ba5594d5782d983597f4", "4de5ccab2284547e7f9675821cf4d911");
    // The file name comes from the builder configuration, so it is "filter_db" when built through
    // getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to either table notify observers registered with this tracker.
    return new InvalidationTracker(this, "filterV2","filter_label_info");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `filterV2`");
      _db.execSQL("DELETE FROM `filter_label_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL is checkpointed first. VACUUM runs only when no outer transaction is still open,
      // because SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FilterDao getFilterDao() {
    // The fast path is lock-free. The synchronized block re-checks the field, so at most one DAO
    // is created per database object.
    if (_filterDao != null) {
      return _filterDao;
    } else {
      synchronized(this) {
        if(_filterDao == null) {
          _filterDao = new FilterDaoImpl(this);
        }
        return _filterDao;
      }
    }
  }

  @Override
  public FilterLabelDao getFilterLabelDao() {
    if (_filterLabelDao != null) {
      return _filterLabelDao;
    } else {
      synchronized(this) {
        if(_filterLabelDao == null) {
          _filterLabelDao = new FilterLabelDaoImpl(this);
        }
        return _filterLabelDao;
      }
    }
  }
}
