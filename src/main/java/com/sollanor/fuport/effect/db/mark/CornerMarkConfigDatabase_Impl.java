/*
 * Room database implementation for a single corner_mark table keyed by integer type, at schema
 * version 1. createOpenHelper builds a RoomOpenHelper delegate that creates or drops the table,
 * checks its shape after a migration, and forwards create and open events to registered callbacks.
 * The two hash strings let Room detect a schema mismatch when the file is opened. cornerMarkDao
 * lazily builds one CornerMarkDao_Impl per database, and clearAllTables empties the table off the
 * main thread.
 */
package com.sollanor.fuport.effect.db.mark;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class CornerMarkConfigDatabase_Impl extends CornerMarkConfigDatabase {
    /**
     * volatile so the unsynchronized read in cornerMarkDao sees a fully constructed DAO.
     */
    private volatile CornerMarkDao instance;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to Delegate is the schema version this database expects.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `corner_mark` (`type` INTEGER NOT NULL, `priority` INTEGER, `location` TEXT, `icon` TEXT, `name` TEXT, PRIMARY KEY(`type`))");
                // Room's bookkeeping table. Row id 42 stores the identity hash, which must equal
                // the first hash given to RoomOpenHelper below, or opening fails.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c98e23271865136f743f442961a3188a\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only corner_mark is dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `corner_mark`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered, so it is checked before
                // looping.
                if (CornerMarkConfigDatabase_Impl.this.mCallbacks != null) {
                    int _size = CornerMarkConfigDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; ++_i) {
                        CornerMarkConfigDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set and the invalidation tracker is initialised before the
                // callbacks run, so the callbacks see an open, tracked database.
                CornerMarkConfigDatabase_Impl.this.mDatabase = _db;
                CornerMarkConfigDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (CornerMarkConfigDatabase_Impl.this.mCallbacks != null) {
                    int _size = CornerMarkConfigDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; ++_i) {
                        CornerMarkConfigDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }

            }

            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                // Expected schema for comparison. The boolean is NOT NULL, and the last number is
                // the primary-key position: 1 for type, 0 for columns outside the key.
                HashMap<String, TableInfo.Column> _columnsCornerMark = new HashMap(5);
                _columnsCornerMark.put("type", new TableInfo.Column("type", "INTEGER", true, 1));
                _columnsCornerMark.put("priority", new TableInfo.Column("priority", "INTEGER", false, 0));
                _columnsCornerMark.put("location", new TableInfo.Column("location", "TEXT", false, 0));
                _columnsCornerMark.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                _columnsCornerMark.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysCornerMark = new HashSet(0);
                HashSet<TableInfo.Index> _indicesCornerMark = new HashSet(0);
                TableInfo _infoCornerMark = new TableInfo("corner_mark", _columnsCornerMark, _foreignKeysCornerMark, _indicesCornerMark);
                TableInfo _existingCornerMark = TableInfo.read(_db, "corner_mark");
                // Any difference in columns, types, nullability or key against the file's actual
                // table throws here, which aborts opening after a faulty migration.
                if (!_infoCornerMark.equals(_existingCornerMark)) {
                    throw new IllegalStateException("Migration didn't properly handle corner_mark(com.sollanor.fuport.effect.db.mark.CornerMarkItemData).\n Expected:\n" + _infoCornerMark + "\n" + " Found:\n" + _existingCornerMark);
                }
            }
        }, "c98e23271865136f743f442961a3188a", "e59a617fa2dad4b62a323099ba6eae71");
        // The helper is built with the configured database name and factory, and this callback
        // handles create, open and migration.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // corner_mark is the only table whose writes notify observers.
        return new InvalidationTracker(this, new String[]{"corner_mark"});
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the delete and VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `corner_mark`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint flushes the write-ahead log first. VACUUM runs only outside a
            // transaction, because SQLite rejects VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    @Override
    public CornerMarkDao cornerMarkDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // check inside the lock stops two threads from each creating one.
        if (this.instance != null) {
            return this.instance;
        } else {
            synchronized (this) {
                if (this.instance == null) {
                    this.instance = new CornerMarkDao_Impl(this);
                }
                return this.instance;
            }
        }
    }
}
