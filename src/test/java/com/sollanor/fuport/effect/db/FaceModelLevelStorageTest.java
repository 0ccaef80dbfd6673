/*
 * Seeds one level in the "face_model_level_v2" table and another in the "FaceModelReshape" prefs,
 * then checks the lookup order: prefs value first, table row next, and the given default for
 * unknown or empty names.
 */
package com.sollanor.fuport.effect.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import com.sollanor.fuport.common.appstate.FuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceModelLevelStorageTest {

    @Test
    public void levelComesFromTheSliderPrefsThenTheLevelTableThenTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // The storage is built with no arguments, so the context is put on FuCore directly.
        FuCore.mContext = context;
        ContentValues row = new ContentValues();
        row.put("face_model_name", "big_eyes");
        row.put("face_model_level", 35);
        new FaceModelLevelDbHelper(context, "db_res").getWritableDatabase().insert("face_model_level_v2", null, row);
        context.getSharedPreferences("FaceModelReshape", Context.MODE_PRIVATE).edit().putInt("slim", 70).commit();

        FaceModelLevelStorage storage = new FaceModelLevelStorage();
        // slim is only in the prefs and gives 70; big_eyes is only in the table and gives 35;
        // unknown and empty names give the default 50.
        assertEquals(70, storage.getLevel("slim", 50));
        assertEquals(35, storage.getLevel("big_eyes", 50));
        assertEquals(50, storage.getLevel("unknown", 50));
        assertEquals(50, storage.getLevel("", 50));
    }
}
