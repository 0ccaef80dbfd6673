/*
 * Reads and writes rows of share_sticker_guide as ConfigItemData objects through the RoomDatabase
 * passed to the constructor. The constructor prepares an insert adapter, an update adapter and
 * three reusable statements (delete all, delete by effectId, mark as used). The read methods
 * instead acquire a fresh RoomSQLiteQuery on each call. The adapters and readers map the nine
 * columns in one fixed order: null strings and a null userType become SQL NULL, and the used flag
 * becomes 1 or 0, with the reverse mapping on read. markAsUsed acquires and releases its shared
 * statement around a transaction so later calls can reuse it.
 */
package com.sollanor.fuport.business.effect.shareguide;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ShareStickerGuideDaoImpl implements ShareStickerGuideDao {
    /**
     * Every statement is compiled against this database, and its transactions wrap the writes.
     */
    private final RoomDatabase __db;

    /**
     * Writes one object as a whole row. Because the SQL is INSERT OR REPLACE, an existing row with
     * the same effectId is replaced instead of raising a conflict.
     */
    private final EntityInsertionAdapter<ConfigItemData> __insertionAdapterOfConfigItemData;

    /**
     * Updates the row whose effectId equals the object's own effectId. SET and WHERE both bind
     * that id, so this adapter cannot move a row to another key.
     */
    private final EntityDeletionOrUpdateAdapter<ConfigItemData> __updateAdapterOfConfigItemData;

    /**
     * These statements are compiled once and shared between calls: acquire hands out the cached
     * statement when it is free, and release returns it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    private final SharedSQLiteStatement __preparedStmtOfMarkAsUsed;

    public ShareStickerGuideDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfConfigItemData = new EntityInsertionAdapter<ConfigItemData>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `share_sticker_guide`(`effectId`,`subtitle`,`btntitle`,`picurl`,`publisherSubtitle`,`publisherBtntitle`,`publisherPicurl`,`userType`,`isAlreadUse`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConfigItemData value) {
                // Indexes 1 to 9 follow the column list in the INSERT text. Changing either order
                // without the other writes values into the wrong columns.
                stmt.bindLong(1, value.getEffectId());
                // Each nullable text column needs an explicit bindNull, because bindString does
                // not accept null.
                if (value.getSubtitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSubtitle());
                }
                if (value.getBtntitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBtntitle());
                }
                if (value.getPicurl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPicurl());
                }
                if (value.getPublisherSubtitle() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPublisherSubtitle());
                }
                if (value.getPublisherBtntitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPublisherBtntitle());
                }
                if (value.getPublisherPicurl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPublisherPicurl());
                }
                // userType is a boxed number, so a null value is stored as SQL NULL rather than 0.
                if (value.getUserType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getUserType());
                }
                final int _tmp;
                // The flag is stored as an integer, true as 1 and false as 0, which fits the NOT
                // NULL column.
                _tmp = value.isAlreadUse() ? 1 : 0;
                stmt.bindLong(9, _tmp);
            }
        };
        this.__updateAdapterOfConfigItemData = new EntityDeletionOrUpdateAdapter<ConfigItemData>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `share_sticker_guide` SET `effectId` = ?,`subtitle` = ?,`btntitle` = ?,`picurl` = ?,`publisherSubtitle` = ?,`publisherBtntitle` = ?,`publisherPicurl` = ?,`userType` = ?,`isAlreadUse` = ? WHERE `effectId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConfigItemData value) {
                // Indexes 1 to 9 are bound the same way as in the insert, and index 10 fills the
                // WHERE clause.
                stmt.bindLong(1, value.getEffectId());
                if (value.getSubtitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSubtitle());
                }
                if (value.getBtntitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBtntitle());
                }
                if (value.getPicurl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPicurl());
                }
                if (value.getPublisherSubtitle() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPublisherSubtitle());
                }
                if (value.getPublisherBtntitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPublisherBtntitle());
                }
                if (value.getPublisherPicurl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPublisherPicurl());
                }
                if (value.getUserType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getUserType());
                }
                final int _tmp;
                _tmp = value.isAlreadUse() ? 1 : 0;
                stmt.bindLong(9, _tmp);
                // Binding effectId a second time selects the row to update. An object with
                // effectId 7 changes only row 7, and if no row 7 exists nothing changes.
                stmt.bindLong(10, value.getEffectId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row of the table and has no placeholders to bind.
                final String _query = "DELETE FROM share_sticker_guide";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The single placeholder is the effectId of the row to remove; effectId is the
                // primary key, so at most one row goes.
                final String _query = "DELETE  FROM share_sticker_guide where effectId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkAsUsed = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There are two placeholders: the new flag value first, then the effectId of the
                // row to change.
                final String _query = "UPDATE share_sticker_guide set isAlreadUse = ? where effectId = ?";
                return _query;
            }
        };
    }

    @Override
    public void markAsUsed(long effectId) {
        // The shared statement is taken before the transaction and given back in finally, so it
        // returns to the pool even if the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsUsed.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // Index 1 is the flag value, and this method only ever writes 1, so it can mark a row
            // as used but never clear the flag.
            _stmt.bindLong(_argIndex, 1);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, effectId);
            // If no row has this effectId, zero rows change and the transaction still commits
            // without error.
            _stmt.executeUpdateDelete();
            // Without this call, endTransaction rolls the update back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkAsUsed.release(_stmt);
        }
    }

    @Override
    public ConfigItemData getByEffectId(long effectId) {
        // effectId is the primary key, so this query matches at most one row.
        final String _sql = "SELECT * FROM share_sticker_guide WHERE effectId = ? ";
        // The second argument is the number of placeholders in the SQL, which is one here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, effectId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name instead of assuming the order SELECT *
            // returns them in. A column missing from the table makes getColumnIndexOrThrow throw.
            final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("effectId");
            final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("subtitle");
            final int _cursorIndexOfBtntitle = _cursor.getColumnIndexOrThrow("btntitle");
            final int _cursorIndexOfPicurl = _cursor.getColumnIndexOrThrow("picurl");
            final int _cursorIndexOfPublisherSubtitle = _cursor.getColumnIndexOrThrow("publisherSubtitle");
            final int _cursorIndexOfPublisherBtntitle = _cursor.getColumnIndexOrThrow("publisherBtntitle");
            final int _cursorIndexOfPublisherPicurl = _cursor.getColumnIndexOrThrow("publisherPicurl");
            final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
            final int _cursorIndexOfIsAlreadUse = _cursor.getColumnIndexOrThrow("isAlreadUse");
            final ConfigItemData _result;
            // Only the first row is read, and when no row matches the method returns null rather
            // than an empty object.
            if(_cursor.moveToFirst()) {
                _result = new ConfigItemData();
                final long _tmpEffectId;
                _tmpEffectId = _cursor.getLong(_cursorIndexOfEffectId);
                _result.setEffectId(_tmpEffectId);
                final String _tmpSubtitle;
                // getString yields null for a SQL NULL, so absent text fields come back as null.
                _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                _result.setSubtitle(_tmpSubtitle);
                final String _tmpBtntitle;
                _tmpBtntitle = _cursor.getString(_cursorIndexOfBtntitle);
                _result.setBtntitle(_tmpBtntitle);
                final String _tmpPicurl;
                _tmpPicurl = _cursor.getString(_cursorIndexOfPicurl);
                _result.setPicurl(_tmpPicurl);
                final String _tmpPublisherSubtitle;
                _tmpPublisherSubtitle = _cursor.getString(_cursorIndexOfPublisherSubtitle);
                _result.setPublisherSubtitle(_tmpPublisherSubtitle);
                final String _tmpPublisherBtntitle;
                _tmpPublisherBtntitle = _cursor.getString(_cursorIndexOfPublisherBtntitle);
                _result.setPublisherBtntitle(_tmpPublisherBtntitle);
                final String _tmpPublisherPicurl;
                _tmpPublisherPicurl = _cursor.getString(_cursorIndexOfPublisherPicurl);
                _result.setPublisherPicurl(_tmpPublisherPicurl);
                final Long _tmpUserType;
                // userType is checked with isNull first because getLong would turn a stored NULL
                // into 0, losing the difference between no value and zero.
                if (_cursor.isNull(_cursorIndexOfUserType)) {
                    _tmpUserType = null;
                } else {
                    _tmpUserType = _cursor.getLong(_cursorIndexOfUserType);
                }
                _result.setUserType(_tmpUserType);
                final boolean _tmpIsAlreadUse;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsAlreadUse);
                // Any nonzero value reads as true, so 1 gives true and 0 gives false, the reverse
                // of the binding in the adapters.
                _tmpIsAlreadUse = _tmp != 0;
                _result.setAlreadUse(_tmpIsAlreadUse);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released in finally, so both are freed even if
            // reading a column throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ConfigItemData> getAll() {
        final String _sql = "SELECT * FROM share_sticker_guide";
        // The query has no placeholders, so it is acquired with zero arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("effectId");
            final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("subtitle");
            final int _cursorIndexOfBtntitle = _cursor.getColumnIndexOrThrow("btntitle");
            final int _cursorIndexOfPicurl = _cursor.getColumnIndexOrThrow("picurl");
            final int _cursorIndexOfPublisherSubtitle = _cursor.getColumnIndexOrThrow("publisherSubtitle");
            final int _cursorIndexOfPublisherBtntitle = _cursor.getColumnIndexOrThrow("publisherBtntitle");
            final int _cursorIndexOfPublisherPicurl = _cursor.getColumnIndexOrThrow("publisherPicurl");
            final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
            final int _cursorIndexOfIsAlreadUse = _cursor.getColumnIndexOrThrow("isAlreadUse");
            // The list is presized to the row count. With an empty table the loop never runs and
            // an empty list is returned, not null.
            final List<ConfigItemData> _result = new ArrayList<ConfigItemData>(_cursor.getCount());
            // Rows arrive in whatever order SQLite returns them, since the SQL has no ORDER BY,
            // and each row fills a new object exactly as in getByEffectId.
            while(_cursor.moveToNext()) {
                final ConfigItemData _item;
                _item = new ConfigItemData();
                final long _tmpEffectId;
                _tmpEffectId = _cursor.getLong(_cursorIndexOfEffectId);
                _item.setEffectId(_tmpEffectId);
                final String _tmpSubtitle;
                _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                _item.setSubtitle(_tmpSubtitle);
                final String _tmpBtntitle;
                _tmpBtntitle = _cursor.getString(_cursorIndexOfBtntitle);
                _item.setBtntitle(_tmpBtntitle);
                final String _tmpPicurl;
                _tmpPicurl = _cursor.getString(_cursorIndexOfPicurl);
                _item.setPicurl(_tmpPicurl);
                final String _tmpPublisherSubtitle;
                _tmpPublisherSubtitle = _cursor.getString(_cursorIndexOfPublisherSubtitle);
                _item.setPublisherSubtitle(_tmpPublisherSubtitle);
                final String _tmpPublisherBtntitle;
                _tmpPublisherBtntitle = _cursor.getString(_cursorIndexOfPublisherBtntitle);
                _item.setPublisherBtntitle(_tmpPublisherBtntitle);
                final String _tmpPublisherPicurl;
                _tmpPublisherPicurl = _cursor.getString(_cursorIndexOfPublisherPicurl);
                _item.setPublisherPicurl(_tmpPublisherPicurl);
                final Long _tmpUserType;
                // This is the same null check as in getByEffectId, keeping a missing userType as
                // null instead of 0.
                if (_cursor.isNull(_cursorIndexOfUserType)) {
                    _tmpUserType = null;
                } else {
                    _tmpUserType = _cursor.getLong(_cursorIndexOfUserType);
                }
                _item.setUserType(_tmpUserType);
                final boolean _tmpIsAlreadUse;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsAlreadUse);
                _tmpIsAlreadUse = _tmp != 0;
                _item.setAlreadUse(_tmpIsAlreadUse);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and query are released here whether the loop finished or threw.
            _cursor.close();
            _statement.release();
        }
    }
}
