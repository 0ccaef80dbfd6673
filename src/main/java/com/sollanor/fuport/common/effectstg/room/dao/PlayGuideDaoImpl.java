/*
 * Implements PlayGuideDao against a RoomDatabase by mapping EffectGroupInfo objects to rows of the
 * effect_group table and back. The constructor prepares an insertion adapter, a deletion adapter,
 * an update adapter and a shared DELETE statement, all tied to the same database. Writes run
 * inside explicit beginTransaction and endTransaction blocks. The two reads each take a pooled
 * query, walk a Cursor and copy each column into a new EffectGroupInfo through its setters. The
 * group_items column holds a JSON array of longs, written with fastjson's toJSONString and read
 * back with parseArray; every other column maps to one scalar field.
 */
package com.sollanor.fuport.common.effectstg.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.EffectGroupInfo;

import java.util.ArrayList;
import java.util.List;

public final class PlayGuideDaoImpl extends PlayGuideDao {
  /**
   * Database that every statement, query and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT OR REPLACE statement and binds one EffectGroupInfo per execution;
   * insertGroups uses it for whole lists.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEffectGroupInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEffectGroupInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEffectGroupInfo;

  /**
   * Prepared DELETE reused across deleteAll calls through acquire and release instead of being
   * compiled each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlayGuideDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes 1 to 12 must follow the column order written in createQuery; adding or moving a
    // column means changing both the SQL and every bind call to match.
    this.__insertionAdapterOfEffectGroupInfo = new EntityInsertionAdapter<EffectGroupInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `effect_group`(`id`,`name`,`display_name`,`icon_url`,`click_icon`,`group_items`,`filter_type`,`filter_level`,`icon_size`,`group_insert_order`,`default_checked_id`,`trace_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EffectGroupInfo value) {
        // Nullable boxed fields are checked first because bindLong takes a primitive long, and
        // unboxing a null Long would throw a NullPointerException.
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getGroupId());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupName());
        }
        if (value.getDisPlayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisPlayName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconUrl());
        }
        if (value.getSelIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSelIconUrl());
        }
        // The item id list is stored as JSON text, so a list of 3 and 7 is written as [3,7] in
        // group_items; the null check covers serialization producing no text.
        final String _tmp = JSON.toJSONString(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getFilterType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getFilterType());
        }
        if (value.getFilterLevel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getFilterLevel());
        }
        if (value.getIconSize() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getIconSize());
        }
        if (value.getInsertOrder() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getInsertOrder());
        }
        if (value.getDefaultId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getDefaultId());
        }
        if (value.getTraceId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTraceId());
        }
      }
    };
    // Binds only the group id to the single placeholder, so a group is deleted by id alone
    // whatever its other fields hold.
    this.__deletionAdapterOfEffectGroupInfo = new EntityDeletionOrUpdateAdapter<EffectGroupInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `effect_group` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EffectGroupInfo value) {
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getGroupId());
        }
      }
    };
    // Thirteen placeholders: the first twelve set every column and the thirteenth selects the row
    // to change. With OR REPLACE, if the new values clash with another row's unique constraint,
    // SQLite deletes that other row rather than failing.
    this.__updateAdapterOfEffectGroupInfo = new EntityDeletionOrUpdateAdapter<EffectGroupInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `effect_group` SET `id` = ?,`name` = ?,`display_name` = ?,`icon_url` = ?,`click_icon` = ?,`group_items` = ?,`filter_type` = ?,`filter_level` = ?,`icon_size` = ?,`group_insert_order` = ?,`default_checked_id` = ?,`trace_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EffectGroupInfo value) {
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getGroupId());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupName());
        }
        if (value.getDisPlayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisPlayName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconUrl());
        }
        if (value.getSelIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSelIconUrl());
        }
        final String _tmp = JSON.toJSONString(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getFilterType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getFilterType());
        }
        if (value.getFilterLevel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getFilterLevel());
        }
        if (value.getIconSize() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getIconSize());
        }
        if (value.getInsertOrder() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getInsertOrder());
        }
        if (value.getDefaultId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getDefaultId());
        }
        if (value.getTraceId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTraceId());
        }
        // The WHERE id placeholder is filled from the same getGroupId as placeholder 1, so this
        // update rewrites the row in place and keeps its id unchanged.
        if (value.getGroupId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getGroupId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM effect_group";
        return _query;
      }
    };
  }

  /**
   * Wraps the whole batch in one transaction: setTransactionSuccessful is reached only after every
   * group is inserted, so if any insert throws, endTransaction in the finally block rolls back all
   * of them. An empty list commits an empty transaction.
   */
  @Override
  public void insertGroups(final List<EffectGroupInfo> groups) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfEffectGroupInfo.insert(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction begins and released in the finally block
    // after it ends, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<EffectGroupInfo> getAllGroups() {
    final String _sql = "SELECT * FROM effect_group ORDER BY group_insert_order ASC";
    // Takes a pooled query object with zero bound arguments; release in the finally block returns
    // it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is renamed or missing, so table changes break this
      // read at once.
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDisPlayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfItems = _cursor.getColumnIndexOrThrow("group_items");
      final int _cursorIndexOfFilterType = _cursor.getColumnIndexOrThrow("filter_type");
      final int _cursorIndexOfFilterLevel = _cursor.getColumnIndexOrThrow("filter_level");
      final int _cursorIndexOfIconSize = _cursor.getColumnIndexOrThrow("icon_size");
      final int _cursorIndexOfInsertOrder = _cursor.getColumnIndexOrThrow("group_insert_order");
      final int _cursorIndexOfDefaultId = _cursor.getColumnIndexOrThrow("default_checked_id");
      final int _cursorIndexOfTraceId = _cursor.getColumnIndexOrThrow("trace_id");
      // Sized from the row count so the list does not grow while rows are copied.
      final List<EffectGroupInfo> _result = new ArrayList<EffectGroupInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EffectGroupInfo _item;
        _item = new EffectGroupInfo();
        final Long _tmpGroupId;
        // isNull is checked because getLong returns 0 for a SQL NULL; this keeps a missing id as
        // null rather than turning it into 0.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        final String _tmpGroupName;
        // Text columns are read without a null check, since getString gives null for a NULL cell.
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final String _tmpDisPlayName;
        _tmpDisPlayName = _cursor.getString(_cursorIndexOfDisPlayName);
        _item.setDisPlayName(_tmpDisPlayName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpSelIconUrl;
        _tmpSelIconUrl = _cursor.getString(_cursorIndexOfSelIconUrl);
        _item.setSelIconUrl(_tmpSelIconUrl);
        final List<Long> _tmpItems;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfItems);
        // Parses the stored JSON back into Long values, so the text [3,7] becomes a list holding
        // 3L and 7L; elements are read as Long even when written from smaller integer types.
        _tmpItems = JSON.parseArray(_tmp, Long.class);
        _item.setItems(_tmpItems);
        final Integer _tmpFilterType;
        if (_cursor.isNull(_cursorIndexOfFilterType)) {
          _tmpFilterType = null;
        } else {
          // A row whose filter_type is NULL gives a null Integer here, while a stored 0 gives 0,
          // so callers can tell the two apart.
          _tmpFilterType = _cursor.getInt(_cursorIndexOfFilterType);
        }
        _item.setFilterType(_tmpFilterType);
        final Integer _tmpFilterLevel;
        if (_cursor.isNull(_cursorIndexOfFilterLevel)) {
          _tmpFilterLevel = null;
        } else {
          _tmpFilterLevel = _cursor.getInt(_cursorIndexOfFilterLevel);
        }
        _item.setFilterLevel(_tmpFilterLevel);
        final Integer _tmpIconSize;
        if (_cursor.isNull(_cursorIndexOfIconSize)) {
          _tmpIconSize = null;
        } else {
          _tmpIconSize = _cursor.getInt(_cursorIndexOfIconSize);
        }
        _item.setIconSize(_tmpIconSize);
        final Integer _tmpInsertOrder;
        if (_cursor.isNull(_cursorIndexOfInsertOrder)) {
          _tmpInsertOrder = null;
        } else {
          _tmpInsertOrder = _cursor.getInt(_cursorIndexOfInsertOrder);
        }
        _item.setInsertOrder(_tmpInsertOrder);
        final Long _tmpDefaultId;
        if (_cursor.isNull(_cursorIndexOfDefaultId)) {
          _tmpDefaultId = null;
        } else {
          _tmpDefaultId = _cursor.getLong(_cursorIndexOfDefaultId);
        }
        _item.setDefaultId(_tmpDefaultId);
        final String _tmpTraceId;
        _tmpTraceId = _cursor.getString(_cursorIndexOfTraceId);
        _item.setTraceId(_tmpTraceId);
        // Rows arrive sorted by group_insert_order ascending; SQLite puts NULL values first in
        // that order, so groups without an insert order come before all others.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally runs even when JSON parsing or a
      // column lookup throws partway through.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose id equals the argument, or null when no row matches; any further
   * matches are ignored.
   */
  @Override
  public EffectGroupInfo getGroupById(final long id) {
    final String _sql = "SELECT * FROM effect_group WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite placeholders count from 1, so the id fills the only question mark in the query.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDisPlayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfItems = _cursor.getColumnIndexOrThrow("group_items");
      final int _cursorIndexOfFilterType = _cursor.getColumnIndexOrThrow("filter_type");
      final int _cursorIndexOfFilterLevel = _cursor.getColumnIndexOrThrow("filter_level");
      final int _cursorIndexOfIconSize = _cursor.getColumnIndexOrThrow("icon_size");
      final int _cursorIndexOfInsertOrder = _cursor.getColumnIndexOrThrow("group_insert_order");
      final int _cursorIndexOfDefaultId = _cursor.getColumnIndexOrThrow("default_checked_id");
      final int _cursorIndexOfTraceId = _cursor.getColumnIndexOrThrow("trace_id");
      final EffectGroupInfo _result;
      // moveToFirst returns false on an empty cursor, which leads to the null result below instead
      // of an object with every field unset.
      if (_cursor.moveToFirst()) {
        _result = new EffectGroupInfo();
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _result.setGroupId(_tmpGroupId);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _result.setGroupName(_tmpGroupName);
        final String _tmpDisPlayName;
        _tmpDisPlayName = _cursor.getString(_cursorIndexOfDisPlayName);
        _result.setDisPlayName(_tmpDisPlayName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpSelIconUrl;
        _tmpSelIconUrl = _cursor.getString(_cursorIndexOfSelIconUrl);
        _result.setSelIconUrl(_tmpSelIconUrl);
        final List<Long> _tmpItems;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfItems);
        // Same JSON decoding as in getAllGroups; both reads must change together if the storage
        // format of group_items changes.
        _tmpItems = JSON.parseArray(_tmp, Long.class);
        _result.setItems(_tmpItems);
        final Integer _tmpFilterType;
        if (_cursor.isNull(_cursorIndexOfFilterType)) {
          _tmpFilterType = null;
        } else {
          _tmpFilterType = _cursor.getInt(_cursorIndexOfFilterType);
        }
        _result.setFilterType(_tmpFilterType);
        final Integer _tmpFilterLevel;
        if (_cursor.isNull(_cursorIndexOfFilterLevel)) {
          _tmpFilterLevel = null;
        } else {
          _tmpFilterLevel = _cursor.getInt(_cursorIndexOfFilterLevel);
        }
        _result.setFilterLevel(_tmpFilterLevel);
        final Integer _tmpIconSize;
        if (_cursor.isNull(_cursorIndexOfIconSize)) {
          _tmpIconSize = null;
        } else {
          _tmpIconSize = _cursor.getInt(_cursorIndexOfIconSize);
        }
        _result.setIconSize(_tmpIconSize);
        final Integer _tmpInsertOrder;
        if (_cursor.isNull(_cursorIndexOfInsertOrder)) {
          _tmpInsertOrder = null;
        } else {
          _tmpInsertOrder = _cursor.getInt(_cursorIndexOfInsertOrder);
        }
        _result.setInsertOrder(_tmpInsertOrder);
        final Long _tmpDefaultId;
        if (_cursor.isNull(_cursorIndexOfDefaultId)) {
          _tmpDefaultId = null;
        } else {
          _tmpDefaultId = _cursor.getLong(_cursorIndexOfDefaultId);
        }
        _result.setDefaultId(_tmpDefaultId);
        final String _tmpTraceId;
        _tmpTraceId = _cursor.getString(_cursorIndexOfTraceId);
        _result.setTraceId(_tmpTraceId);
      } else {
        _result = null;
      }
      // Either a fully filled EffectGroupInfo or null; callers must check for null before using
      // the result.
      return _result;
    } finally {
      // Runs on both the found and not-found paths, so the cursor and pooled query are released
      // whatever the lookup returns.
      _cursor.close();
      _statement.release();
    }
  }
}
