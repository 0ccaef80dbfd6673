/*
 * A base class for filter migrations that fixes the target table: addColumn passes "filterV2" to
 * BaseMigration.addColumn, so subclasses give only the column name and definition.
 */
package com.sollanor.fuport.filter.db.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollanor.fuport.common.room.BaseMigration;

public abstract class BaseFilterMigration extends BaseMigration {

   public BaseFilterMigration(int startVersion, int endVersion) {
      super(startVersion, endVersion);
   }

   protected static void addColumn(@NonNull SupportSQLiteDatabase database,
                                   @NonNull String columnName,
                                   @NonNull String columnDefinition) {
      BaseMigration.addColumn(database, "filterV2", columnName, columnDefinition);
   }
}
