/*
 * Keeps one process-wide Room database for the filterV2 and filter_label_info tables, built on
 * first use under double-checked locking. Upgrades from version 17 run through the three
 * registered migrations. When the database file is first created, the onCreate callback copies
 * rows from the old filter table in the effect database into the new filterV2 table, then drops
 * the old tables. A failed copy is only logged, so the new database still opens, and its filterV2
 * table stays empty because the insert transaction is rolled back.
 */
package com.sollanor.fuport.filter.db.room.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteTransactionListener;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase;
import com.sollanor.fuport.common.room.BaseRoomDatabase;
import com.sollanor.fuport.filter.FilterEventHelper;
import com.sollanor.fuport.filter.db.room.dao.FilterDao;
import com.sollanor.fuport.filter.db.room.dao.FilterLabelDao;
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;
import com.sollanor.fuport.filter.db.room.entity.FilterV2Entity;
import com.sollanor.fuport.filter.db.room.migrations.Migration17To18;
import com.sollanor.fuport.filter.db.room.migrations.Migration18To19;
import com.sollanor.fuport.filter.db.room.migrations.Migration19To20;
import com.lemon.faceu.sdk.utils.Logger;

@Database(
   entities = {FilterV2Entity.class, FilterLabelInfo.class},
   version = 20,
   exportSchema = true
)
public abstract class FilterRoomDatabase extends BaseRoomDatabase {
   // Both DAO getters are implemented by FilterRoomDatabase_Impl, which creates each DAO lazily
   // once per database object.
   public abstract FilterDao getFilterDao();
   public abstract FilterLabelDao getFilterLabelDao();

   // Volatile so that the unlocked null check in getInstance sees a fully built database published
   // by another thread.
   private static volatile FilterRoomDatabase instance;

   // Only the first caller's context matters: it supplies the application context and is captured
   // by the onCreate callback that runs the data copy.
   public static FilterRoomDatabase getInstance(final Context context) {
      if (instance == null) {
         synchronized (FilterRoomDatabase.class) {
            if (instance == null) {
               // The application context keeps the singleton from holding an activity. Main-thread
               // queries are allowed, so DAO calls made on the UI thread are not rejected.
               instance = Room.databaseBuilder(context.getApplicationContext(),
                  FilterRoomDatabase.class, "filter_db")
                  .allowMainThreadQueries()
                  .addMigrations(new Migration17To18(), new Migration18To19(), new Migration19To20())
                  .addCallback(new RoomDatabase.Callback() {
                     @Override
                     public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        // A false result is logged and nothing else, so creation is not aborted.
                        if (!copyOldData(context, db)) {
                           Logger.e("RoomDatabase", "copy filter data error!");
                        }
                     }

                     @Override
                     public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                     }
                  })
                  .build();
            }
         }
      }

      return instance;
   }

   // 把effect数据库里旧的filterV2表数据复制到新数据库
   static boolean copyOldData(Context context, SupportSQLiteDatabase newFilterDb) {
      // Declared outside the try so the finally block can close it on every path.
      Cursor oldFilterCursor = null;
      try {
         // The effect database is opened writable because dropOldTables removes its tables after a
         // successful copy.
         SupportSQLiteDatabase oldDb = EffectRoomDatabase.getDatabase(context).getOpenHelper().getWritableDatabase();
         String location = FuCore.getCore().getLocation();
         // A null or empty location falls back to "CN".
         if (TextUtils.isEmpty(location)) {
            location = "CN";
         }
         String table;
         // With the panel ready, the source is a per-location table, so location "TH" reads
         // "filterV2_TH". Otherwise the single "filterV2" table is read and every copied row is
         // tagged "CN".
         if (FilterEventHelper.panelReady) {
            table = "filterV2_" + location;
         } else {
            table = "filterV2";
            location = "CN";
         }
         Logger.i("RoomDatabase", "copyFilterData2NewDB, location: " + location + ", table name: " + table);

         // A missing source table means there is nothing to migrate, so it counts as success
         // rather than an error.
         if (!tableExists(oldDb, table)) {
            Logger.e("RoomDatabase", table + " doesn't exist! db version: " + oldDb.getVersion() + ", db: " + oldDb.getPath());
            return true;
         }

         String sqlFilter = "SELECT * from " + table;
         oldFilterCursor = oldDb.query(sqlFilter);
         if (oldFilterCursor == null) {
            return false;
         }

         // An empty source table returns true without dropping the old tables.
         if (oldFilterCursor.moveToFirst()) {
            // It binds 25 values, so slide_config and label_id stay NULL in the copied rows.
            String sql = "INSERT INTO filterV2 (id, unzip_url, use_status, category, category_code, display_name, version, type, zip_url, md5, name, update_version, update_fail_time, downloaded, icon, click_icon, auto_down, is_none, use_time, is_new, download_time, collection_time, subtitle, is_visible, country_code) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            // One compiled statement is reused for every row, and each pass overwrites all 25
            // bindings before executeInsert.
            SupportSQLiteStatement statement = newFilterDb.compileStatement(sql);

            // All inserts share one transaction on the new database, so any failing row rolls back
            // the whole copy.
            newFilterDb.beginTransactionWithListener(new SQLiteTransactionListener() {
               @Override public void onBegin() {

               }

               @Override public void onCommit() {

               }

               @Override public void onRollback() {

               }

            });
            try {
               do {
                  statement.bindLong(1, getLong(oldFilterCursor, "id"));
                  statement.bindString(2, getString(oldFilterCursor, "unzip_url"));
                  statement.bindLong(3, getInt(oldFilterCursor, "use_status"));
                  statement.bindString(4, getString(oldFilterCursor, "category"));
                  statement.bindLong(5, getInt(oldFilterCursor, "category_code"));
                  statement.bindString(6, getString(oldFilterCursor, "display_name"));
                  statement.bindLong(7, getLong(oldFilterCursor, "version"));
                  statement.bindLong(8, getInt(oldFilterCursor, "type"));
                  statement.bindString(9, getString(oldFilterCursor, "zip_url"));
                  statement.bindString(10, getString(oldFilterCursor, "md5"));
                  statement.bindString(11, getString(oldFilterCursor, "name"));
                  statement.bindLong(12, getLong(oldFilterCursor, "update_version"));
                  statement.bindLong(13, getLong(oldFilterCursor, "update_fail_time"));
                  statement.bindLong(14, getInt(oldFilterCursor, "downloaded"));
                  statement.bindString(15, getString(oldFilterCursor, "icon"));
                  statement.bindString(16, getString(oldFilterCursor, "click_icon"));
                  statement.bindLong(17, getInt(oldFilterCursor, "auto_down"));
                  statement.bindLong(18, getInt(oldFilterCursor, "is_none"));
                  statement.bindLong(19, getLong(oldFilterCursor, "use_time"));
                  statement.bindLong(20, getInt(oldFilterCursor, "is_new"));
                  statement.bindLong(21, getLong(oldFilterCursor, "download_time"));
                  statement.bindLong(22, getLong(oldFilterCursor, "collection_time"));
                  statement.bindString(23, getString(oldFilterCursor, "subtitle"));
                  statement.bindLong(24, getInt(oldFilterCursor, "is_visible"));
                  // Every row gets the same country code, which is half of the (id, country_code)
                  // primary key. A duplicate id in the source therefore raises a constraint error,
                  // and the copy returns false.
                  statement.bindString(25, stringOrEmpty(location, "country_code"));
                  statement.executeInsert();
               } while (oldFilterCursor.moveToNext());
               // Success is marked before the old tables are dropped. If dropping then throws, the
               // method returns false, but endTransaction still commits the copied rows.
               newFilterDb.setTransactionSuccessful();
               dropOldTables(oldDb);
            } catch (Throwable e) {
               e.printStackTrace();
               return false;
            } finally {
               // This commits or rolls back, depending on whether setTransactionSuccessful was
               // reached.
               newFilterDb.endTransaction();
            }

         } else {
            Logger.d("RoomDatabase", "No old data found!");
         }
         return true;
      } catch (Throwable e) {
         e.printStackTrace();
         return false;
      } finally {
         // The cursor is closed on every path, including the early returns.
         if (oldFilterCursor != null) {
            oldFilterCursor.close();
         }
      }
   }

   private static void dropOldTables(SupportSQLiteDatabase db) {
      // The same panelReady flag as in copyOldData decides which tables go. When it is set, all
      // location tables are dropped, not only the one copied.
      if (FilterEventHelper.panelReady) {
         final String[] locations = new String[]{
            "CN", "TH", "VN", "JP", "KR", "ID", "TW", "HK"};
         // This is the table whose name has an empty location suffix.
         dropTable(db, "filterV2_");
         for (String location : locations) {
            dropTable(db, "filterV2_" + location);
         }
      } else {
         dropTable(db, "filterV2");
      }
      Logger.i("RoomDatabase", "delete old table success!");
   }
}
