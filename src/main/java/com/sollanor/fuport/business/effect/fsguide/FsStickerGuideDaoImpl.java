/*
 * Reads and writes the fs_sticker_guide table through the RoomDatabase passed to the constructor,
 * turning each row into an FsStickerConfigItemData whose effectId comes from sticker_id and whose
 * filmId comes from film_id. The constructor prepares four statements up front: insert-or-replace,
 * update-or-replace keyed on sticker_id, delete all and delete by sticker_id. Each read method
 * acquires a short-lived RoomSQLiteQuery, maps rows by column name, then closes the cursor and
 * releases the query in a finally block. The film id may be null on both the Java and SQL side,
 * while the sticker id is a primitive long.
 */
package com.sollanor.fuport.business.effect.fsguide;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class FsStickerGuideDaoImpl implements FsStickerGuideDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfFsStickerConfigItemData;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfFsStickerConfigItemData;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public FsStickerGuideDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds sticker_id then film_id; OR REPLACE means a row that clashes on a unique key is
        // deleted and the new one is written in its place, rather than the insert failing.
        this.__insertionAdapterOfFsStickerConfigItemData = new EntityInsertionAdapter<FsStickerConfigItemData>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `fs_sticker_guide`(`sticker_id`,`film_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FsStickerConfigItemData value) {
                stmt.bindLong(1, value.getEffectId());
                // A null Long cannot go to bindLong, since unboxing it would throw
                // NullPointerException, so a missing film id is stored as SQL NULL instead.
                if (value.getFilmId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getFilmId());
                }
            }
        };
        this.__updateAdapterOfFsStickerConfigItemData = new EntityDeletionOrUpdateAdapter<FsStickerConfigItemData>(__db) {
            @Override
            public String createQuery() {
                // The third placeholder is the WHERE key and gets the same effect id as the first,
                // so an update rewrites the row in place and cannot move it to another sticker_id.
                return "UPDATE OR REPLACE `fs_sticker_guide` SET `sticker_id` = ?,`film_id` = ? WHERE `sticker_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FsStickerConfigItemData value) {
                stmt.bindLong(1, value.getEffectId());
                if (value.getFilmId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getFilmId());
                }
                stmt.bindLong(3, value.getEffectId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM fs_sticker_guide";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE  FROM fs_sticker_guide where sticker_id = ?";
                return _query;
            }
        };
    }

    @Override
    public FsStickerConfigItemData loadById(long id) {
        final String _sql = "SELECT * FROM fs_sticker_guide WHERE sticker_id = ? ";
        // The 1 is the number of bind arguments; the query object comes from a shared pool and
        // must be released once the read is done.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Throws IllegalArgumentException if the table lacks the column, so a schema rename
            // surfaces here rather than as silently wrong values.
            final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("sticker_id");
            final int _cursorIndexOfFilmId = _cursor.getColumnIndexOrThrow("film_id");
            final FsStickerConfigItemData _result;
            // Only the first matching row is read; with no match the method returns null, so
            // callers must check for it.
            if(_cursor.moveToFirst()) {
                _result = new FsStickerConfigItemData();
                final long _tmpEffectId;
                _tmpEffectId = _cursor.getLong(_cursorIndexOfEffectId);
                _result.setEffectId(_tmpEffectId);
                final Long _tmpFilmId;
                // Cursor.getLong returns 0 for NULL, so the isNull check keeps a missing film id
                // as null instead of turning it into film 0.
                if (_cursor.isNull(_cursorIndexOfFilmId)) {
                    _tmpFilmId = null;
                } else {
                    _tmpFilmId = _cursor.getLong(_cursorIndexOfFilmId);
                }
                _result.setFilmId(_tmpFilmId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Runs after close even if mapping throws, returning the query to the pool; it must
            // not be touched after this.
            _statement.release();
        }
    }

    @Override
    public List<FsStickerConfigItemData> loadAll() {
        final String _sql = "SELECT * FROM fs_sticker_guide";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfEffectId = _cursor.getColumnIndexOrThrow("sticker_id");
            final int _cursorIndexOfFilmId = _cursor.getColumnIndexOrThrow("film_id");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<FsStickerConfigItemData> _result = new ArrayList<FsStickerConfigItemData>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext both advances and ends the
            // loop once the rows run out.
            while(_cursor.moveToNext()) {
                final FsStickerConfigItemData _item;
                _item = new FsStickerConfigItemData();
                final long _tmpEffectId;
                _tmpEffectId = _cursor.getLong(_cursorIndexOfEffectId);
                _item.setEffectId(_tmpEffectId);
                final Long _tmpFilmId;
                if (_cursor.isNull(_cursorIndexOfFilmId)) {
                    _tmpFilmId = null;
                } else {
                    _tmpFilmId = _cursor.getLong(_cursorIndexOfFilmId);
                }
                _item.setFilmId(_tmpFilmId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
