/*
 * Walks the settings page inside a full app start from AppStart. The camera page's settings button
 * opens AppSettingsActivity, each row is tapped and the page it starts is checked, and the next
 * picture then shows the chosen watermark and folder. Rows are found by title and brought on
 * screen by drag gestures. open() waits for the next started intent on the shadow activity before
 * follow() turns it into the running page. The helpers run in a fixed order on one settings
 * activity, and the save path is chosen before the final save, because the last wait looks for
 * exactly one .jpg in the app folder.
 */
package com.sollanor.fuport.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.lm.fucamera.camera.CameraV1;
import com.sollanor.fuport.business.watermark.NewWaterMarkActivity;
import com.sollanor.fuport.business.web.webjs.WebJSActivity;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.setting.general.gallery.ConfigGalleryPathActivity;
import com.sollanor.fuport.setting.log.LogSharerActivity;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AppConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * The settings page from the camera page, which lets its camera go while covered: its title bar;
 * the privacy policy, terms, feedback, licences, send log and save path rows' pages; and the
 * Watermark row's page, where a style is chosen; back on the camera page, its camera open again,
 * the picture it takes next shows that watermark on its decorate page, and saving
 * it, a seventh save on a third day of the week, brings the rate prompt and lands in the app folder
 * chosen on the save path page.
 */
@Config(instrumentedPackages = {"com.sollanor.fuport.setting.SettingsPageTest"})
public class SettingsPageTest extends AppStart {

    /** The settings list's row whose title is the given text, the list dragged by a finger until it shows the row. */
    private static View row(Activity settings, String title) {
        ListView list = settings.findViewById(android.R.id.list);
        // Up to 20 rounds. While the list can still scroll down, the first 10 drag the finger up
        // by a third of the list's height (400 px on a 1200 px list); after that it drags down, so
        // rows above the start are reached too.
        for (int drags = 0; drags < 20; drags++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(android.R.id.title);
                // A row counts only when it lies fully inside the list, so the later tap lands on
                // it.
                if (text != null && title.contentEquals(text.getText()) && list.getChildAt(i).getTop() >= 0 && list.getChildAt(i).getBottom() <= list.getHeight()) {
                    return list.getChildAt(i);
                }
            }
            drag(list, list.canScrollList(1) && drags < 10 ? -list.getHeight() / 3 : list.getHeight() / 3);
        }
        // Reached only when the title never came fully into view.
        return null;
    }

    /** A finger moved dy along the view's middle, up when dy is negative. */
    private static void drag(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // The finger starts half of dy below the middle, so the stroke is centred. For dy -400 it
        // runs from 200 px below the middle to 200 px above it.
        float y = at[1] + view.getHeight() / 2f - dy / 2f;
        // Events go to the root view in window coordinates, as a real touch does, not to the list
        // itself.
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves over 500 ms, each adding a tenth of dy.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // held still before lifting, so the list does not fling on and take the next tap as a stop
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idles so that scrolling and relayout settle before the next search.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row with the title and returns the page that its tap starts. */
    private static Activity open(Activity settings, int title) {
        tap(row(settings, settings.getString(title)));
        // the list takes the tap once it has shown the row pressed
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        return follow(settings);
    }

    /** The privacy policy, terms and feedback rows open the web page on the address that the app server gave. */
    private static void theWebRowsOpenTheServedPages(Activity settings) {
        SettingsStore store = SettingsStore.getInstance();
        // The rows are tapped only after both stored values are non-empty.
        await(() -> !store.getString("SYS_TERMS_OF_SERVICE_URL", "").isEmpty() && !store.getString(21011).isEmpty());
        int[] titles = {R.string.setting_privacy_policy, R.string.setting_terms, R.string.setting_feedback};
        String[] served = {"https://m.appsite.example/privacy", "https://m.appsite.example/terms", "https://m.appsite.example/feedback"};
        // titles and served are paired by index. Each page is finished before the next row, so
        // settings is on top again.
        for (int i = 0; i < titles.length; i++) {
            Activity web = open(settings, titles[i]);
            assertTrue(String.valueOf(web), web instanceof WebJSActivity);
            assertEquals(served[i], web.getIntent().getStringExtra("web_js_activity_arg_page_url"));
            web.finish();
        }
    }

    /** Send log zips the logs and starts the share to the installed target with the zip. */
    private static void theSendLogRowSharesTheZippedLogs(Activity settings) throws IOException {
        // A share target registered for text/plain intents, so that the share resolves to its
        // package.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.tencent.mobileqq";
        target.activityInfo.name = "com.tencent.mobileqq.JumpActivity";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), target);
        Activity sharer = open(settings, R.string.send_qq_log);
        assertTrue(String.valueOf(sharer), sharer instanceof LogSharerActivity);
        // the starts so far are recorded too; the share is the one with the sharer's request code
        List<Intent> started = new ArrayList<>();
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(sharer).getNextStartedActivityForResult();
            // Request code 10 picks out the share. Other for-result starts are taken from the
            // queue and dropped.
            if (next != null && next.requestCode == 10) {
                started.add(next.intent);
            }
            return !started.isEmpty();
        });
        // The chooser wraps the real share in EXTRA_INTENT, whose package must be the registered
        // target's.
        Intent share = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mobileqq", share.getPackage());
        Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is opened through the content resolver and must hold at least one zip entry.
        try (ZipInputStream entries = new ZipInputStream(settings.getContentResolver().openInputStream(zip))) {
            assertNotNull(entries.getNextEntry());
        }
        assertEquals(started.get(0), shadowOf(sharer).getNextStartedActivity()); // the chooser, left in the queue of starts
        // An OK result for the chooser finishes the sharer.
        shadowOf(sharer).receiveResult(started.get(0), Activity.RESULT_OK, null);
        assertTrue(sharer.isFinishing());
    }

    /** Save path: the app folder chosen and saved on its page. */
    private static void theSavePathRowSetsTheAppFolder(Activity settings) {
        Activity config = open(settings, R.string.setting_save_path);
        assertTrue(String.valueOf(config), config instanceof ConfigGalleryPathActivity);
        // The id is looked up by name so that it can be searched for on the second page's views.
        int saveRow = config.getResources().getIdentifier("rl_change_save_path", "id", config.getPackageName());
        tap(find(config, "rl_change_save_path"));
        View appFolder = find(config, "rl_choose_other");
        tap(appFolder);
        // the choosing page's own save row, which has the id of the first page's change row
        View page = appFolder;
        // Climbs from the folder row until an ancestor holds a view with that id. The save row
        // found is then the one on the choosing page, not the first page's.
        while (page.findViewById(saveRow) == null) {
            page = (View) page.getParent();
        }
        tap(page.findViewById(saveRow));
        // Saving leaves FileStorage pointing at the app root directory, which the last picture
        // check relies on.
        assertEquals(Constants.APP_ROOT_DIR, FileStorage.getSavePath());
        config.finish();
    }

    @Test
    public void eachRowOpensItsPageAndTheNextPictureTakesTheChosenWatermarkAndFolder() throws Exception {
        MainActivity main = startApp();
        // Settings is reached through the camera settings button, then the settings entry it
        // shows.
        tap(find(main, "btn_camera_setting"));
        tap(find(main, "sb_settings"));
        Activity settings = follow(main);
        assertTrue(String.valueOf(settings), settings instanceof AppSettingsActivity);
        // The camera is the one held in CameraV1's holder; while settings covers the camera page,
        // it is closed.
        await(() -> !CameraV1.Holder.INSTANCE.getInstance().isOpened()); // the covered camera page lets its camera go
        TextView title = (TextView) find(settings, "title");
        assertEquals(settings.getString(R.string.setting_title), title.getText().toString());
        assertNotNull(((ImageView) find(settings, "left")).getDrawable());
        shot(settings, "settings_page");

        theWebRowsOpenTheServedPages(settings);
        Activity licences = open(settings, R.string.setting_licenses);
        assertNotNull(withText(licences.getWindow().getDecorView(), licences.getString(R.string.setting_open_source_licenses)));
        licences.finish();
        theSendLogRowSharesTheZippedLogs(settings);
        theSavePathRowSetsTheAppFolder(settings);
        shot(settings, "settings_rows");

        Activity watermark = open(settings, R.string.setting_water_mark);
        assertTrue(String.valueOf(watermark), watermark instanceof NewWaterMarkActivity);

        // Tapped only when off, so the assertion after it holds whatever state the switch started
        // in.
        if (!AppConfig.watermarkEnabled) {
            tap(find(watermark, "watermark_switch_btn"));
        }
        assertTrue(AppConfig.watermarkEnabled);
        RecyclerView concise = (RecyclerView) find(watermark, "rv_water_mark_concise");
        // The concise list's second child, index 1, is chosen by tapping its background image
        // view.
        View second = ((ViewGroup) concise.getChildAt(1)).findViewById(
                watermark.getResources().getIdentifier("iv_watermark_bg", "id", watermark.getPackageName()));
        tap(second);
        assertEquals(AppConfig.conciseItems.get(1).id, AppConfig.selectedWatermarkId);
        // The default -1 keeps a missing write from passing.
        assertEquals(AppConfig.selectedWatermarkId, SettingsStore.getInstance().getInt("sys_selected_watermark_id", -1));
        shot(watermark, "watermark_page");

        // back on the camera page, a picture taken opens the decorate page with the chosen watermark
        tap(find(watermark, "left"));
        tap(find(settings, "left"));
        assertTrue(watermark.isFinishing() && settings.isFinishing());
        // Waits for settings to be destroyed and the camera to be open again before shooting.
        await(() -> settings.isDestroyed() && CameraV1.Holder.INSTANCE.getInstance().isOpened()); // and opens it again
        // The shutter tap is repeated inside the wait, so a tap made before the camera is ready is
        // simply tried again.
        await(() -> {
            tap(find(main, "btn_shutter"));
            WaterMarkImageView mark = first(main.getWindow().getDecorView(), WaterMarkImageView.class);
            return mark != null && mark.getDrawable() != null;
        });
        WaterMarkImageView mark = first(main.getWindow().getDecorView(), WaterMarkImageView.class);
        // The drawable must come from the chosen item's markRes resource.
        assertEquals(AppConfig.conciseItems.get(1).markRes, shadowOf(mark.getDrawable()).getCreatedFromResId());
        shot(main, "decorate_watermark");

        // a user of three days this week, saving a seventh picture, is asked to rate the app
        long today = DirUtils.startOfDay(new Date());
        // Three day starts joined by commas: two days ago, yesterday and today. With 6 saves
        // already counted, the next save is the seventh.
        SettingsStore.CameraPrefs.INSTANCE.setString("sys_daily_active_time", (today - 2 * DAY) + "," + (today - DAY) + "," + today);
        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_picture_save_times", 6);
        tap(first(main.getWindow().getDecorView(), SaveCircleView.class));
        await(() -> ShadowDialog.getLatestDialog() instanceof ScoreGuideDialog && ShadowDialog.getLatestDialog().isShowing());
        // the picture is saved in the folder chosen on the save path page
        await(() -> {
            // The filter keeps only .jpg names, and list gives null while the folder does not
            // exist. Exactly one name means the single save went to this folder.
            String[] pictures = new File(Constants.APP_ROOT_DIR).list((dir, name) -> name.endsWith(".jpg"));
            return pictures != null && pictures.length == 1;
        });
    }

    // 86,400,000 ms. The active-time list spaces day starts by this much.
    private static final long DAY = 24 * 60 * 60 * 1000L;
}
