package com.sollanor.fuport.common.effectstg.room.migrations;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本14到15的升级
 */
public final class Migration14To15 extends BaseEffectMigration {

    public Migration14To15() {
        super(14, 15);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "is_location_sticker", "INTEGER DEFAULT 0");

        Cursor cusror = db.query("PRAGMA table_info(`effect`)");
        boolean hasFiled = false;
        try {
            // table_info returns one row per column, with the column's name under "name". The
            // match ignores case, as SQLite column names do.
            if (cusror.getColumnCount() > 0) {
                int nameIndex = cusror.getColumnIndex("name");
                while (cusror.moveToNext()) {
                    String name = cusror.getString(nameIndex);
                    if ("icon_type".equalsIgnoreCase(name)) {
                        hasFiled = true;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            cusror.close();
        }
        if (!hasFiled) {
            addEffectColumn(db, "icon_type", "INTEGER DEFAULT 0");
        }
    }
}
