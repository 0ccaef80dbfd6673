/*
 * The upgrade from 19 to 20 adds the nullable label_id and slide_config columns to filterV2 and
 * creates filter_label_info. The result must match validateMigration's expected tables, or opening
 * the database throws.
 */
package com.sollanor.fuport.filter.db.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration19To20 extends BaseFilterMigration {

   public Migration19To20() {
      super(19, 20);
   }

   @Override
   public final void migrateDatabase(@NonNull SupportSQLiteDatabase database) {
      addColumn(database, "label_id", "integer");
      addColumn(database, "slide_config", "text");

      //创建filter_label_info表
      String createSql = "CREATE TABLE if not exists " +
         "filter_label_info" + " (id integer PRIMARY KEY,category text,remark_name text," +
         "display_name text,insert_order integer)";
      // "if not exists" keeps this step from failing when filter_label_info is already present.
      database.execSQL(createSql);
   }
}
