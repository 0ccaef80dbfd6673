/*
 * Maps rows of the SQLite table filterV2 to FilterV2Entity objects and back, using the
 * RoomDatabase passed to the constructor. The constructor only prepares statement objects that
 * carry SQL text. Each later call borrows one, binds its arguments by 1-based position and returns
 * it in a finally block. Every query filters by country_code and copies each cursor row, column by
 * column, into a new entity. SQL NULL stays Java null, and the integer columns auto_down, is_none
 * and is_visible become Boolean, with any nonzero value read as TRUE. The one write method shown
 * wraps its delete in a transaction, so the delete either commits or rolls back as a whole.
 */
package com.sollanor.fuport.filter.db.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollanor.fuport.filter.db.room.entity.FilterV2Entity;

import java.util.ArrayList;
import java.util.List;

/* Room-generated DAO implementation for the filterV2 table. */
public final class FilterDaoImpl extends FilterDao {
    /**
     * Holds the DELETE that removes one entity's row, matched on both its id and its country_code.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFilterV2Entity;
    /**
     * Holds the INSERT OR REPLACE that writes all 27 columns of one entity in a fixed column
     * order.
     */
    private final EntityInsertionAdapter __insertionAdapterOfFilterV2Entity;
    /**
     * Holds a fixed statement whose SQL removes every row carrying the bound country code,
     * whatever its use_status.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByCountryCode;
    /**
     * Holds the reusable statement that deleteUsedByCountry binds and runs; its SQL removes rows
     * with use_status 2 for one country code.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteUnused;
    /**
     * Holds a fixed statement whose SQL changes downloaded from 1 to 0 for one country code.
     */
    private final SharedSQLiteStatement __preparedStmtOfResetDownloadedFlag;
    /**
     * The database behind every statement and query here; deleteUsedByCountry also uses it to
     * begin, mark and end its transaction.
     */
    private final RoomDatabase __db;
    /**
     * Holds the UPDATE OR REPLACE that rewrites all 27 columns of the row matching the entity's
     * current id and country_code.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfFilterV2Entity;

    /**
     * Builds the statement objects but touches no data: each one supplies its SQL through
     * createQuery, and Room compiles that SQL only when the statement is first acquired.
     */
    public FilterDaoImpl(RoomDatabase database) {
        // The same database is also handed to each adapter below, so all statements and the
        // queries in the methods share one connection source.
        __db = database;
        // Binding is done per entity in bind, so one compiled insert statement can be reused for
        // many entities.
        this.__insertionAdapterOfFilterV2Entity = new EntityInsertionAdapter<FilterV2Entity>(database) {
            @Override
            public final String createQuery() {
                // The column list and the 27 placeholders must stay in the same order as the bind
                // indexes below. OR REPLACE means that if the new row clashes with an existing one
                // on a unique or primary key, the old row is deleted and the new one is inserted
                // in its place, instead of the insert failing.
                return "INSERT OR REPLACE INTO `filterV2`(`id`,`unzip_url`,`use_status`,`category`,`category_code`,`display_name`,`version`,`type`,`zip_url`,`md5`,`name`,`update_version`,`update_fail_time`,`downloaded`,`icon`,`click_icon`,`auto_down`,`is_none`,`use_time`,`is_new`,`download_time`,`collection_time`,`subtitle`,`is_visible`,`country_code`,`slide_config`,`label_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, FilterV2Entity value) {
                // These three hold the 1, 0 or null form of the entity's Boolean fields just
                // before they are bound.
                Integer _tmp;
                Integer _tmp_1;
                Integer _tmp_2;
                // Every field follows the same pattern: bind NULL when the getter returns null,
                // otherwise bind the value at the 1-based position of its column in the INSERT
                // list. id takes position 1.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    // The null check above is what makes this unboxing safe; without it a null id
                    // would throw NullPointerException here.
                    statement.bindLong(1, value.getId());
                }
                // Text fields go through bindString. A null must be sent with bindNull instead,
                // which is why every string field is checked first.
                if (value.getUnzipUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUnzipUrl());
                }
                if (value.getUseStatus() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getUseStatus());
                }
                if (value.getCategory() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getCategory());
                }
                if (value.getCategoryCode() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, value.getCategoryCode());
                }
                if (value.getDisplayName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDisplayName());
                }
                if (value.getVersion() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, value.getVersion());
                }
                if (value.getType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, value.getType());
                }
                if (value.getZipUrl() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getZipUrl());
                }
                if (value.getMd5() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getMd5());
                }
                if (value.getName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getName());
                }
                // update_version and update_fail_time take positions 12 and 13 as long values.
                if (value.getUpdateVersion() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, value.getUpdateVersion());
                }
                if (value.getUpdateFailTime() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, value.getUpdateFailTime());
                }
                // downloaded is bound as a plain number. It is the column that the reset statement
                // later compares against 1.
                if (value.getDownloaded() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, value.getDownloaded());
                }
                if (value.getIcon() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getIcon());
                }
                // The entity's iconSelected value is stored in the click_icon column at position
                // 16, so the getter name and the column name differ here.
                if (value.getIconSelected() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getIconSelected());
                }
                // Converts the Boolean to an integer: TRUE becomes 1, FALSE becomes 0, and null
                // stays null. auto_down therefore holds 1, 0 or NULL.
                if (value.getAutoDown() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getAutoDown() ? 1 : 0;
                }
                if (_tmp == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, _tmp);
                }
                // is_none is converted the same way, so FALSE is stored as 0 at position 18 and
                // can be told apart from a missing value, which is stored as NULL.
                if (value.getIsNone() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getIsNone() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, _tmp_1);
                }
                if (value.getUseTime() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, value.getUseTime());
                }
                // is_new is an Integer on the entity and is bound unchanged, not converted from a
                // Boolean. A value such as 2 is stored as 2.
                if (value.getIsNew() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, value.getIsNew());
                }
                if (value.getDownloadTime() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, value.getDownloadTime());
                }
                if (value.getCollectionTime() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindLong(22, value.getCollectionTime());
                }
                // The entity's filterSubTitle goes into the subtitle column at position 23.
                if (value.getFilterSubTitle() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, value.getFilterSubTitle());
                }
                // isVisible() is converted like the other Booleans and is bound at position 24
                // into is_visible.
                if (value.isVisible() == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = value.isVisible() ? 1 : 0;
                }
                if (_tmp_2 == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindLong(24, _tmp_2);
                }
                // country_code at position 25 is also one of the two columns that the delete and
                // update adapters use to find a row.
                if (value.getCountryCode() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, value.getCountryCode());
                }
                if (value.getSlideConfig() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, value.getSlideConfig());
                }
                // label_id is the 27th and last placeholder. A new column needs a new column name,
                // a new placeholder and a new bind here, all at matching positions.
                if (value.getLabelId() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindLong(27, value.getLabelId());
                }
            }
        };
        // Binds only the two key values of the entity. The other fields play no part in choosing
        // which row is deleted.
        this.__deletionAdapterOfFilterV2Entity = new EntityDeletionOrUpdateAdapter<FilterV2Entity>(database) {
            @Override
            public final String createQuery() {
                // A row is removed only when both its id and its country_code equal the entity's
                // values, so an entity with the same id but a different country code leaves this
                // row alone.
                return "DELETE FROM `filterV2` WHERE `id` = ? AND `country_code` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, FilterV2Entity value) {
                // A null id or country code is bound as NULL. In SQL `= NULL` is never true, so
                // such an entity deletes nothing.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                if (value.getCountryCode() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getCountryCode());
                }
            }
        };
        // Rewrites a whole row from an entity. The entity's key values are bound twice: once in
        // SET and once in WHERE.
        this.__updateAdapterOfFilterV2Entity = new EntityDeletionOrUpdateAdapter<FilterV2Entity>(database) {
            @Override
            public final String createQuery() {
                // Positions 1 to 27 set every column in the same order as the insert; positions 28
                // and 29 select the row by id and country_code. OR REPLACE deletes any other row
                // that the new values would clash with on a unique key, instead of failing the
                // update.
                return "UPDATE OR REPLACE `filterV2` SET `id` = ?,`unzip_url` = ?,`use_status` = ?,`category` = ?,`category_code` = ?,`display_name` = ?,`version` = ?,`type` = ?,`zip_url` = ?,`md5` = ?,`name` = ?,`update_version` = ?,`update_fail_time` = ?,`downloaded` = ?,`icon` = ?,`click_icon` = ?,`auto_down` = ?,`is_none` = ?,`use_time` = ?,`is_new` = ?,`download_time` = ?,`collection_time` = ?,`subtitle` = ?,`is_visible` = ?,`country_code` = ?,`slide_config` = ?,`label_id` = ? WHERE `id` = ? AND `country_code` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, FilterV2Entity value) {
                // These are the same Boolean-to-integer temporaries as in the insert adapter, one
                // each for auto_down, is_none and is_visible.
                Integer _tmp;
                Integer _tmp_1;
                Integer _tmp_2;
                // Positions 1 to 27 bind exactly as in the insert adapter. A change to the column
                // order there must be repeated here, or values land in the wrong columns.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                if (value.getUnzipUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUnzipUrl());
                }
                if (value.getUseStatus() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getUseStatus());
                }
                if (value.getCategory() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getCategory());
                }
                if (value.getCategoryCode() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, value.getCategoryCode());
                }
                if (value.getDisplayName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDisplayName());
                }
                if (value.getVersion() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, value.getVersion());
                }
                if (value.getType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, value.getType());
                }
                if (value.getZipUrl() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getZipUrl());
                }
                if (value.getMd5() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getMd5());
                }
                if (value.getName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getName());
                }
                if (value.getUpdateVersion() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, value.getUpdateVersion());
                }
                if (value.getUpdateFailTime() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, value.getUpdateFailTime());
                }
                if (value.getDownloaded() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, value.getDownloaded());
                }
                if (value.getIcon() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getIcon());
                }
                if (value.getIconSelected() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getIconSelected());
                }
                // auto_down is converted to 1, 0 or null exactly as on insert, so both paths store
                // a flag the same way.
                if (value.getAutoDown() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getAutoDown() ? 1 : 0;
                }
                if (_tmp == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, _tmp);
                }
                if (value.getIsNone() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getIsNone() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, _tmp_1);
                }
                if (value.getUseTime() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, value.getUseTime());
                }
                if (value.getIsNew() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, value.getIsNew());
                }
                if (value.getDownloadTime() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, value.getDownloadTime());
                }
                if (value.getCollectionTime() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindLong(22, value.getCollectionTime());
                }
                if (value.getFilterSubTitle() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, value.getFilterSubTitle());
                }
                if (value.isVisible() == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = value.isVisible() ? 1 : 0;
                }
                if (_tmp_2 == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindLong(24, _tmp_2);
                }
                if (value.getCountryCode() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, value.getCountryCode());
                }
                if (value.getSlideConfig() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, value.getSlideConfig());
                }
                if (value.getLabelId() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindLong(27, value.getLabelId());
                }
                // Position 28 repeats the id for the WHERE clause. Position 1 sets id to this same
                // value, so an update keeps the row's id as it is.
                if (value.getId() == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindLong(28, value.getId());
                }
                // Position 29 repeats the country code for the WHERE clause. When it is null
                // nothing matches, and the update changes no rows.
                if (value.getCountryCode() == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, value.getCountryCode());
                }
            }
        };
        // A statement with fixed SQL and a single placeholder, bound to the country code by
        // deleteUsedByCountry.
        this.__preparedStmtOfDeleteUnused = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                // Both conditions must hold. Rows of the same country with use_status NULL or any
                // value other than 2 are kept.
                return "DELETE FROM filterV2 WHERE use_status = 2 AND country_code = ?";
            }
        };
        // One placeholder for the country code; every row carrying that code is removed.
        this.__preparedStmtOfDeleteByCountryCode = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM filterV2 WHERE country_code = ?";
            }
        };
        // The WHERE clause touches only rows whose downloaded equals exactly 1. For example, rows
        // holding 1, 0 and NULL end up holding 0, 0 and NULL.
        this.__preparedStmtOfResetDownloadedFlag = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "UPDATE filterV2 SET downloaded = 0 WHERE downloaded = 1 AND country_code = ?";
            }
        };
    }

    /**
     * Removes the rows of one country whose use_status is 2 and returns how many were deleted. The
     * statement is acquired before the transaction begins and released after it ends, so it is
     * held for the whole transaction and is returned even when the delete throws.
     */
    @Override
    public final int deleteUsedByCountry(String code) {
        // acquire hands out the shared compiled statement, or a fresh one when another caller is
        // already using the shared one. That is why it must be given back with release.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteUnused.acquire();
        this.__db.beginTransaction();
        try {
            // A null code binds NULL. No row matches `country_code = NULL`, so the method then
            // returns 0.
            if (code == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, code);
            }
            // executeUpdateDelete returns the number of rows affected. For example, three rows
            // with use_status 2 under this code give 3.
            int _tmp = _stmt.executeUpdateDelete();
            // Marking success before endTransaction is what commits the delete. If
            // executeUpdateDelete throws, this line is skipped and endTransaction rolls the delete
            // back.
            this.__db.setTransactionSuccessful();
            return _tmp;
        } finally {
            // The transaction is ended first and the statement released second, so the next caller
            // can rebind the statement only after this delete is finished.
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteUnused.release(_stmt);
        }
    }

    /**
     * Returns every row whose country_code equals code, each as a new entity. The SQL has no ORDER
     * BY, so the query does not fix the order of the list.
     */
    @Override
    public final List<FilterV2Entity> getAllByCountry(String code) {
        // Takes a pooled query object with room for one argument. The release in the finally block
        // returns it to the pool.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM filterV2 WHERE country_code = ?", 1);
        // A null code binds NULL, which matches no row, so the method returns an empty list.
        if (code == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, code);
        }
        // The cursor is opened before the try, and the finally block closes it whatever happens
        // while reading.
        Cursor _cursor = this.__db.query(_statement);
        try {
            // Each column index is looked up once by name, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is missing from the table, so the whole
            // read fails instead of returning partial entities.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            int _cursorIndexOfCategoryCode = _cursor.getColumnIndexOrThrow("category_code");
            int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            // The click_icon column feeds setIconSelected, the reverse of position 16 in the
            // insert.
            int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("click_icon");
            int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
            int _cursorIndexOfIsNone = _cursor.getColumnIndexOrThrow("is_none");
            int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            int _cursorIndexOfFilterSubTitle = _cursor.getColumnIndexOrThrow("subtitle");
            int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
            int _cursorIndexOfSlideConfig = _cursor.getColumnIndexOrThrow("slide_config");
            int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("label_id");
            // The list is sized to the cursor's row count. With no matching rows it is returned
            // empty, never null.
            List<FilterV2Entity> _result = new ArrayList<>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once
            // and returns false after the last.
            while (_cursor.moveToNext()) {
                FilterV2Entity _item = new FilterV2Entity();
                // getLong cannot report NULL, so isNull is checked first. A NULL id stays null
                // instead of turning into a number.
                _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                // Text columns are passed straight from getString to the setter, with no isNull
                // check.
                _item.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                _item.setUseStatus(_cursor.isNull(_cursorIndexOfUseStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUseStatus)));
                _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
                _item.setCategoryCode(_cursor.isNull(_cursorIndexOfCategoryCode) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCategoryCode)));
                _item.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                _item.setVersion(_cursor.isNull(_cursorIndexOfVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfVersion)));
                _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfType)));
                _item.setZipUrl(_cursor.getString(_cursorIndexOfZipUrl));
                _item.setMd5(_cursor.getString(_cursorIndexOfMd5));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setUpdateVersion(_cursor.isNull(_cursorIndexOfUpdateVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateVersion)));
                _item.setUpdateFailTime(_cursor.isNull(_cursorIndexOfUpdateFailTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateFailTime)));
                _item.setDownloaded(_cursor.isNull(_cursorIndexOfDownloaded) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDownloaded)));
                _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
                _item.setIconSelected(_cursor.getString(_cursorIndexOfIconSelected));
                // _tmp is declared inside the loop, so it starts as null for each row. It is set
                // only when is_none is not NULL, so a NULL column leaves setIsNone with null.
                Integer _tmp = null;
                Integer _tmp_2 = _cursor.isNull(_cursorIndexOfAutoDown) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfAutoDown));
                // Any nonzero integer reads as TRUE. For example, 1 gives TRUE, 0 gives FALSE, 5
                // gives TRUE and NULL gives null.
                _item.setAutoDown(_tmp_2 == null ? null : Boolean.valueOf(_tmp_2 != 0));
                if (!_cursor.isNull(_cursorIndexOfIsNone)) {
                    _tmp = Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNone));
                }
                _item.setIsNone(_tmp == null ? null : Boolean.valueOf(_tmp != 0));
                _item.setUseTime(_cursor.isNull(_cursorIndexOfUseTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUseTime)));
                // is_new is read back as an Integer, matching how it is stored, without any
                // Boolean conversion.
                _item.setIsNew(_cursor.isNull(_cursorIndexOfIsNew) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNew)));
                _item.setDownloadTime(_cursor.isNull(_cursorIndexOfDownloadTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfDownloadTime)));
                _item.setCollectionTime(_cursor.isNull(_cursorIndexOfCollectionTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCollectionTime)));
                _item.setFilterSubTitle(_cursor.getString(_cursorIndexOfFilterSubTitle));
                // is_visible is decoded with the same nonzero rule and passed to setVisible.
                Integer _tmp_3 = _cursor.isNull(_cursorIndexOfIsVisible) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsVisible));
                _item.setVisible(_tmp_3 == null ? null : Boolean.valueOf(_tmp_3 != 0));
                _item.setCountryCode(_cursor.getString(_cursorIndexOfCountryCode));
                _item.setSlideConfig(_cursor.getString(_cursorIndexOfSlideConfig));
                _item.setLabelId(_cursor.isNull(_cursorIndexOfLabelId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfLabelId)));
                // Each row becomes its own new entity, so changing one list element does not
                // affect another.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object is released. Once released, the query
            // object may be rebound by another call and must not be used here again.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Maps rows exactly as getAllByCountry does, but only those with use_status 2. These are the
     * same rows that deleteUsedByCountry removes for the same code.
     */
    @Override
    public final List<FilterV2Entity> getUsedByCountry(String code) {
        // Both conditions must hold, so rows with use_status NULL or any other value are left out.
        // A null code yields an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM filterV2 WHERE use_status = 2 AND country_code = ?", 1);
        if (code == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, code);
        }
        // The query runs without an explicit transaction; the finally block below closes the
        // cursor and releases the query object.
        Cursor _cursor = this.__db.query(_statement);
        try {
            // If any of these 27 columns is missing, getColumnIndexOrThrow throws before any row
            // is read.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            int _cursorIndexOfCategoryCode = _cursor.getColumnIndexOrThrow("category_code");
            int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("click_icon");
            int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
            int _cursorIndexOfIsNone = _cursor.getColumnIndexOrThrow("is_none");
            int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            int _cursorIndexOfFilterSubTitle = _cursor.getColumnIndexOrThrow("subtitle");
            int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
            int _cursorIndexOfSlideConfig = _cursor.getColumnIndexOrThrow("slide_config");
            int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("label_id");
            // The list starts at the exact row count and is empty, not null, when nothing matches.
            List<FilterV2Entity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                FilterV2Entity _item = new FilterV2Entity();
                // Nullable numeric columns are checked with isNull first, so NULL stays null
                // rather than becoming 0.
                _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                _item.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                _item.setUseStatus(_cursor.isNull(_cursorIndexOfUseStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUseStatus)));
                _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
                _item.setCategoryCode(_cursor.isNull(_cursorIndexOfCategoryCode) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCategoryCode)));
                _item.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                _item.setVersion(_cursor.isNull(_cursorIndexOfVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfVersion)));
                _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfType)));
                _item.setZipUrl(_cursor.getString(_cursorIndexOfZipUrl));
                _item.setMd5(_cursor.getString(_cursorIndexOfMd5));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setUpdateVersion(_cursor.isNull(_cursorIndexOfUpdateVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateVersion)));
                _item.setUpdateFailTime(_cursor.isNull(_cursorIndexOfUpdateFailTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateFailTime)));
                _item.setDownloaded(_cursor.isNull(_cursorIndexOfDownloaded) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDownloaded)));
                _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
                _item.setIconSelected(_cursor.getString(_cursorIndexOfIconSelected));
                // _tmp is set only when is_none holds a value, so a NULL column reaches setIsNone
                // as null.
                Integer _tmp = null;
                Integer _tmp_2 = _cursor.isNull(_cursorIndexOfAutoDown) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfAutoDown));
                // A nonzero auto_down gives TRUE, 0 gives FALSE, and NULL gives null.
                _item.setAutoDown(_tmp_2 == null ? null : Boolean.valueOf(_tmp_2 != 0));
                if (!_cursor.isNull(_cursorIndexOfIsNone)) {
                    _tmp = Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNone));
                }
                _item.setIsNone(_tmp == null ? null : Boolean.valueOf(_tmp != 0));
                _item.setUseTime(_cursor.isNull(_cursorIndexOfUseTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUseTime)));
                _item.setIsNew(_cursor.isNull(_cursorIndexOfIsNew) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNew)));
                _item.setDownloadTime(_cursor.isNull(_cursorIndexOfDownloadTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfDownloadTime)));
                _item.setCollectionTime(_cursor.isNull(_cursorIndexOfCollectionTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCollectionTime)));
                _item.setFilterSubTitle(_cursor.getString(_cursorIndexOfFilterSubTitle));
                Integer _tmp_3 = _cursor.isNull(_cursorIndexOfIsVisible) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsVisible));
                // is_visible is decoded the same way before it is passed to setVisible.
                _item.setVisible(_tmp_3 == null ? null : Boolean.valueOf(_tmp_3 != 0));
                _item.setCountryCode(_cursor.getString(_cursorIndexOfCountryCode));
                _item.setSlideConfig(_cursor.getString(_cursorIndexOfSlideConfig));
                _item.setLabelId(_cursor.isNull(_cursorIndexOfLabelId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfLabelId)));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the row whose id and country_code both match, or null when there is none. It does
     * not throw on a miss.
     */
    @Override
    public final FilterV2Entity getById(long id, String countryCode) {
        // _tmp_3 is reused for all three Boolean columns. Each branch assigns it before it is
        // used, so no value carries over from one column to the next.
        Boolean _tmp_3;
        FilterV2Entity filterV2Entity;
        // Two placeholders: the id goes to position 1 and the country code to position 2.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM filterV2 WHERE id = ? AND country_code = ?", 2);
        // id is a primitive long, so it cannot be null and is bound directly. A null countryCode
        // binds NULL, matches nothing, and the method returns null.
        _statement.bindLong(1, id);
        if (countryCode == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, countryCode);
        }
        // The cursor is closed and the query released in the finally block on both the hit and the
        // miss path.
        Cursor _cursor = this.__db.query(_statement);
        try {
            // The indexes are resolved once by name; a missing column throws
            // IllegalArgumentException before any value is read.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            int _cursorIndexOfCategoryCode = _cursor.getColumnIndexOrThrow("category_code");
            int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("click_icon");
            int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
            int _cursorIndexOfIsNone = _cursor.getColumnIndexOrThrow("is_none");
            int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            int _cursorIndexOfFilterSubTitle = _cursor.getColumnIndexOrThrow("subtitle");
            int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
            int _cursorIndexOfSlideConfig = _cursor.getColumnIndexOrThrow("slide_config");
            int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("label_id");
            // moveToFirst returns false when no row matched, which leads to null. If more than one
            // row matched, only the first is read.
            if (_cursor.moveToFirst()) {
                FilterV2Entity _result = new FilterV2Entity();
                // Numeric columns keep NULL as null through the isNull check, exactly as in the
                // list queries.
                _result.setId(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                _result.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                _result.setUseStatus(_cursor.isNull(_cursorIndexOfUseStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUseStatus)));
                _result.setCategory(_cursor.getString(_cursorIndexOfCategory));
                _result.setCategoryCode(_cursor.isNull(_cursorIndexOfCategoryCode) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCategoryCode)));
                _result.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                _result.setVersion(_cursor.isNull(_cursorIndexOfVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfVersion)));
                _result.setType(_cursor.isNull(_cursorIndexOfType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfType)));
                _result.setZipUrl(_cursor.getString(_cursorIndexOfZipUrl));
                _result.setMd5(_cursor.getString(_cursorIndexOfMd5));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setUpdateVersion(_cursor.isNull(_cursorIndexOfUpdateVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateVersion)));
                _result.setUpdateFailTime(_cursor.isNull(_cursorIndexOfUpdateFailTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateFailTime)));
                _result.setDownloaded(_cursor.isNull(_cursorIndexOfDownloaded) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDownloaded)));
                _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
                _result.setIconSelected(_cursor.getString(_cursorIndexOfIconSelected));
                // auto_down: NULL gives null, 0 gives FALSE, and any other integer gives TRUE.
                Integer _tmp = _cursor.isNull(_cursorIndexOfAutoDown) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfAutoDown));
                if (_tmp == null) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = Boolean.valueOf(_tmp != 0);
                }
                _result.setAutoDown(_tmp_3);
                // is_none is read into its own _tmp_4, then decoded into _tmp_3 with the same
                // rule.
                Integer _tmp_4 = _cursor.isNull(_cursorIndexOfIsNone) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNone));
                if (_tmp_4 == null) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = Boolean.valueOf(_tmp_4 != 0);
                }
                _result.setIsNone(_tmp_3);
                _result.setUseTime(_cursor.isNull(_cursorIndexOfUseTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUseTime)));
                _result.setIsNew(_cursor.isNull(_cursorIndexOfIsNew) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNew)));
                _result.setDownloadTime(_cursor.isNull(_cursorIndexOfDownloadTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfDownloadTime)));
                _result.setCollectionTime(_cursor.isNull(_cursorIndexOfCollectionTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCollectionTime)));
                _result.setFilterSubTitle(_cursor.getString(_cursorIndexOfFilterSubTitle));
                // is_visible follows the same steps through _tmp_5 before setVisible.
                Integer _tmp_5 = _cursor.isNull(_cursorIndexOfIsVisible) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsVisible));
                if (_tmp_5 == null) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = Boolean.valueOf(_tmp_5 != 0);
                }
                _result.setVisible(_tmp_3);
                _result.setCountryCode(_cursor.getString(_cursorIndexOfCountryCode));
                _result.setSlideConfig(_cursor.getString(_cursorIndexOfSlideConfig));
                _result.setLabelId(_cursor.isNull(_cursorIndexOfLabelId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfLabelId)));
                filterV2Entity = _result;
            } else {
                filterV2Entity = null;
            }
            // Only one return is used, so the finally block runs once for both outcomes.
            return filterV2Entity;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the rows of one country whose id is in the given list. The SQL is built per call
     * with one placeholder per id.
     */
    @Override
    public final List<FilterV2Entity> getFiltersByIds(List<Long> ids, String countryCode) {
        // The SQL is assembled in a fresh builder, because the number of placeholders depends on
        // the list size.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM filterV2 WHERE country_code = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND id IN (");
        // ids.size() dereferences the list, so a null list throws NullPointerException before any
        // query is built.
        int _inputSize = ids.size();
        // Appends inputSize comma-separated question marks. For example, 3 ids give "?,?,?", and
        // the SQL ends with "AND id IN (?,?,?)". An empty list adds nothing and leaves "id IN ()".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        // The argument count is the number of ids plus one for the country code. For example, 3
        // ids give 4 arguments: the code at position 1 and the ids at 2, 3 and 4.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize + 1);
        // A null country code binds NULL, which matches no row whatever ids are given.
        if (countryCode == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, countryCode);
        }
        // ids are bound after the country code placeholder
        int _argIndex = 2;
        // The ids are bound in list order, so the nth id lands at position n+1. A null element
        // binds NULL, which `id IN (...)` never matches.
        for (Long _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item.longValue());
            }
            _argIndex++;
        }
        // The cursor is opened only after every placeholder is bound, and is closed in the finally
        // block.
        Cursor _cursor = this.__db.query(_statement);
        try {
            // Each column index is looked up by name once per call, outside the row loop.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            int _cursorIndexOfCategoryCode = _cursor.getColumnIndexOrThrow("category_code");
            int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("click_icon");
            int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
            int _cursorIndexOfIsNone = _cursor.getColumnIndexOrThrow("is_none");
            int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            int _cursorIndexOfFilterSubTitle = _cursor.getColumnIndexOrThrow("subtitle");
            int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
            int _cursorIndexOfSlideConfig = _cursor.getColumnIndexOrThrow("slide_config");
            int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("label_id");
            // The result follows the cursor's order, not the order of ids, because the SQL has no
            // ORDER BY. A repeated id in the list does not repeat a row, since each table row is
            // tested once against the IN set.
            List<FilterV2Entity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Every row is copied into a new entity, with the same NULL handling as the other
                // list queries.
                FilterV2Entity _item2 = new FilterV2Entity();
                _item2.setId(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                _item2.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                _item2.setUseStatus(_cursor.isNull(_cursorIndexOfUseStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUseStatus)));
                _item2.setCategory(_cursor.getString(_cursorIndexOfCategory));
                _item2.setCategoryCode(_cursor.isNull(_cursorIndexOfCategoryCode) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCategoryCode)));
                _item2.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                _item2.setVersion(_cursor.isNull(_cursorIndexOfVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfVersion)));
                _item2.setType(_cursor.isNull(_cursorIndexOfType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfType)));
                _item2.setZipUrl(_cursor.getString(_cursorIndexOfZipUrl));
                _item2.setMd5(_cursor.getString(_cursorIndexOfMd5));
                _item2.setName(_cursor.getString(_cursorIndexOfName));
                _item2.setUpdateVersion(_cursor.isNull(_cursorIndexOfUpdateVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateVersion)));
                _item2.setUpdateFailTime(_cursor.isNull(_cursorIndexOfUpdateFailTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateFailTime)));
                _item2.setDownloaded(_cursor.isNull(_cursorIndexOfDownloaded) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDownloaded)));
                _item2.setIcon(_cursor.getString(_cursorIndexOfIcon));
                _item2.setIconSelected(_cursor.getString(_cursorIndexOfIconSelected));
                // _tmp stays null unless is_none holds a value, so a NULL column reaches setIsNone
                // as null.
                Integer _tmp = null;
                Integer _tmp_2 = _cursor.isNull(_cursorIndexOfAutoDown) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfAutoDown));
                // auto_down decodes as nonzero to TRUE, 0 to FALSE and NULL to null.
                _item2.setAutoDown(_tmp_2 == null ? null : Boolean.valueOf(_tmp_2 != 0));
                if (!_cursor.isNull(_cursorIndexOfIsNone)) {
                    _tmp = Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNone));
                }
                _item2.setIsNone(_tmp == null ? null : Boolean.valueOf(_tmp != 0));
                _item2.setUseTime(_cursor.isNull(_cursorIndexOfUseTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUseTime)));
                _item2.setIsNew(_cursor.isNull(_cursorIndexOfIsNew) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNew)));
                _item2.setDownloadTime(_cursor.isNull(_cursorIndexOfDownloadTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfDownloadTime)));
                _item2.setCollectionTime(_cursor.isNull(_cursorIndexOfCollectionTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCollectionTime)));
                _item2.setFilterSubTitle(_cursor.getString(_cursorIndexOfFilterSubTitle));
                // is_visible goes through the same integer-to-Boolean step before setVisible.
                Integer _tmp_3 = _cursor.isNull(_cursorIndexOfIsVisible) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsVisible));
                _item2.setVisible(_tmp_3 == null ? null : Boolean.valueOf(_tmp_3 != 0));
                _item2.setCountryCode(_cursor.getString(_cursorIndexOfCountryCode));
                _item2.setSlideConfig(_cursor.getString(_cursorIndexOfSlideConfig));
                _item2.setLabelId(_cursor.isNull(_cursorIndexOfLabelId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfLabelId)));
                _result.add(_item2);
            }
            return _result;
        } finally {
            // The cursor is closed first, then the pooled query object is released.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the rows of one country that have use_status 1 and a positive collection_time,
     * sorted by that time.
     */
    @Override
    public final List<FilterV2Entity> getRecentlyCollectedByCountry(String code) {
        // `collection_time > 0` leaves out NULL, 0 and negative values. DESC puts larger values
        // first, so times 100, 300 and 200 come back as 300, 200, 100. Rows with equal times have
        // no defined order between them.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM filterV2 WHERE collection_time > 0 AND use_status = 1 AND country_code = ? ORDER BY collection_time DESC", 1);
        // A null code binds NULL and matches no row, so the method returns an empty list.
        if (code == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, code);
        }
        // The sort is done by SQLite, and the loop below keeps the cursor order as it fills the
        // list.
        Cursor _cursor = this.__db.query(_statement);
        try {
            // The column indexes are resolved once. A missing column throws before any row is
            // read.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            int _cursorIndexOfCategoryCode = _cursor.getColumnIndexOrThrow("category_code");
            int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            int _cursorIndexOfIconSelected = _cursor.getColumnIndexOrThrow("click_icon");
            int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
            int _cursorIndexOfIsNone = _cursor.getColumnIndexOrThrow("is_none");
            int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            int _cursorIndexOfFilterSubTitle = _cursor.getColumnIndexOrThrow("subtitle");
            int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
            int _cursorIndexOfSlideConfig = _cursor.getColumnIndexOrThrow("slide_config");
            int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("label_id");
            // The list is sized to the row count and is empty, not null, when no row qualifies.
            List<FilterV2Entity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                FilterV2Entity _item = new FilterV2Entity();
                _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                _item.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                _item.setUseStatus(_cursor.isNull(_cursorIndexOfUseStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUseStatus)));
                _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
                _item.setCategoryCode(_cursor.isNull(_cursorIndexOfCategoryCode) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCategoryCode)));
                _item.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                _item.setVersion(_cursor.isNull(_cursorIndexOfVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfVersion)));
                _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfType)));
                _item.setZipUrl(_cursor.getString(_cursorIndexOfZipUrl));
                _item.setMd5(_cursor.getString(_cursorIndexOfMd5));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setUpdateVersion(_cursor.isNull(_cursorIndexOfUpdateVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateVersion)));
                _item.setUpdateFailTime(_cursor.isNull(_cursorIndexOfUpdateFailTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateFailTime)));
                _item.setDownloaded(_cursor.isNull(_cursorIndexOfDownloaded) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDownloaded)));
                _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
                _item.setIconSelected(_cursor.getString(_cursorIndexOfIconSelected));
                // _tmp is set only when is_none is not NULL, so a missing flag stays null on the
                // entity.
                Integer _tmp = null;
                Integer _tmp_2 = _cursor.isNull(_cursorIndexOfAutoDown) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfAutoDown));
                _item.setAutoDown(_tmp_2 == null ? null : Boolean.valueOf(_tmp_2 != 0));
                if (!_cursor.isNull(_cursorIndexOfIsNone)) {
                    _tmp = Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNone));
                }
                _item.setIsNone(_tmp == null ? null : Boolean.valueOf(_tmp != 0));
                _item.setUseTime(_cursor.isNull(_cursorIndexOfUseTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUseTime)));
                _item.setIsNew(_cursor.isNull(_cursorIndexOfIsNew) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNew)));
                _item.setDownloadTime(_cursor.isNull(_cursorIndexOfDownloadTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfDownloadTime)));
                // collection_time is copied back as a Long. Every row returned here holds a
                // positive value, because of the WHERE clause.
                _item.setCollectionTime(_cursor.isNull(_cursorIndexOfCollectionTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCollectionTime)));
                _item.setFilterSubTitle(_cursor.getString(_cursorIndexOfFilterSubTitle));
                // is_visible is decoded with the nonzero rule before setVisible.
                Integer _tmp_3 = _cursor.isNull(_cursorIndexOfIsVisible) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsVisible));
                _item.setVisible(_tmp_3 == null ? null : Boolean.valueOf(_tmp_3 != 0));
                _item.setCountryCode(_cursor.getString(_cursorIndexOfCountryCode));
                _item.setSlideConfig(_cursor.getString(_cursorIndexOfSlideConfig));
                _item.setLabelId(_cursor.isNull(_cursorIndexOfLabelId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfLabelId)));
                // Rows are appended in cursor order, which keeps the descending collection_time
                // order from the SQL.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
