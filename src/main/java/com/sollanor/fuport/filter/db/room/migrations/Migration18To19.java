/*
 * The step from version 18 to 19 changes no schema and only supplies the registered upgrade path
 * through version 19.
 */
package com.sollanor.fuport.filter.db.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration18To19 extends BaseFilterMigration {

   public Migration18To19() {
      super(18, 19);
   }

   @Override
   public final void migrateDatabase(@NonNull SupportSQLiteDatabase database) {
      //do nothing
   }
}
