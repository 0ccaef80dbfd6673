/*
 * Opens a named SQLite database at schema version 1 and creates its one audio table the first time
 * the database is made.
 */
package com.sollanor.fuport.audiodb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AudioDbHelper extends SQLiteOpenHelper {
   public AudioDbHelper(Context context, String str) {
      super(context, str, null, 1);
   }

   @Override
   public final void onCreate(SQLiteDatabase database) {
      database.execSQL("CREATE TABLE if not exists audio (id integer PRIMARY KEY,name text,type_name text,url text,used integer,path text)");
   }

   /**
    * Empty, so a higher version number leaves the existing table and its rows as they are.
    */
   @Override
   public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
   }
}
