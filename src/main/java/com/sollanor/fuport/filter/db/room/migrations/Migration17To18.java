/*
 * The step from version 17 to 18 leaves the schema unchanged. It exists so that Room has a
 * registered upgrade path through version 18.
 */
package com.sollanor.fuport.filter.db.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration17To18 extends BaseFilterMigration {

   public Migration17To18() {
      super(17, 18);
   }

   @Override
   public final void migrateDatabase(@NonNull SupportSQLiteDatabase database) {
      // 不做任何实际migration操作,直接升级到18版本。
   }
}
