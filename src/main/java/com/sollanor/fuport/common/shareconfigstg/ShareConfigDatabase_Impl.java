/*
 * Room database implementation backing two tables, share_config and user_click, at schema version
 * 2. createOpenHelper gives Room a RoomOpenHelper delegate that creates, drops and checks both
 * tables and passes create and open events on to registered callbacks. On open, Room compares the
 * stored identity hash with the expected one to tell whether the schema matches. The two DAO
 * getters each lazily create one shared DAO bound to this database, and clearAllTables empties
 * both tables in one transaction.
 */
package com.sollanor.fuport.common.shareconfigstg;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShareConfigDatabase_Impl extends ShareConfigDatabase {
    // Volatile, so the unsynchronized first read in the getters sees a DAO that another thread has
    // fully published.
    private volatile ShareConfigDao shareConfigDao;
    private volatile UserClickDao userClickDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        SupportSQLiteOpenHelper.Callback openHelperCallback = new RoomOpenHelper(databaseConfiguration,
                new RoomOpenHelper.Delegate(2) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                        supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `share_config` " +
                                "(`resource_id` INTEGER NOT NULL, `tips` TEXT, `is_show_icon` INTEGER, " +
                                "`share_topic` TEXT, PRIMARY KEY(`resource_id`))");
                        supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `user_click` " +
                                "(`resource_id` INTEGER NOT NULL, `last_click_time` INTEGER, " +
                                "PRIMARY KEY(`resource_id`))");
                        // room_master_table keeps the identity hash under a fixed id, which Room
                        // reads on open to detect a schema that no longer matches these entities.
                        supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table " +
                                "(id INTEGER PRIMARY KEY," + "identity_hash TEXT)");
                        supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id," +
                                "identity_hash) VALUES(42, \"8958c98ea8709722dcdb83a6153c9a8f\")");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                        supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `share_config`");
                        supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `user_click`");
                    }

                    @Override
                    public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                        // The null check skips the loop when there is no callback list.
                        if (ShareConfigDatabase_Impl.this.mCallbacks != null) {
                            int size = ShareConfigDatabase_Impl.this.mCallbacks.size();
                            for (int i = 0; i < size; i++) {
                                ShareConfigDatabase_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                        // mDatabase is set before the invalidation tracker is initialised and
                        // before the callbacks run, so both see the opened database.
                        ShareConfigDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                        ShareConfigDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                        if (ShareConfigDatabase_Impl.this.mCallbacks != null) {
                            int size = ShareConfigDatabase_Impl.this.mCallbacks.size();
                            for (int i = 0; i < size; i++) {
                                ShareConfigDatabase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                            }
                        }
                    }

                    @Override
                    public void validateMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
                        // Expected share_config schema: resource_id is a NOT NULL INTEGER at
                        // primary key position 1, the other three columns are nullable with
                        // position 0, and there are no foreign keys or indices.
                        HashMap hashMap = new HashMap(4);
                        hashMap.put("resource_id", new TableInfo.Column("resource_id", "INTEGER", true, 1));
                        hashMap.put("tips", new TableInfo.Column("tips", "TEXT", false, 0));
                        hashMap.put("is_show_icon", new TableInfo.Column("is_show_icon", "INTEGER", false, 0));
                        hashMap.put("share_topic", new TableInfo.Column("share_topic", "TEXT", false, 0));
                        HashSet hashSet = new HashSet(0);
                        HashSet hashSet2 = new HashSet(0);
                        TableInfo shareConfigExpected = new TableInfo("share_config", hashMap, hashSet, hashSet2);
                        // TableInfo.read inspects the real table; any difference in columns,
                        // types, nullability or keys throws, listing both versions to show what a
                        // migration left wrong.
                        TableInfo shareConfigFound = TableInfo.read(supportSQLiteDatabase, "share_config");
                        if (!shareConfigExpected.equals(shareConfigFound)) {
                            throw new IllegalStateException(
                                    "Migration didn't properly handle share_config" + "(com.sollanor.fuport.common.shareconfigstg.ShareConfig)."
                                            + "\n Expected:\n" + shareConfigExpected + "\n Found:\n" + shareConfigFound);
                        }
                        HashMap hashMap2 = new HashMap(2);
                        hashMap2.put("resource_id", new TableInfo.Column("resource_id", "INTEGER", true, 1));
                        hashMap2.put("last_click_time", new TableInfo.Column("last_click_time", "INTEGER", false, 0));
                        HashSet hashSet3 = new HashSet(0);
                        HashSet hashSet4 = new HashSet(0);
                        TableInfo userClickExpected = new TableInfo("user_click", hashMap2, hashSet3, hashSet4);
                        TableInfo userClickFound = TableInfo.read(supportSQLiteDatabase, "user_click");
                        // The same check is made for user_click; returning here means both tables
                        // matched.
                        if (userClickExpected.equals(userClickFound)) {
                            return;
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append("Migration didn't properly handle user_click");
                        sb.append("(com.sollanor.fuport.common.shareconfigstg.UserClick).");
                        sb.append("\n Expected:\n");
                        sb.append(userClickExpected);
                        sb.append("\n Found:\n");
                        sb.append(userClickFound);
                        throw new IllegalStateException(sb.toString());
                    }
                },
                "8958c98ea8709722dcdb83a6153c9a8f",
                "b0ef63589ddba18f0e34c0848d692ae9");
        Context context = databaseConfiguration.context;
        // The platform open helper is built from the configuration's context, file name and
        // factory, with the Room callback above handling create, upgrade and open.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(databaseConfiguration.name).callback(openHelperCallback).build());
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Names the tables whose changes the invalidation tracker watches, so observers of either
        // table are notified after writes.
        return new InvalidationTracker(this, "share_config", "user_click");
    }

    @Override
    public final void clearAllTables() {
        // Throws if called on the main thread, since deleting and vacuuming block on disk I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `share_config`");
            writableDatabase.execSQL("DELETE FROM `user_click`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves the log into the main file.
            // VACUUM, which SQLite cannot run inside a transaction, is tried only when no outer
            // transaction is still open.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ShareConfigDao shareConfigDao() {
        ShareConfigDao shareConfigop;
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the
        // recheck inside synchronized stops two threads from each creating one.
        if (this.shareConfigDao != null) {
            return this.shareConfigDao;
        }
        synchronized (this) {
            if (this.shareConfigDao == null) {
                this.shareConfigDao = new ShareConfigDaoImpl(this);
            }
            shareConfigop = this.shareConfigDao;
        }
        return shareConfigop;
    }

    @Override
    public UserClickDao userClickDao() {
        UserClickDao userClickop;
        // This is the same lazily created single instance as shareConfigDao, guarded by the same
        // lock on this database.
        if (this.userClickDao != null) {
            return this.userClickDao;
        }
        synchronized (this) {
            if (this.userClickDao == null) {
                this.userClickDao = new UserClickDaoImpl(this);
            }
            userClickop = this.userClickDao;
        }
        return userClickop;
    }
}
