/*
 * Declares the Room database for TemplateInfo rows at schema version 1 and gives out one shared
 * instance, built lazily under double-checked locking, through which callers reach the template
 * DAO.
 */
package com.sollanor.fuport.common.templatestg.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollanor.fuport.common.room.BaseRoomDatabase;
import com.sollanor.fuport.common.templatestg.TemplateInfo;

/**
 * 模版效果房间数据库
 */
@Database(entities = {TemplateInfo.class}, version = 1)
public abstract class TemplateRoomDatabase extends BaseRoomDatabase {
    // Volatile so a thread that sees a non-null reference also sees a fully built database.
    private static volatile TemplateRoomDatabase instance;

    public abstract StoryTemplateEffectDao getTemplateDao();

    public static TemplateRoomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (TemplateRoomDatabase.class) {
                if (instance == null) {
                    // Only the first call's context is used, and only its application context, so
                    // the singleton keeps no Activity alive; all calls share the file
                    // template_db.db.
                    RoomDatabase.Builder<TemplateRoomDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                            TemplateRoomDatabase.class, "template_db.db");
                    // Lets DAO methods run on the main thread; without it Room throws when they
                    // are called there.
                    builder.allowMainThreadQueries();

                    builder.addCallback(new RoomDatabase.Callback() {
                        @Override
                        public void onCreate(@NonNull SupportSQLiteDatabase db) {
                            super.onCreate(db);
                        }

                        @Override
                        public void onOpen(@NonNull SupportSQLiteDatabase db) {
                            super.onOpen(db);
                        }
                    });
                    instance = builder.build();
                }
            }
        }
        return instance;
    }
}
