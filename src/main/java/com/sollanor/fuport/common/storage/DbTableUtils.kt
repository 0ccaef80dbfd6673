/*
 * Drops the named table and does nothing when the table does not exist.
 */
package com.sollanor.fuport.common.storage

import android.database.sqlite.SQLiteDatabase

object DbTableUtils {

    @JvmStatic
    fun dropTable(db: SQLiteDatabase, tableName: String){
        db.execSQL("DROP TABLE IF EXISTS $tableName")
    }
}
