/*
 * Maps the storage interface onto the shared database-backed filter store. Reads and updates go
 * straight to that store. Saving writes the rows itself, inside one SQLite transaction on the
 * filterV2 table.
 */
package com.sollanor.fuport.filter.data.data.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DbFilterStorage implements FilterStorage {

  private com.sollanor.fuport.filter.db.FilterStorage database = com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance;

  @Override public List<FilterInfo> getFilterInfoList() {
    return database.getAllFilters();
  }

  @Override public void saveFilterInfoList(List<FilterInfo> filters) {
    com.sollanor.fuport.filter.db.FilterStorage filterStorage = database;
    // An empty list returns before any database handle is opened.
    if (filters.size() == 0) {
      return;
    }
    SupportSQLiteDatabase db = filterStorage.database.getOpenHelper().getWritableDatabase();

    db.beginTransaction();
    try {
      // Tracks the ids already written in this call, so when resource ids repeat, only the first
      // entry in the list is inserted.
      Set<Long> resourceIds = new HashSet<>();
      ContentValues contentValues;
      for (FilterInfo info : filters) {
        if (resourceIds.contains(info.getResourceId())) {
          continue;
        }
        resourceIds.add(info.getResourceId());
        contentValues = com.sollanor.fuport.filter.db.FilterStorage.addCountryCode(info.getDatabaseContentValues());
        // A row with an existing key is overwritten.
        db.insert("filterV2", SQLiteDatabase.CONFLICT_REPLACE, contentValues);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Logger.i("FilterStorageV2", "update effect info list error:" + e.toString());
    } finally {
      db.endTransaction();
    }
  }

  @Override public void updateFilterInfoList(List<FilterInfo> filters) {
    database.updateFilters(filters);
  }
}
