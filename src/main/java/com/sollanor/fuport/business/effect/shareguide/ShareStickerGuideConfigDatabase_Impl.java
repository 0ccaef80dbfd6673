/*
 * Builds the SQLite schema for three guide tables (fs_sticker_guide, share_sticker_guide,
 * fs_share_guide) and hands out one DAO per table. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops, opens and validates those tables at schema version 2. It then asks
 * the configured factory for the open helper that Room uses for all access. The invalidation
 * tracker watches the same three tables, so writes through any DAO notify observers of them. Each
 * DAO is created lazily, cached in a volatile field and built with this database, so all three
 * share its connection and transactions.
 */
package com.sollanor.fuport.business.effect.shareguide;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sollanor.fuport.business.effect.fsguide.FsStickerGuideDao;
import com.sollanor.fuport.business.effect.fsguide.FsStickerGuideDaoImpl;
import com.sollanor.fuport.business.effect.fsshare.FsShareGuideDao;
import com.sollanor.fuport.business.effect.fsshare.FsShareGuideDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class ShareStickerGuideConfigDatabase_Impl extends ShareStickerGuideConfigDatabase {
    /**
     * Cached DAO instances are volatile so that a value set inside a getter's synchronized block
     * is visible to threads reading it on the unlocked fast path.
     */
    private volatile ShareStickerGuideDao shareGuideDao;
    private volatile FsStickerGuideDao fsStickerGuideDao;
    private volatile FsShareGuideDao fsShareGuideDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 2 is the schema version, which RoomOpenHelper compares with the file's stored
        // version to choose between create, migrate or plain open. The first string passed after
        // this delegate must equal the identity hash written into room_master_table in
        // createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and nullability here must match validateMigration and the
                // DAO queries exactly. Each primary key is NOT NULL, the other columns are
                // nullable except the used-flag columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `fs_sticker_guide` (`sticker_id` INTEGER NOT NULL, `film_id` INTEGER, PRIMARY KEY(`sticker_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `share_sticker_guide` (`effectId` INTEGER NOT NULL, `subtitle` TEXT, `btntitle` TEXT, `picurl` TEXT, `publisherSubtitle` TEXT, `publisherBtntitle` TEXT, `publisherPicurl` TEXT, `userType` INTEGER, `isAlreadUse` INTEGER NOT NULL, PRIMARY KEY(`effectId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `fs_share_guide` (`filmId` INTEGER NOT NULL, `subtitle` TEXT, `btntitle` TEXT, `picurl` TEXT, `publisherSubtitle` TEXT, `publisherBtntitle` TEXT, `publisherPicurl` TEXT, `userType` INTEGER, `isAlreadyUse` INTEGER NOT NULL, PRIMARY KEY(`filmId`))");
                // room_master_table keeps a single row with id 42 holding the schema identity
                // hash. INSERT OR REPLACE overwrites that row on each create, so a later open
                // compares against the hash of the schema that built the file.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e0351601e8635e3e7300fb3d6dda64f4\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the three data tables are dropped and room_master_table is left in place,
                // so createAllTables can rebuild the data tables afterwards.
                _db.execSQL("DROP TABLE IF EXISTS `fs_sticker_guide`");
                _db.execSQL("DROP TABLE IF EXISTS `share_sticker_guide`");
                _db.execSQL("DROP TABLE IF EXISTS `fs_share_guide`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds the callbacks registered on the database and may be null when
                // none were added, hence the check before looping.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before the invalidation tracker is initialised, because
                // the tracker sets up its bookkeeping on this connection. The user onOpen
                // callbacks run after that and see a ready database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                // Each table is checked by building the expected TableInfo and comparing it with
                // what TableInfo.read finds on disk. Any difference in a column name, type, NOT
                // NULL flag or primary-key position throws, naming the table and printing both
                // versions. The last Column argument is the primary-key position: 1 for the single
                // key column, 0 for every other column.
                final HashMap<String, TableInfo.Column> _columnsFsStickerGuide = new HashMap<String, TableInfo.Column>(2);
                _columnsFsStickerGuide.put("sticker_id", new TableInfo.Column("sticker_id", "INTEGER", true, 1));
                _columnsFsStickerGuide.put("film_id", new TableInfo.Column("film_id", "INTEGER", false, 0));
                // No foreign keys or indices are expected, so a migration that adds either also
                // fails the comparison.
                final HashSet<TableInfo.ForeignKey> _foreignKeysFsStickerGuide = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFsStickerGuide = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFsStickerGuide = new TableInfo("fs_sticker_guide", _columnsFsStickerGuide, _foreignKeysFsStickerGuide, _indicesFsStickerGuide);
                final TableInfo _existingFsStickerGuide = TableInfo.read(_db, "fs_sticker_guide");
                if (!_infoFsStickerGuide.equals(_existingFsStickerGuide)) {
                    throw new IllegalStateException("Migration didn't properly handle fs_sticker_guide(com.sollanor.fuport.business.effect.fsguide.FsStickerConfigItemData).\n"
                            + " Expected:\n" + _infoFsStickerGuide + "\n"
                            + " Found:\n" + _existingFsStickerGuide);
                }
                final HashMap<String, TableInfo.Column> _columnsShareStickerGuide = new HashMap<String, TableInfo.Column>(9);
                _columnsShareStickerGuide.put("effectId", new TableInfo.Column("effectId", "INTEGER", true, 1));
                _columnsShareStickerGuide.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0));
                _columnsShareStickerGuide.put("btntitle", new TableInfo.Column("btntitle", "TEXT", false, 0));
                _columnsShareStickerGuide.put("picurl", new TableInfo.Column("picurl", "TEXT", false, 0));
                _columnsShareStickerGuide.put("publisherSubtitle", new TableInfo.Column("publisherSubtitle", "TEXT", false, 0));
                _columnsShareStickerGuide.put("publisherBtntitle", new TableInfo.Column("publisherBtntitle", "TEXT", false, 0));
                _columnsShareStickerGuide.put("publisherPicurl", new TableInfo.Column("publisherPicurl", "TEXT", false, 0));
                _columnsShareStickerGuide.put("userType", new TableInfo.Column("userType", "INTEGER", false, 0));
                // Apart from the key, isAlreadUse is the only NOT NULL column here; the DAO always
                // binds it as 0 or 1 from a boolean.
                _columnsShareStickerGuide.put("isAlreadUse", new TableInfo.Column("isAlreadUse", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysShareStickerGuide = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesShareStickerGuide = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoShareStickerGuide = new TableInfo("share_sticker_guide", _columnsShareStickerGuide, _foreignKeysShareStickerGuide, _indicesShareStickerGuide);
                final TableInfo _existingShareStickerGuide = TableInfo.read(_db, "share_sticker_guide");
                if (!_infoShareStickerGuide.equals(_existingShareStickerGuide)) {
                    throw new IllegalStateException("Migration didn't properly handle share_sticker_guide(com.sollanor.fuport.business.effect.shareguide.ConfigItemData).\n"
                            + " Expected:\n" + _infoShareStickerGuide + "\n"
                            + " Found:\n" + _existingShareStickerGuide);
                }
                // fs_share_guide mirrors share_sticker_guide column for column, except that its
                // key is filmId and its flag column is isAlreadyUse.
                final HashMap<String, TableInfo.Column> _columnsFsShareGuide = new HashMap<String, TableInfo.Column>(9);
                _columnsFsShareGuide.put("filmId", new TableInfo.Column("filmId", "INTEGER", true, 1));
                _columnsFsShareGuide.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0));
                _columnsFsShareGuide.put("btntitle", new TableInfo.Column("btntitle", "TEXT", false, 0));
                _columnsFsShareGuide.put("picurl", new TableInfo.Column("picurl", "TEXT", false, 0));
                _columnsFsShareGuide.put("publisherSubtitle", new TableInfo.Column("publisherSubtitle", "TEXT", false, 0));
                _columnsFsShareGuide.put("publisherBtntitle", new TableInfo.Column("publisherBtntitle", "TEXT", false, 0));
                _columnsFsShareGuide.put("publisherPicurl", new TableInfo.Column("publisherPicurl", "TEXT", false, 0));
                _columnsFsShareGuide.put("userType", new TableInfo.Column("userType", "INTEGER", false, 0));
                _columnsFsShareGuide.put("isAlreadyUse", new TableInfo.Column("isAlreadyUse", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFsShareGuide = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFsShareGuide = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFsShareGuide = new TableInfo("fs_share_guide", _columnsFsShareGuide, _foreignKeysFsShareGuide, _indicesFsShareGuide);
                final TableInfo _existingFsShareGuide = TableInfo.read(_db, "fs_share_guide");
                if (!_infoFsShareGuide.equals(_existingFsShareGuide)) {
                    throw new IllegalStateException("Migration didn't properly handle fs_share_guide(com.sollanor.fuport.business.effect.fsshare.FsShareConfigItemData).\n"
                            + " Expected:\n" + _infoFsShareGuide + "\n"
                            + " Found:\n" + _existingFsShareGuide);
                }
            }
        }, "e0351601e8635e3e7300fb3d6dda64f4", "dfd89b778fd553e73e6f462f0b3c3a7d");
        // The helper opens the file named in configuration.name with the callback above, and the
        // factory from the configuration supplies the SQLite implementation.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Only the tables listed here are watched, so changes to any other table would not refresh
        // observed queries.
        return new InvalidationTracker(this, "fs_sticker_guide","share_sticker_guide","fs_share_guide");
    }

    @Override
    public void clearAllTables() {
        // Clearing does blocking disk I/O, so it refuses to run on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes run in one transaction, so either every table is emptied or, on
            // failure, none is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `fs_sticker_guide`");
            _db.execSQL("DELETE FROM `share_sticker_guide`");
            _db.execSQL("DELETE FROM `fs_share_guide`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction has ended, a FULL WAL checkpoint copies pending log pages into
            // the main file and VACUUM then shrinks that file. VACUUM cannot run inside an open
            // transaction, so it is skipped when this call is nested in a caller's transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ShareStickerGuideDao getShareStickerDao() {
        // This is double-checked lazy creation: the unlocked read returns the cached DAO quickly,
        // and the second check under the lock means concurrent first calls build only one instance
        // per database.
        if (shareGuideDao != null) {
            return shareGuideDao;
        } else {
            synchronized(this) {
                if(shareGuideDao == null) {
                    shareGuideDao = new ShareStickerGuideDaoImpl(this);
                }
                return shareGuideDao;
            }
        }
    }

    @Override
    public FsStickerGuideDao getFsStickerDao() {
        // The fs_sticker_guide DAO uses the same lazy, single-instance creation as
        // getShareStickerDao.
        if (fsStickerGuideDao != null) {
            return fsStickerGuideDao;
        } else {
            synchronized(this) {
                if(fsStickerGuideDao == null) {
                    fsStickerGuideDao = new FsStickerGuideDaoImpl(this);
                }
                return fsStickerGuideDao;
            }
        }
    }

    @Override
    public FsShareGuideDao getFsShareDao() {
        // The fs_share_guide DAO uses the same lazy, single-instance creation again.
        if (fsShareGuideDao != null) {
            return fsShareGuideDao;
        } else {
            synchronized(this) {
                if(fsShareGuideDao == null) {
                    fsShareGuideDao = new FsShareGuideDaoImpl(this);
                }
                return fsShareGuideDao;
            }
        }
    }
}
