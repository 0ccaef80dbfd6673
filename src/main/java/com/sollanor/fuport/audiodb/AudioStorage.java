/*
 * Reads and writes SongInfo rows in the audio table through AudioDbHelper, caches rows it reads in
 * the BaseStorage cache, and tells listeners registered under key 0 about changes. Each read
 * caches the converted row under its id. Each save or delete first drops the cached entry for that
 * id and then notifies with code 0 for an insert, 2 for an update and 1 for a delete. One shared
 * instance is held by the nested DownloadManager holder.
 */
package com.sollanor.fuport.audiodb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.BaseStorage;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AudioStorage extends BaseStorage {
   /**
    * Uses the database name audio_db_res with FuCore's context; the helper opens the connection on
    * the first get...Database call.
    */
   private AudioDbHelper dbHelper = new AudioDbHelper(FuCore.getContext(), "audio_db_res");

   @Override
   public final Object copyValue(Object value) {
      // Copies field by field through the SongInfo copy constructor, whose changed-field mask
      // starts at zero.
      return new SongInfo((SongInfo) value);
   }

   public final void registerObserver(BaseStorage.Listener listener) {
      // Register and unregister both use key 0, so a listener is removed only under the key it was
      // added with.
      this.addListener(0, listener);
   }

   public final void unregisterObserver(BaseStorage.Listener listener) {
      this.removeListener(0, listener);
   }

   public final SongInfo getAudioById(long id) {
      SQLiteDatabase db = this.dbHelper.getReadableDatabase();
      // For example, id 42 gives SELECT * FROM audio WHERE id=42; Locale.ENGLISH keeps the %d
      // digits in ASCII.
      String query = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", "audio", "id", id);
      SongInfo result = null;
      Cursor cursor = null;

      try {
         cursor = db.rawQuery(query, null);
         // Only the first matching row is read; when no row matches, the method returns null.
         if(cursor.moveToFirst()) {
            SongInfo info = new SongInfo();
            try {
               info.convertFrom(cursor);
               // The converted row is cached under its id before it is returned.
               this.cacheValue(info.id, info);
               result = info;
            } catch (CursorConvertException e) {
               // A conversion failure is logged, and result stays null.
               Logger.e("AudioStorage", "convert audioInfo failed, " + e.getMessage());
            } catch (Exception e) {
               // a failure after the row was converted still returns the row
               result = info;
            }
         }
      } catch (Exception e) {
         // a failed query yields null
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return result;
   }

   /**
    * Upserts by id: it probes for an existing row, then updates that row or inserts a new one.
    * Only the columns marked by SongInfo setters are written.
    */
   public final boolean saveAudio(SongInfo info) {
      boolean success = true;
      SQLiteDatabase db = this.dbHelper.getWritableDatabase();
      Locale locale = Locale.ENGLISH;
      String format = "SELECT %s FROM %s WHERE %s=%d";
      Object[] args = new Object[]{"id", "audio", "id", info.id};
      String query = String.format(locale, format, args);
      Cursor cursor = null;
      boolean exists = false;

      try {
         cursor = db.rawQuery(query, null);
         // A failed probe counts as no row, so the method goes on to insert.
         exists = cursor.moveToFirst();
      } catch (Exception e) {
         exists = false;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      if(exists) {
         // update returns the number of rows changed, and zero counts as failure; listeners are
         // still notified below.
         if(db.update("audio", info.getDatabaseContentValues(), "id=?", new String[]{String.valueOf(info.id)}) == 0L) {
            success = false;
         }
      } else if(-1L == db.insert("audio", null, info.getDatabaseContentValues())) {
         // insert returns -1 on error.
         success = false;
      }

      // The cached copy is dropped whether or not the write succeeded, so the next getAudioById
      // reads the row again.
      this.removeCached(info.id);
      if(exists) {
         // Code 2 means an existing row was updated and code 0 means a new row was inserted; the
         // third argument is always -1.
         this.notifyListeners(2, (long)info.id, -1L);
         return success;
      } else {
         this.notifyListeners(0, (long)info.id, -1L);
         return success;
      }
   }

   /**
    * Cache removal and the code 1 notification happen even when no row matched. The method returns
    * true only if at least one row was deleted.
    */
   public final boolean deleteAudio(int id) {
      int deleted = this.dbHelper.getWritableDatabase().delete("audio", "id=?", new String[]{String.valueOf(id)});
      Logger.i("AudioStorage", "delete audio from db, audio: %s, ret: %d", new Object[]{id, deleted});
      this.removeCached((long)id);
      this.notifyListeners(1, (long)id, -1L);
      if(deleted != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns all rows sorted by name ascending, leaving out rows whose path names no existing file
    * and deleting those rows. Returns null only if rawQuery throws before the list is created.
    */
   public final List<SongInfo> getAllAudio() {
      SQLiteDatabase db = this.dbHelper.getWritableDatabase();
      List<SongInfo> list = null;
      Cursor cursor = null;

      try {
         cursor = db.rawQuery("select * from audio order by name ASC", new String[0]);
         list = new ArrayList<>();
         if(cursor.moveToFirst()) {
            do {
               SongInfo info = new SongInfo();

               try {
                  info.convertFrom(cursor);
               } catch (CursorConvertException e) {
                  Logger.e("AudioStorage", "get all audio failed, CursorConvertException: " + e.toString());
                  // A conversion failure ends the scan, and the rows read so far are returned.
                  break;
               }

               // entries whose file is gone are removed from the database
               if((new File(info.path)).exists()) {
                  list.add(info);
               } else {
                  // Runs while the cursor is still open on the same database; each delete also
                  // sends its own code 1 notification.
                  this.deleteAudio(info.id);
               }

               this.cacheValue(info.id, info);
            } while(cursor.moveToNext());
         }
      } catch (Exception e) {
         // returns what was read so far
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   public static final class DownloadManager {
      /**
       * Set in the static initializer, so the storage is built when the holder class is first
       * used.
       */
      public static AudioStorage INSTANCE;

      static {
         INSTANCE = new AudioStorage();
      }
   }
}
