/*
 * Room DAO for the user_click table, which keeps one nullable last-click time per resource_id.
 * insertUserClicks adds only ids not yet stored, updateUserClick rewrites an existing row by id,
 * and getAllUserClicks reads every row back. Each write runs in its own transaction.
 */
package com.sollanor.fuport.common.shareconfigstg;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户点击表的属性和方法
 */

public final class UserClickDaoImpl implements UserClickDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public UserClickDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<UserClick>(roomDatabase) {
            @Override
            public String createQuery() {
                // INSERT OR IGNORE keeps the stored row when resource_id already exists, so
                // inserting a known id again leaves its last_click_time untouched; updateUserClick
                // is the way to change it.
                return "INSERT OR IGNORE INTO `user_click`(`resource_id`,`last_click_time`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserClick userClick) {
                statement.bindLong(1, userClick.getResource_id());
                // A null time is stored as SQL NULL rather than unboxed, which would throw.
                if (userClick.getLast_click_time() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, userClick.getLast_click_time().longValue());
                }
            }

        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserClick>(roomDatabase) {
            @Override
            public String createQuery() {
                // The WHERE id comes from parameter 3, bound to the same resource_id as the SET
                // value, so the row keeps its key; an id with no stored row updates nothing.
                return "UPDATE OR REPLACE `user_click` SET `resource_id` = ?,`last_click_time` = ? WHERE `resource_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserClick userClick) {
                statement.bindLong(1, userClick.getResource_id());
                if (userClick.getLast_click_time() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, userClick.getLast_click_time().longValue());
                }
                statement.bindLong(3, userClick.getResource_id());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM user_click";
            }
        };
    }

    @Override
    public void insertUserClicks(List<UserClick> list) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateUserClick(UserClick userClick) {
        this.database.beginTransaction();
        try {
            // handle binds and runs the update for this one entity; on failure the transaction is
            // never marked successful, so endTransaction rolls it back.
            this.updateAdapter.handle(userClick);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<UserClick> getAllUserClicks() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM user_click", 0);
        Cursor query = this.database.query(acquire);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("resource_id");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("last_click_time");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                long j = query.getLong(columnIndexOrThrow);
                Long l = null;
                // isNull guards the read because getLong gives 0 for NULL, which would look like a
                // real time of zero; a NULL column yields a null Long instead.
                if (!query.isNull(columnIndexOrThrow2)) {
                    l = Long.valueOf(query.getLong(columnIndexOrThrow2));
                }
                arrayList.add(new UserClick(j, l));
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
