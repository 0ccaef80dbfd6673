/*
 * Saves one downloaded effect straight into fresh storage, opens the management activity, selects
 * all, deletes and confirms the dialog. It then checks that the grid is empty, the empty view
 * shows, the stored status is back to 0 and the unzipped folder is gone. await idles the main
 * looper between short sleeps, since the grid fills and empties later than the clicks.
 */
package com.sollanor.fuport.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase;
import com.sollanor.fuport.libeffect.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Manage downloaded effects: the downloaded effect is listed, selected with select-all and deleted after the confirm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectResManagerActivityTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 rounds of 10 ms sleep, about 20 s, before the final check.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void downloadedEffectIsListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        Fresco.initialize(app);
        // Clearing both singletons makes the database and storage be built again over this test's
        // files.
        for (Class<?> type : new Class<?>[]{EffectRoomDatabase.class, EffectStgManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        File unzipped = new File(app.getFilesDir(), "effects/cat");
        // mkdirs returns false when the folder already exists, so a leftover folder fails the test
        // here.
        assertTrue(unzipped.mkdirs());
        EffectInfo cat = new EffectInfo();
        cat.setEffectId(11L);
        cat.setName("cat");
        // Status 3 and an unzip url pointing at the real folder give the delete a folder to
        // remove.
        cat.setDownloadStatus(3);
        cat.setUseStatus(1);
        cat.setUnzipUrl(unzipped.getPath());
        assertTrue(EffectStgManager.getInstance().saveEffect(cat));

        EffectResManagerActivity activity = Robolectric.buildActivity(EffectResManagerActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.res_list);
        await(() -> grid.getAdapter().getCount() == 1);

        activity.findViewById(R.id.select_all_btn).performClick();
        TextView delete = activity.findViewById(R.id.delete_btn);
        // The delete button is enabled once select all has picked the effect.
        assertTrue(delete.isEnabled());
        delete.performClick();
        // The confirm dialog is the latest one shown; its OK button runs the delete.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.sollanor.fuport.uimodule.R.id.btn_confirm_dialog_ok).performClick();

        await(() -> grid.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, EffectStgManager.getInstance().getEffect(11L).getDownloadStatus());
        assertFalse(unzipped.exists());
    }
}
