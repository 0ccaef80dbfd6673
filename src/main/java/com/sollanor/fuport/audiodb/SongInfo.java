/*
 * Holds one audio row and maps it between a Cursor and ContentValues. Each setter sets a bit in
 * changedFields, and getDatabaseContentValues puts only the columns whose bits are set.
 * convertFrom goes through all six setters, so a converted row marks every column.
 */
package com.sollanor.fuport.audiodb;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;

public final class SongInfo {
   public int id;
   public String name;
   public String path;
   public String typeName;
   public String url;
   public int used;

   // bit mask of the fields set through the setters
   int changedFields;

   /**
    * Strings default to empty rather than null, and no bits are set, so a new instance puts no
    * columns.
    */
   public SongInfo() {
      this.changedFields = 0;
      this.id = 0;
      this.name = "";
      this.typeName = "";
      this.url = "";
      this.path = "";
      this.used = 0;
   }

   /**
    * Copies all six fields but clears the mask, so the copy puts no columns until a setter runs.
    */
   public SongInfo(SongInfo obj) {
      this.changedFields = 0;
      this.id = obj.id;
      this.name = obj.name;
      this.typeName = obj.typeName;
      this.url = obj.url;
      this.path = obj.path;
      this.used = obj.used;
   }

   /**
    * Any exception from a column lookup or read is wrapped in CursorConvertException with its
    * message. Fields set before the failure keep their new values.
    */
   public final void convertFrom(Cursor cursor) throws CursorConvertException {
      try {
         this.setId(cursor.getInt(cursor.getColumnIndex("id")));
         this.setName(cursor.getString(cursor.getColumnIndex("name")));
         this.setTypeName(cursor.getString(cursor.getColumnIndex("type_name")));
         this.setUrl(cursor.getString(cursor.getColumnIndex("url")));
         this.setPath(cursor.getString(cursor.getColumnIndex("path")));
         this.setUsed(cursor.getInt(cursor.getColumnIndex("used")));
      } catch (Exception e) {
         throw new CursorConvertException("CursorConvertException on AudioInfo, " + e.getMessage());
      }
   }

   public final ContentValues getDatabaseContentValues() {
      int fields = this.changedFields;
      ContentValues values = new ContentValues();
      // The bits are 1 id, 2 name, 4 type_name, 8 url, 16 path and 32 used. For example, after
      // setName and setUsed the mask is 34, so only name and used are put.
      if((fields & 1) > 0) {
         values.put("id", id);
      }

      if((fields & 2) > 0) {
         values.put("name", name);
      }

      if((fields & 4) > 0) {
         values.put("type_name", typeName);
      }

      if((fields & 8) > 0) {
         values.put("url", url);
      }

      if((fields & 16) > 0) {
         values.put("path", path);
      }

      if((fields & 32) > 0) {
         values.put("used", used);
      }

      return values;
   }

   public final void setId(int id) {
      this.changedFields |= 1;
      this.id = id;
   }

   public final void setName(String name) {
      this.changedFields |= 2;
      this.name = name;
   }

   public final void setPath(String path) {
      this.changedFields |= 16;
      this.path = path;
   }

   public final void setTypeName(String typeName) {
      this.changedFields |= 4;
      this.typeName = typeName;
   }

   public final void setUrl(String url) {
      this.changedFields |= 8;
      this.url = url;
   }

   public final void setUsed(int used) {
      this.changedFields |= 32;
      this.used = used;
   }
}
