/*
 * Implements FilterLabelDao by hand over one RoomDatabase. The constructor builds insert, delete
 * and update adapters whose bind methods map FilterLabelInfo getters to SQL parameters by
 * position. getAllLabels runs the ordered select and builds FilterLabelInfo objects from the
 * cursor. Column names in the SQL strings must match the table and keep the same order as the bind
 * calls.
 */
package com.sollanor.fuport.filter.db.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;

import java.util.ArrayList;
import java.util.List;

public final class FilterLabelDaoImpl extends FilterLabelDao{
    /**
     * Every query and adapter in this class runs against this database.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public FilterLabelDaoImpl(RoomDatabase  __db) {
        this.__db = __db;
        // With OR REPLACE, a row that conflicts with an existing one replaces it instead of the
        // insert failing.
        this.insertAdapter = (EntityInsertionAdapter)(new EntityInsertionAdapter(__db) {
            @Override
            public final String createQuery() {
                return "INSERT OR REPLACE INTO `filter_label_info`(`category`,`id`,`remark_name`,`display_name`,`insert_order`) VALUES (?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, Object entity) {
                // Positions 1 to 5 follow the column list in createQuery: category, id,
                // remark_name, display_name, insert_order. Each null getter binds NULL rather than
                // unboxing a null wrapper, which would throw.
                FilterLabelInfo value = (FilterLabelInfo)entity;
                if (value.getCategory() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getCategory());
                }

                if (value.getLabelId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, value.getLabelId().longValue());
                }

                if (value.getRemarkName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getRemarkName());
                }

                if (value.getDisplayName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getDisplayName());
                }

                if (value.getInsertOrder() == null) {
                    statement.bindNull(5);
                } else {
                    // The Integer order is widened to long because the statement binds integers
                    // only as long.
                    statement.bindLong(5, (long)value.getInsertOrder().intValue());
                }

            }
        });
        // Deletes by id alone, so only getLabelId matters. A null id binds NULL, and since id =
        // NULL is never true in SQL, nothing is deleted.
        this.deleteAdapter = (EntityDeletionOrUpdateAdapter)(new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public final String createQuery() {
                return "DELETE FROM `filter_label_info` WHERE `id` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, Object entity) {
                FilterLabelInfo value = (FilterLabelInfo)entity;
                    if (value.getLabelId() == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindLong(1, value.getLabelId().longValue());
                    }
            }
        });
        // Parameters 1 to 5 set the columns and parameter 6 is the WHERE id. Both ids come from
        // the same getter, so this adapter never changes a row's key.
        this.updateAdapter = (EntityDeletionOrUpdateAdapter)(new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public final String createQuery() {
                return "UPDATE OR REPLACE `filter_label_info` SET `category` = ?,`id` = ?,`remark_name` = ?,`display_name` = ?,`insert_order` = ? WHERE `id` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, Object entity) {
                FilterLabelInfo value = (FilterLabelInfo)entity;
                if (value.getCategory() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getCategory());
                }

                if (value.getLabelId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, value.getLabelId().longValue());
                }

                if (value.getRemarkName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getRemarkName());
                }

                if (value.getDisplayName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getDisplayName());
                }

                if (value.getInsertOrder() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, (long)value.getInsertOrder().intValue());
                }

                // Binds labelId a second time for the WHERE clause. A null id matches no row.
                if (value.getLabelId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, value.getLabelId().longValue());
                }
            }
        });
    }

    @Override
    public final List<FilterLabelInfo> getAllLabels() {
        String sql = "SELECT * FROM filter_label_info ORDER BY insert_order ASC";
        // The statement has zero bind slots and comes from a shared pool, so it must be released;
        // the finally block does this.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        Cursor _cursor = this.__db.query(_statement);
        List list;
        try {
            // Indexes are looked up once, before the loop. A missing column makes
            // getColumnIndexOrThrow throw IllegalArgumentException, and finally still closes the
            // cursor.
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfRemarkName = _cursor.getColumnIndexOrThrow("remark_name");
            int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            int _cursorIndexOfInsertOrder = _cursor.getColumnIndexOrThrow("insert_order");
            // Presized to the cursor's row count. An empty table gives an empty list, never null.
            List _result = (List)(new ArrayList(_cursor.getCount()));

            while (_cursor.moveToNext()) {
                FilterLabelInfo item = new FilterLabelInfo();
                String text = _cursor.getString(_cursorIndexOfCategory);
                item.setCategory(text);
                // The Long and Integer fields test isNull first, so a NULL column stays null
                // instead of being read as a number.
                item.setLabelId(_cursor.isNull(_cursorIndexOfLabelId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfLabelId)));
                text = _cursor.getString(_cursorIndexOfRemarkName);
                item.setRemarkName(text);
                text = _cursor.getString(_cursorIndexOfDisplayName);
                item.setDisplayName(text);
                item.setInsertOrder(_cursor.isNull(_cursorIndexOfInsertOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfInsertOrder)));
                _result.add(item);
            }

            list = _result;
        } finally {
            // Runs on success and on exception alike, so the cursor is closed and the statement
            // goes back to the pool.
            _cursor.close();
            _statement.release();
        }

        return list;
    }


}
