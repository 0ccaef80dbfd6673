/*
 * Room DAO for the share_config table. It writes ShareConfig rows, deletes them all and reads them
 * back, mapping each entity's nullable Boolean flag to an INTEGER column holding 1, 0 or NULL and
 * back again. Each statement is built once in the constructor against the given database, and each
 * write runs inside a database transaction, so a batch lands whole or not at all.
 * getAllShareConfigs finds columns by name, so it does not depend on column order in the table.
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
 * 分享配置表的属性和方法
 */

public final class ShareConfigDaoImpl implements ShareConfigDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public ShareConfigDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter(roomDatabase) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE lets resource_id, the primary key, decide duplicates: a row
                // with an existing id overwrites the stored one, and within one list a later entry
                // with the same id wins.
                return "INSERT OR REPLACE INTO `share_config`(`resource_id`,`tips`,`is_show_icon`,`share_topic`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                ShareConfig shareConfig = (ShareConfig) entity;
                // Parameters 1 to 4 follow the column order in the statement; tips and topic bind
                // NULL when absent instead of failing.
                statement.bindLong(1, shareConfig.getResource_id());
                if (shareConfig.getTips() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, shareConfig.getTips());
                }
                // The flag maps true to 1, false to 0 and null to SQL NULL, so all three states
                // survive a write and a read.
                Boolean isShowIcon = shareConfig.get_is_show_icon();
                Integer value = null;
                if (isShowIcon != null) {
                    value = Integer.valueOf(isShowIcon ? 1 : 0);
                }
                if (value == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, (long) value);
                }
                if (shareConfig.getTopic() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, shareConfig.getTopic());
                }
            }

        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `share_config` SET `resource_id` = ?,`tips` = ?,`is_show_icon` = ?,`share_topic` = ? WHERE `resource_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                ShareConfig shareConfig = (ShareConfig) entity;
                statement.bindLong(1, shareConfig.getResource_id());
                if (shareConfig.getTips() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, shareConfig.getTips());
                }
                Boolean isShowIcon = shareConfig.get_is_show_icon();
                Integer value = null;
                if (isShowIcon != null) {
                    value = Integer.valueOf(isShowIcon ? 1 : 0);
                }
                if (value == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, (long) value);
                }
                if (shareConfig.getTopic() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, shareConfig.getTopic());
                }
                statement.bindLong(5, shareConfig.getResource_id());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM share_config";
            }
        };
    }

    @Override
    public void insertAll(List<ShareConfig> list) {
        this.database.beginTransaction();
        try {
            // The adapter runs its compiled statement once per list entry; if any entry throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every row of this
            // call.
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired before the transaction and released in finally, so it
        // goes back for reuse even when the delete throws.
        SupportSQLiteStatement acquire = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(acquire);
        }
    }

    @Override
    public List<ShareConfig> getAllShareConfigs() {
        // The query takes zero bind arguments, and the pooled query object is released only after
        // the cursor is closed.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM share_config", 0);
        Cursor query = this.database.query(acquire);
        try {
            // getColumnIndexOrThrow fails at once if the table lacks an expected column, instead
            // of reading a wrong slot.
            int columnIndexOrThrow = query.getColumnIndexOrThrow("resource_id");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("tips");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("is_show_icon");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("share_topic");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                long j = query.getLong(columnIndexOrThrow);
                String string = query.getString(columnIndexOrThrow2);
                Integer num = null;
                // isNull is checked first because getInt returns 0 for NULL, which would turn an
                // unknown flag into false; for example, a stored 2 gives true, 0 gives false and
                // NULL gives null.
                if (!query.isNull(columnIndexOrThrow3)) {
                    num = Integer.valueOf(query.getInt(columnIndexOrThrow3));
                }
                Boolean bool = num == null ? null : Boolean.valueOf(num.intValue() != 0);
                String string2 = query.getString(columnIndexOrThrow4);
                arrayList.add(new ShareConfig(j, string, bool, string2));
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
