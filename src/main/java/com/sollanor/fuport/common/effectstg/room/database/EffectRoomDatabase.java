/*
 * Creates and hands out one shared Room database for the effect group, effect, dirty effect and
 * play guide entities, at schema version 26. getDatabase builds the instance lazily, locking on
 * the class, from the application context and a file named "effect_res_db". It registers the
 * migration chain from 1→2 through 25→26, so an existing file at any of those older versions is
 * upgraded one step at a time. Callers reach the data only through the two DAO accessors. DAO
 * calls are also allowed on the main thread.
 */
package com.sollanor.fuport.common.effectstg.room.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.TypeConverters;

import com.sollanor.fuport.common.effectstg.EffectGroupInfo;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo;
import com.sollanor.fuport.common.effectstg.room.converters.EffectConverters;
import com.sollanor.fuport.common.effectstg.room.converters.IntListConverter;
import com.sollanor.fuport.common.effectstg.room.dao.EffectDao;
import com.sollanor.fuport.common.effectstg.room.dao.PlayGuideDao;
import com.sollanor.fuport.common.effectstg.room.entity.DirtyEffectEntity;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration10To11;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration11To12;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration12To13;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration13To14;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration14To15;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration15To16;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration16To17;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration17To18;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration18To19;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration19To20;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration1To2;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration20To21;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration21To22;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration22To23;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration23To24;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration24To25;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration25To26;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration2To3;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration3To4;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration4To5;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration5To6;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration6To7;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration7To8;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration8To9;
import com.sollanor.fuport.common.effectstg.room.migrations.Migration9To10;
import com.sollanor.fuport.common.room.BaseRoomDatabase;

/**
 * The version here must be the end version of the last registered migration. Without a path from a
 * file's stored version up to it, Room fails to open the database, because no destructive fallback
 * is configured.
 */
@Database(entities = {EffectGroupInfo.class, EffectInfo.class, DirtyEffectEntity.class, EffectPlayGuideInfo.class}, version = 26)
@TypeConverters({EffectConverters.class, IntListConverter.class})
public abstract class EffectRoomDatabase extends BaseRoomDatabase {
    // Room generates the bodies of this DAO accessor and the next one. Each returns a DAO bound to
    // this database instance.
    abstract public EffectDao effectDao();

    abstract public PlayGuideDao playGuideDao();

    // The field is volatile so that a thread passing the unlocked null check sees a fully built
    // database, not a partly published one.
    private static volatile EffectRoomDatabase instance;

    // The context is used only on the first successful call. Later calls return the cached
    // instance and ignore their argument.
    public static EffectRoomDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (EffectRoomDatabase.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building a database.
                if (instance == null) {
                    // The application context keeps the singleton from holding an Activity. Room
                    // picks each migration by its start and end versions. For example, a file at
                    // version 14 runs 14To15, then 15To16, and so on through 25To26.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            EffectRoomDatabase.class, "effect_res_db").allowMainThreadQueries().addMigrations(
                            new Migration1To2(),
                            new Migration2To3(),
                            new Migration3To4(),
                            new Migration4To5(),
                            new Migration5To6(),
                            new Migration6To7(),
                            new Migration7To8(),
                            new Migration8To9(),
                            new Migration9To10(),
                            new Migration10To11(),
                            new Migration11To12(),
                            new Migration12To13(),
                            new Migration13To14(),
                            new Migration14To15(),
                            new Migration15To16(),
                            new Migration16To17(),
                            new Migration17To18(),
                            new Migration18To19(),
                            new Migration19To20(),
                            new Migration20To21(),
                            new Migration21To22(),
                            new Migration22To23(),
                            new Migration23To24(),
                            new Migration24To25(),
                            new Migration25To26()
                    )
                            .build();
                }
            }
        }
        return instance;
    }

}
