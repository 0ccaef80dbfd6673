package com.sollanor.fuport.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.business.decorate.SaveCircleView;
import com.sollanor.fuport.business.decorate.WaterMarkImageView;
import com.sollanor.fuport.business.guidance.ScoreGuideDialog;
import com.lm.components.utils.DirUtils;
import com.lm.fucamera.camera.CameraBase;
import com.lm.camerabase.env.CameraConfig;
import com.sollanor.fuport.business.watermark.NewWaterMarkActivity;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AppConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * The settings page from the camera page: its title bar, and the Watermark row's page, where a style
 * is chosen; the picture the camera takes next shows that watermark on its decorate page, and saving
 * it, a seventh save on a third day of the week, brings the rate prompt.
 */
@Config(instrumentedPackages = {"com.sollanor.fuport.setting.SettingsPageTest"})
public class SettingsPageTest extends AppStart {

    /** The settings list's row whose title is the given text. */
    private static View row(Activity settings, String title) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theWatermarkRowOpensItsPageAndTheChosenStyleShowsOnTheNextPicture() throws Exception {
        CameraConfig.useTextureView.set(true);
        MainActivity main = startApp();
        tap(find(main, "btn_camera_setting"));
        tap(find(main, "sb_settings"));
        Activity settings = follow(main);
        assertTrue(String.valueOf(settings), settings instanceof AppSettingsActivity);
        TextView title = (TextView) find(settings, "title");
        assertEquals(settings.getString(R.string.setting_title), title.getText().toString());
        assertNotNull(((ImageView) find(settings, "left")).getDrawable());
        shot(settings, "settings_page");

        View watermarkRow = row(settings, settings.getString(R.string.setting_water_mark));
        assertNotNull(watermarkRow);
        tap(watermarkRow);
        // the list takes the tap once it has shown the row pressed
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Activity watermark = follow(settings);
        assertTrue(String.valueOf(watermark), watermark instanceof NewWaterMarkActivity);

        if (!AppConfig.watermarkEnabled) {
            tap(find(watermark, "watermark_switch_btn"));
        }
        assertTrue(AppConfig.watermarkEnabled);
        RecyclerView concise = (RecyclerView) find(watermark, "rv_water_mark_concise");
        View second = ((ViewGroup) concise.getChildAt(1)).findViewById(
                watermark.getResources().getIdentifier("iv_watermark_bg", "id", watermark.getPackageName()));
        tap(second);
        assertEquals(AppConfig.conciseItems.get(1).id, AppConfig.selectedWatermarkId);
        assertEquals(AppConfig.selectedWatermarkId, SettingsStore.getInstance().getInt("sys_selected_watermark_id", -1));
        shot(watermark, "watermark_page");

        // back on the camera page, a picture taken opens the decorate page with the chosen watermark
        tap(find(watermark, "left"));
        tap(find(settings, "left"));
        assertTrue(watermark.isFinishing() && settings.isFinishing());
        TextureView preview = first(main.getWindow().getDecorView(), TextureView.class);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
        CameraBase camera = (CameraBase) cameraPage(main).cameraView.getFuCameraCore().getFilterEngine().camera;
        Point size = camera.getPreviewSize();
        await(() -> {
            if (camera.getCamera() != null) {
                shadowOf((Camera) camera.getCamera()).invokePreviewCallback(new byte[size.x * size.y * 3 / 2]);
            }
            tap(find(main, "btn_shutter"));
            WaterMarkImageView mark = first(main.getWindow().getDecorView(), WaterMarkImageView.class);
            return mark != null && mark.getDrawable() != null;
        });
        WaterMarkImageView mark = first(main.getWindow().getDecorView(), WaterMarkImageView.class);
        assertEquals(AppConfig.conciseItems.get(1).markRes, shadowOf(mark.getDrawable()).getCreatedFromResId());
        shot(main, "decorate_watermark");

        // a user of three days this week, saving a seventh picture, is asked to rate the app
        long today = DirUtils.startOfDay(new Date());
        SettingsStore.CameraPrefs.INSTANCE.setString("sys_daily_active_time", (today - 2 * DAY) + "," + (today - DAY) + "," + today);
        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_picture_save_times", 6);
        tap(first(main.getWindow().getDecorView(), SaveCircleView.class));
        await(() -> ShadowDialog.getLatestDialog() instanceof ScoreGuideDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private static final long DAY = 24 * 60 * 60 * 1000L;
}
