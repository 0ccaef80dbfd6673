/*
 * Moves a Room database from schema version 1 to 2. It creates the fs_sticker_guide and
 * fs_share_guide tables and adds a userType column to share_sticker_guide.
 */
package com.sollanor.fuport.business.effect.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class ShareStickerGuideMigration : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "CREATE TABLE `fs_sticker_guide` (`sticker_id` INTEGER NOT NULL, `film_id` INTEGER, PRIMARY KEY(`sticker_id`))"
        )
        database.execSQL(
            "CREATE TABLE `fs_share_guide` (`filmId` INTEGER NOT NULL, `subtitle` text, `btntitle` text, `picurl` text, `publisherSubtitle` text, `publisherBtntitle` text, `publisherPicurl` text, `isAlreadyUse` INTEGER NOT NULL, `userType` INTEGER default 0, PRIMARY KEY(`filmId`))"
        )
        // Existing rows get userType 0 from the column default.
        database.execSQL(
            "ALTER TABLE `share_sticker_guide` add `userType` INTEGER default 0"
        )
    }
}
