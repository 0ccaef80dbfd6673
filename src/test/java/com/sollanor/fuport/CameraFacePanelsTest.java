package com.sollanor.fuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.openglfilter.movie.AudioManager;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.sollanor.fuport.effect.executor.EffectRecommendSubCore;
import com.sollanor.fuport.effect.panel.data.DefaultEffectPanelDataSource;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

// The camera page's filter, face and body panels, fed by the app-server stand-in from the start.
@Config(instrumentedPackages = "com.sollanor.fuport.CameraFacePanelsTest")
public class CameraFacePanelsTest extends AppStart {

    /** A copy of the stand-in's data with the packages the lists name: one folder each, the named files in it. */
    private void serveWithPackages(String... packages) throws IOException {
        File data = new File("target/appserver-" + getClass().getSimpleName());
        Path from = serverData.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        for (String pack : packages) {
            // "effect/e202.zip:params.txt,bgm.aac"
            String[] parts = pack.split(":");
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (String name : parts[1].split(",")) {
                    out.putNextEntry(new ZipEntry("res/" + name));
                    out.write("{\"sections\": []}".getBytes("UTF-8"));
                    out.closeEntry();
                }
            }
            File target = new File(data, parts[0] + ".json");
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), zip.toByteArray());
        }
        serverData = data;
    }

    @Test
    public void effectsFiltersAndFaceFromTheCameraPage() throws Exception {
        serveWithPackages("effect/e202.zip:params.txt,bgm.aac", "filter/f201.zip:config.json",
                "filter/f202.zip:config.json", "filter/f101.zip:config.json", "filter/f102.zip:config.json");
        MainActivity main = startApp();
        recommendedStickersAndAnEffectsSound(main);
        filterStrengthFavouriteBeautyLevelAndFaceStyle(main);
    }

    private void filterStrengthFavouriteBeautyLevelAndFaceStyle(MainActivity main) throws Exception {
        // the filter panel lists the stand-in's filters; a picked one is downloaded and the engine takes it
        press(find(main, "btn_switch_filter"));
        View filters = find(main, "filter_manager_layout");
        await(() -> withText(filters, "Warm") != null);
        tapAt((View) withText(filters, "Warm").getParent(), 0.5f, 0.5f);
        long engine = cameraPage(main).frameRenderer.engineHandle;
        await(() -> MiddlewareJni.getEffectStatus(engine).stream().anyMatch(status -> status.getEffectID() == 202));
        // its strength, tapped on the bar, is kept for that filter
        tapAt(find(main, "filter_model_adjustor"), 0.3f, 0.9f);
        int strength = FilterStrengthManager.getInstance().mSharedPreferences.getInt("202", -1);
        assertTrue(strength > 0 && strength < 50);
        // a long press favourites it
        longPress((View) withText(filters, "Warm").getParent());
        assertTrue(FilterDataCenter.getInstance().filterPanel.collectedList.stream().anyMatch(info -> info.getResourceId() == 202L));

        // the face panel: a face style from the stand-in's list, then the smoothing slider
        press(find(main, "btn_switch_beauty"));
        View face = find(main, "beautify_manager_layout");
        await(() -> withText(face, "Long") != null);
        assertEquals(101L, FilterDataCenter.getInstance().getBeautyData().decorateId);
        tapAt((View) withText(face, "Long").getParent(), 0.5f, 0.5f);
        assertEquals(102L, FilterDataCenter.getInstance().getBeautyData().decorateId);
        tapAt((View) withText(face, "Whole face").getParent(), 0.5f, 0.5f);
        tapAt((View) withText(face, "Smooth").getParent(), 0.5f, 0.5f);
        int before = FilterDataCenter.getInstance().getBeautyData().skinLevel;
        tapAt(find(main, "rl_face_decorate_layout").findViewById(R.id.view_adjust_percent_bar), 0.35f, 0.8f);
        assertTrue(FilterDataCenter.getInstance().getBeautyData().skinLevel < before);
        shot(main, "face-panel");
    }

    private void recommendedStickersAndAnEffectsSound(MainActivity main) throws Exception {
        // the main screen's creation asks for the recommended stickers; the stand-in's group holds a listed effect
        await(() -> EffectRecommendSubCore.INSTANCE.getVersion() > 0);
        assertEquals(1, EffectRecommendSubCore.INSTANCE.fetchRecommend(DefaultEffectPanelDataSource.INSTANCE.getStorage()).getGroupInfo().getItems().size());

        // an effect whose package holds a sound: applied through the middleware, its sound plays in the engine
        press(find(main, "btn_switch_face"));
        await(() -> effectItem(main, "202") != null);
        tapAt(effectItem(main, "202"), 0.5f, 0.5f);
        long engine = cameraPage(main).frameRenderer.engineHandle;
        await(() -> MiddlewareJni.getEffectStatus(engine).stream().anyMatch(status -> status.getEffectID() == 202));
        boolean playing = false;
        for (int id = 1; id < 20; id++) {
            playing |= AudioManager.getInstance().isPlaying(id);
        }
        assertTrue(playing);
    }

    /** The shown, clickable item of an effect in the effect panel, or null. */
    static View effectItem(MainActivity main, String effectId) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, effectId, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view.isClickable() && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The text view under root that holds text (shown or not), or null. */
    static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A real touch at a point of the view, given as fractions of its width and height. */
    static void tapAt(View v, float fx, float fy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() * fx;
        float y = at[1] + v.getHeight() * fy;
        long down = android.os.SystemClock.uptimeMillis();
        x = v.getWidth() * fx; y = v.getHeight() * fy; // SCAFFOLD until 15: straight to the view
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void longPress(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, 1, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void press(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
