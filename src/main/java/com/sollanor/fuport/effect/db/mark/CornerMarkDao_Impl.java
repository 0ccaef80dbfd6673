/*
 * Implements CornerMarkDao on a RoomDatabase, mapping CornerMarkItemData to and from the
 * corner_mark table. Statement holders are built once in the constructor and reused. Writes run
 * inside a transaction and return pooled statements in finally. Reads acquire a RoomSQLiteQuery,
 * map rows by column index, and release both the cursor and the query. The item's url property is
 * stored in the icon column, and its priority may be null.
 */
package com.sollanor.fuport.effect.db.mark;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CornerMarkDao_Impl implements CornerMarkDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByTypeStatement;

    public CornerMarkDao_Impl(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE makes inserting an item whose type already exists replace that row, so
        // insertAll works as an upsert keyed by type.
        this.insertionAdapter = new EntityInsertionAdapter<CornerMarkItemData>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, CornerMarkItemData value) {
                // Bind positions follow the column order in createQuery: 1 type, 2 priority, 3
                // location, 4 icon, 5 name.
                stmt.bindLong(1, (long) value.getType());
                // A null priority becomes SQL NULL, which the nullable priority column accepts.
                if (value.getPriority() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, (long) value.getPriority());
                }

                if (value.getLocation() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLocation());
                }

                // The url property is written to parameter 4, which is the icon column.
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }

                if (value.getName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getName());
                }

            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `corner_mark`(`type`,`priority`,`location`,`icon`,`name`) VALUES (?,?,?,?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CornerMarkItemData>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, CornerMarkItemData value) {
                stmt.bindLong(1, (long) value.getType());
                if (value.getPriority() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, (long) value.getPriority());
                }

                if (value.getLocation() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLocation());
                }

                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }

                if (value.getName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getName());
                }

                // Parameter 6 fills WHERE type = ?. It has the same value as parameter 1, so the
                // row is matched by the item's own type.
                stmt.bindLong(6, (long) value.getType());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `corner_mark` SET `type` = ?,`priority` = ?,`location` = ?,`icon` = ?,`name` = ? WHERE `type` = ?";
            }
        };
        // A SharedSQLiteStatement compiles its query once. acquire hands out the compiled
        // statement and release returns it for reuse.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM corner_mark";
            }
        };
        this.deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE  FROM corner_mark where type = ?";
            }
        };
    }

    @Override
    public void insertAll(List<CornerMarkItemData> cornerMarks) {
        // The whole list is written in one transaction. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row. An empty
        // list commits nothing.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(cornerMarks);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it is returned even when the delete fails.
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }

    }

    @Override
    public void deleteByType(int type) {
        SupportSQLiteStatement _stmt = this.deleteByTypeStatement.acquire();
        this.database.beginTransaction();

        try {
            // type is bound on every call because the compiled statement is shared between calls.
            _stmt.bindLong(1, (long) type);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByTypeStatement.release(_stmt);
        }

    }

    @Override
    public CornerMarkItemData findByType(int type) {
        // The 1 is the number of bind arguments the query holds.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM corner_mark WHERE type = ? ", 1);
        _statement.bindLong(1, (long) type);
        Cursor cursor = this.database.query(_statement);

        CornerMarkItemData _result = null;
        try {
            // getColumnIndexOrThrow throws if a column is missing, before any row is read, and
            // finally still closes the cursor.
            int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfPriority = cursor.getColumnIndexOrThrow("priority");
            int _cursorIndexOfLocation = cursor.getColumnIndexOrThrow("location");
            int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("icon");
            int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            // Only the first row is read; type is the primary key, so at most one row matches. The
            // method returns null when no row matches.
            if (cursor.moveToFirst()) {
                _result = new CornerMarkItemData();
                _result.setType(cursor.getInt(_cursorIndexOfType));
                // isNull is checked first because getInt cannot tell a stored NULL from a number.
                if (!cursor.isNull(_cursorIndexOfPriority)) {
                    _result.setPriority(cursor.getInt(_cursorIndexOfPriority));
                } else {
                    _result.setPriority((Integer) null);
                }

                // getString returns null for SQL NULL, so the text columns need no separate check.
                _result.setLocation(cursor.getString(_cursorIndexOfLocation));
                _result.setUrl(cursor.getString(_cursorIndexOfUrl));
                _result.setName(cursor.getString(_cursorIndexOfName));
            }
        } finally {
            // The cursor is closed and the pooled query released even if reading a column throws.
            cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List<CornerMarkItemData> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM corner_mark", 0);
        Cursor cursor = this.database.query(_statement);

        List<CornerMarkItemData> _result;
        try {
            int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfPriority = cursor.getColumnIndexOrThrow("priority");
            int _cursorIndexOfLocation = cursor.getColumnIndexOrThrow("location");
            int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("icon");
            int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            // The list is sized from the row count. An empty table yields an empty list, never
            // null.
            _result = new ArrayList(cursor.getCount());

            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (cursor.moveToNext()) {
                CornerMarkItemData _item = new CornerMarkItemData();
                _item.setType(cursor.getInt(_cursorIndexOfType));
                if (cursor.isNull(_cursorIndexOfPriority)) {
                    _item.setPriority((Integer) null);
                } else {
                    _item.setPriority(cursor.getInt(_cursorIndexOfPriority));
                }

                _item.setLocation(cursor.getString(_cursorIndexOfLocation));
                _item.setUrl(cursor.getString(_cursorIndexOfUrl));
                _item.setName(cursor.getString(_cursorIndexOfName));
                _result.add(_item);
            }
        } finally {
            cursor.close();
            _statement.release();
        }

        return _result;
    }
}
