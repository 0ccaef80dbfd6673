/*
 * Stores share guide settings per film in the fs_share_guide table, mapping each row to an
 * FsShareConfigItemData: the film id, three text fields, three publisher text fields, a nullable
 * user type and an already-used flag. The constructor prepares five statements on the RoomDatabase
 * it is given, including a parameterised flag update that markAsUsed runs inside a transaction.
 * Both getByFilmId and getAll read every column by name, turn SQL NULL into Java null for the text
 * fields and the user type, and turn the stored 0 or 1 back into a boolean. Each query object and
 * cursor is closed or released in a finally block, so a throw during mapping does not leak them.
 */
package com.sollanor.fuport.business.effect.fsshare;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class FsShareGuideDaoImpl implements FsShareGuideDao {
    private final RoomDatabase __db;

    /**
     * Writes all nine columns with INSERT OR REPLACE, so saving a film that clashes on a unique
     * key replaces the stored row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfFsShareConfigItemData;

    /**
     * Rewrites every column of the row whose filmId equals the item's own film id.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfFsShareConfigItemData;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    /**
     * Sets isAlreadyUse for one filmId; the flag value is a bind argument, and markAsUsed always
     * binds 1.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetAlreadyUse;

    public FsShareGuideDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFsShareConfigItemData = new EntityInsertionAdapter<FsShareConfigItemData>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `fs_share_guide`(`filmId`,`subtitle`,`btntitle`,`picurl`,`publisherSubtitle`,`publisherBtntitle`,`publisherPicurl`,`userType`,`isAlreadyUse`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FsShareConfigItemData value) {
                // Binding order must follow the column list in createQuery, since placeholders are
                // matched by position.
                stmt.bindLong(1, value.getFilmId());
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
                // The user type is a nullable Long; a null value is bound as SQL NULL, because
                // unboxing it for bindLong would throw.
                if (value.getUserType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getUserType());
                }
                final int _tmp;
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false;
                // the readers treat any non-zero value as true.
                _tmp = value.isAlreadyUse() ? 1 : 0;
                stmt.bindLong(9, _tmp);
            }
        };
        this.__updateAdapterOfFsShareConfigItemData = new EntityDeletionOrUpdateAdapter<FsShareConfigItemData>(__db) {
            @Override
            public String createQuery() {
                // With UPDATE OR REPLACE, new values that clash with another row on a unique
                // constraint delete that other row instead of failing.
                return "UPDATE OR REPLACE `fs_share_guide` SET `filmId` = ?,`subtitle` = ?,`btntitle` = ?,`picurl` = ?,`publisherSubtitle` = ?,`publisherBtntitle` = ?,`publisherPicurl` = ?,`userType` = ?,`isAlreadyUse` = ? WHERE `filmId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FsShareConfigItemData value) {
                stmt.bindLong(1, value.getFilmId());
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
                _tmp = value.isAlreadyUse() ? 1 : 0;
                stmt.bindLong(9, _tmp);
                // The tenth placeholder is the WHERE key and repeats the film id from the first,
                // so the row is found and rewritten under the same id.
                stmt.bindLong(10, value.getFilmId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM fs_share_guide";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE  FROM fs_share_guide where filmId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfSetAlreadyUse = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "UPDATE fs_share_guide set isAlreadyUse = ? where filmId = ?";
                return _query;
            }
        };
    }

    /**
     * Sets isAlreadyUse to 1 for the given film; a film id with no row changes nothing, and no
     * error is raised.
     */
    @Override
    public void markAsUsed(long filmId) {
        // Takes the shared prepared statement before the transaction opens; the finally block
        // gives it back to the pool after the transaction ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAlreadyUse.acquire();
        // Wraps the update in a transaction, so the change commits only if
        // setTransactionSuccessful is reached; an exception before that rolls it back.
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            _tmp = 1;
            // Binds 1 for true, the same encoding the insert and update adapters use for the flag.
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, filmId);
            // The returned count of changed rows is dropped, so callers cannot tell whether the
            // film existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // Commits if the transaction was marked successful and otherwise rolls back; it must
            // run before the statement is released.
            __db.endTransaction();
            __preparedStmtOfSetAlreadyUse.release(_stmt);
        }
    }

    /**
     * The parameter is matched against filmId; the method returns the first matching row, or null
     * when none exists.
     */
    @Override
    public FsShareConfigItemData getByFilmId(long defaultId) {
        final String _sql = "SELECT * FROM fs_share_guide WHERE filmId = ? ";
        // Acquires a pooled query with one bind argument; the finally block releases it after the
        // cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, defaultId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before any row is read; a missing
            // column throws IllegalArgumentException.
            final int _cursorIndexOfFilmId = _cursor.getColumnIndexOrThrow("filmId");
            final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("subtitle");
            final int _cursorIndexOfBtntitle = _cursor.getColumnIndexOrThrow("btntitle");
            final int _cursorIndexOfPicurl = _cursor.getColumnIndexOrThrow("picurl");
            final int _cursorIndexOfPublisherSubtitle = _cursor.getColumnIndexOrThrow("publisherSubtitle");
            final int _cursorIndexOfPublisherBtntitle = _cursor.getColumnIndexOrThrow("publisherBtntitle");
            final int _cursorIndexOfPublisherPicurl = _cursor.getColumnIndexOrThrow("publisherPicurl");
            final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
            final int _cursorIndexOfAlreadyUse = _cursor.getColumnIndexOrThrow("isAlreadyUse");
            final FsShareConfigItemData _result;
            if(_cursor.moveToFirst()) {
                _result = new FsShareConfigItemData();
                final long _tmpFilmId;
                _tmpFilmId = _cursor.getLong(_cursorIndexOfFilmId);
                _result.setFilmId(_tmpFilmId);
                final String _tmpSubtitle;
                // Each text column is checked for NULL first, so an absent value stays null and is
                // not read as text.
                if (_cursor.isNull(_cursorIndexOfSubtitle)) {
                    _tmpSubtitle = null;
                } else {
                    _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                }
                _result.setSubtitle(_tmpSubtitle);
                final String _tmpBtntitle;
                if (_cursor.isNull(_cursorIndexOfBtntitle)) {
                    _tmpBtntitle = null;
                } else {
                    _tmpBtntitle = _cursor.getString(_cursorIndexOfBtntitle);
                }
                _result.setBtntitle(_tmpBtntitle);
                final String _tmpPicurl;
                if (_cursor.isNull(_cursorIndexOfPicurl)) {
                    _tmpPicurl = null;
                } else {
                    _tmpPicurl = _cursor.getString(_cursorIndexOfPicurl);
                }
                _result.setPicurl(_tmpPicurl);
                final String _tmpPublisherSubtitle;
                if (_cursor.isNull(_cursorIndexOfPublisherSubtitle)) {
                    _tmpPublisherSubtitle = null;
                } else {
                    _tmpPublisherSubtitle = _cursor.getString(_cursorIndexOfPublisherSubtitle);
                }
                _result.setPublisherSubtitle(_tmpPublisherSubtitle);
                final String _tmpPublisherBtntitle;
                if (_cursor.isNull(_cursorIndexOfPublisherBtntitle)) {
                    _tmpPublisherBtntitle = null;
                } else {
                    _tmpPublisherBtntitle = _cursor.getString(_cursorIndexOfPublisherBtntitle);
                }
                _result.setPublisherBtntitle(_tmpPublisherBtntitle);
                final String _tmpPublisherPicurl;
                if (_cursor.isNull(_cursorIndexOfPublisherPicurl)) {
                    _tmpPublisherPicurl = null;
                } else {
                    _tmpPublisherPicurl = _cursor.getString(_cursorIndexOfPublisherPicurl);
                }
                _result.setPublisherPicurl(_tmpPublisherPicurl);
                final Long _tmpUserType;
                // getLong returns 0 for NULL, so the check keeps an unknown user type as null and
                // does not turn it into type 0.
                if (_cursor.isNull(_cursorIndexOfUserType)) {
                    _tmpUserType = null;
                } else {
                    _tmpUserType = _cursor.getLong(_cursorIndexOfUserType);
                }
                _result.setUserType(_tmpUserType);
                final boolean _tmpAlreadyUse;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAlreadyUse);
                // Any non-zero stored value counts as used; for example, a stored 1 gives true and
                // 0 gives false.
                _tmpAlreadyUse = _tmp != 0;
                _result.setAlreadyUse(_tmpAlreadyUse);
            } else {
                // No matching row gives null rather than an empty object, so the caller must
                // handle the missing film.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FsShareConfigItemData> getAll() {
        final String _sql = "SELECT * FROM fs_share_guide";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfFilmId = _cursor.getColumnIndexOrThrow("filmId");
            final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("subtitle");
            final int _cursorIndexOfBtntitle = _cursor.getColumnIndexOrThrow("btntitle");
            final int _cursorIndexOfPicurl = _cursor.getColumnIndexOrThrow("picurl");
            final int _cursorIndexOfPublisherSubtitle = _cursor.getColumnIndexOrThrow("publisherSubtitle");
            final int _cursorIndexOfPublisherBtntitle = _cursor.getColumnIndexOrThrow("publisherBtntitle");
            final int _cursorIndexOfPublisherPicurl = _cursor.getColumnIndexOrThrow("publisherPicurl");
            final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
            final int _cursorIndexOfAlreadyUse = _cursor.getColumnIndexOrThrow("isAlreadyUse");
            // The capacity is set to the cursor's row count; an empty table yields an empty list,
            // never null.
            final List<FsShareConfigItemData> _result = new ArrayList<FsShareConfigItemData>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext both moves forward and stops
            // the loop after the last row.
            while(_cursor.moveToNext()) {
                final FsShareConfigItemData _item;
                _item = new FsShareConfigItemData();
                final long _tmpFilmId;
                _tmpFilmId = _cursor.getLong(_cursorIndexOfFilmId);
                _item.setFilmId(_tmpFilmId);
                final String _tmpSubtitle;
                if (_cursor.isNull(_cursorIndexOfSubtitle)) {
                    _tmpSubtitle = null;
                } else {
                    _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                }
                _item.setSubtitle(_tmpSubtitle);
                final String _tmpBtntitle;
                if (_cursor.isNull(_cursorIndexOfBtntitle)) {
                    _tmpBtntitle = null;
                } else {
                    _tmpBtntitle = _cursor.getString(_cursorIndexOfBtntitle);
                }
                _item.setBtntitle(_tmpBtntitle);
                final String _tmpPicurl;
                if (_cursor.isNull(_cursorIndexOfPicurl)) {
                    _tmpPicurl = null;
                } else {
                    _tmpPicurl = _cursor.getString(_cursorIndexOfPicurl);
                }
                _item.setPicurl(_tmpPicurl);
                final String _tmpPublisherSubtitle;
                if (_cursor.isNull(_cursorIndexOfPublisherSubtitle)) {
                    _tmpPublisherSubtitle = null;
                } else {
                    _tmpPublisherSubtitle = _cursor.getString(_cursorIndexOfPublisherSubtitle);
                }
                _item.setPublisherSubtitle(_tmpPublisherSubtitle);
                final String _tmpPublisherBtntitle;
                if (_cursor.isNull(_cursorIndexOfPublisherBtntitle)) {
                    _tmpPublisherBtntitle = null;
                } else {
                    _tmpPublisherBtntitle = _cursor.getString(_cursorIndexOfPublisherBtntitle);
                }
                _item.setPublisherBtntitle(_tmpPublisherBtntitle);
                final String _tmpPublisherPicurl;
                if (_cursor.isNull(_cursorIndexOfPublisherPicurl)) {
                    _tmpPublisherPicurl = null;
                } else {
                    _tmpPublisherPicurl = _cursor.getString(_cursorIndexOfPublisherPicurl);
                }
                _item.setPublisherPicurl(_tmpPublisherPicurl);
                final Long _tmpUserType;
                if (_cursor.isNull(_cursorIndexOfUserType)) {
                    _tmpUserType = null;
                } else {
                    _tmpUserType = _cursor.getLong(_cursorIndexOfUserType);
                }
                _item.setUserType(_tmpUserType);
                final boolean _tmpAlreadyUse;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAlreadyUse);
                _tmpAlreadyUse = _tmp != 0;
                _item.setAlreadyUse(_tmpAlreadyUse);
                // Rows are added in the order the cursor returns them; the query has no ORDER BY,
                // so that order is not guaranteed.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally frees them even when mapping a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
