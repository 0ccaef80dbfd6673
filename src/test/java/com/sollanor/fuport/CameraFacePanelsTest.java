/*
 * Serves filter and effect packages from a per-test copy of the app-server data, then drives the
 * filter panel and the face panel with real touches. The filter part checks download, engine
 * status, stored strengths and favourites. It also checks the icons, the screenshot's background
 * and the shutter. The face part checks the style list, the engine's style slot and the smoothing
 * level. The static helpers (package copy, pixel and visibility probes, text search, tap and long
 * press) are shared with the other test classes.
 */
package com.sollanor.fuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

// The camera page's filter and face panels, fed by the app-server stand-in from the start.
@Config(instrumentedPackages = "com.sollanor.fuport.CameraFacePanelsTest")
public class CameraFacePanelsTest extends AppStart {

    /** A copy of the stand-in's data with the packages the lists name: one folder each, the named files in it. */
    static File serveWithPackages(File serverData, String... packages) throws IOException {
        // The folder name comes from the first package only, with slashes turned to dashes:
        // "effect/e202.zip:params.txt,bgm.aac" gives
        // "target/appserver-effect-e202.zip:params.txt,bgm.aac". Calls with the same first package
        // reuse the folder, and REPLACE_EXISTING overwrites the files already there.
        File data = new File("target/appserver-" + packages[0].replace('/', '-'));
        Path from = serverData.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Files.walk yields the root first, which relativizes to an empty path and so
                // creates the target folder itself; directories come before their contents, so
                // every copy finds its parent already made.
                Path to = data.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Packages are written after the copy, so a package with the same name as a served file
        // replaces it.
        for (String pack : packages) {
            // "effect/e202.zip:params.txt,bgm.aac"
            String[] parts = pack.split(":");
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (String name : parts[1].split(",")) {
                    // Every named file goes under res/ in the archive, and each gets the same
                    // small JSON body.
                    out.putNextEntry(new ZipEntry("res/" + name));
                    out.write("{\"sections\": []}".getBytes("UTF-8"));
                    out.closeEntry();
                }
            }
            // The archive is stored at parts[0] plus ".json", e.g. effect/e202.zip.json; mkdirs
            // creates the effect or filter folder if the copy lacked it.
            File target = new File(data, parts[0] + ".json");
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), zip.toByteArray());
        }
        return data;
    }

    @Test
    public void filterStrengthFavouriteFaceStyleAndBeautyLevel() throws Exception {
        // Four filter packages are served, each an archive with one config.json.
        serverData = serveWithPackages(serverData, "filter/f201.zip:config.json", "filter/f202.zip:config.json",
                "filter/f101.zip:config.json", "filter/f102.zip:config.json");
        MainActivity main = startApp();

        // the filter panel lists the stand-in's filters; a picked one is downloaded and the engine takes it
        tap(find(main, "btn_switch_filter"));
        View filters = find(main, "filter_manager_layout");
        await(() -> withText(filters, "Warm") != null);
        // The label's parent is the list item, tapped at its centre so the item's own click
        // handler runs.
        tapAt((View) withText(filters, "Warm").getParent(), 0.5f, 0.5f);
        long engine = cameraPage(main).frameRenderer.engineHandle;
        await(() -> MiddlewareJni.getEffectStatus(engine).stream().anyMatch(status -> status.getEffectID() == 202));
        // its strength, tapped on the bar, is kept for that filter
        tapAt(find(main, "filter_model_adjustor"), 0.3f, 0.9f);
        // The strength is stored under the filter id as key, with -1 when absent; a tap at 30% of
        // the bar's width is expected to land between 1 and 49.
        int strength = FilterStrengthManager.getInstance().mSharedPreferences.getInt("202", -1);
        assertTrue(strength > 0 && strength < 50);
        // a long press favourites it
        longPress((View) withText(filters, "Warm").getParent());
        assertTrue(FilterDataCenter.getInstance().filterPanel.collectedList.stream().anyMatch(info -> info.getResourceId() == 202L));
        // a second filter keeps the strength bar shown, and a tap on it sets that filter's strength in the engine
        tapAt((View) withText(filters, "Soft").getParent(), 0.5f, 0.5f);
        await(() -> MiddlewareJni.getEffectStatus(engine).stream().anyMatch(status -> status.getEffectID() == 201));
        assertTrue(find(main, "filter_model_adjustor").isShown());
        // A tap at 70% is expected to store more than 50 under "201", and filterRef now points at
        // filter 201, so the bar acts on the newly picked filter.
        tapAt(find(main, "filter_model_adjustor"), 0.7f, 0.9f);
        assertEquals("201", FilterStrengthManager.getInstance().filterRef.get().getFilterId());
        assertTrue(FilterStrengthManager.getInstance().mSharedPreferences.getInt("201", -1) > 50);

        // the bottom buttons give way to the open panel, not drawn across its items
        assertTrue(!find(main, "btn_switch_gallery").isShown() && !find(main, "btn_switch_beauty").isShown());
        // each filter shows its own icon from the stand-in (Warm deep orange), the selected one its selected icon (Soft light pink)
        View softIcon = ((View) withText(filters, "Soft").getParent()).findViewById(R.id.iv_filter_panel_item_content);
        View warmIcon = ((View) withText(filters, "Warm").getParent()).findViewById(R.id.iv_filter_panel_item_content);
        // Icons load asynchronously, so this polls centre() until both have drawn their colours.
        await(() -> centre(softIcon) == 0xFFFF80AB && centre(warmIcon) == 0xFFE65100);
        // over the full-screen preview the panel's white icons and labels lie on its translucent dark container, not on a white block
        Bitmap drawn = BitmapFactory.decodeFile(shot(main, "filter-panel").getPath());
        // The pixel 4 px in from the screenshot's bottom-left corner lies inside the open panel's
        // area.
        assertNotEquals(Color.WHITE, drawn.getPixel(4, drawn.getHeight() - 4));
        tap(filters.findViewById(R.id.ll_down_arrow));
        assertEquals(View.GONE, filters.getVisibility());
        // the shutter shrinks while the panel shows, and is not faded out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, find(main, "btn_shutter").getAlpha(), 0f);

        // the face panel, above the shutter bar: a face style from the stand-in's list, then the smoothing slider
        tap(find(main, "btn_switch_beauty"));
        View face = find(main, "beautify_manager_layout");
        await(() -> withText(face, "Long") != null);
        // On opening, the first style of the served list, 101, is the selected one.
        assertEquals(101L, FilterDataCenter.getInstance().getBeautyData().decorateId);
        // the style bar opens by itself; once the list is still, a style on it is picked with a tap
        RecyclerView items = face.findViewById(R.id.rv_face_decorate_items_list);
        // once open and still, the bar's "Whole face" starts on screen, not past the left edge
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View whole = (View) withText(face, "Whole face").getParent();
        int[] at = new int[2];
        whole.getLocationInWindow(at);
        assertTrue(at[0] >= 0);
        View style = (View) withText(face, "Long").getParent();
        // A scroll state of 0 is RecyclerView's idle state; waiting for it and a visible centre
        // keeps the tap from only stopping a moving list.
        await(() -> items.getScrollState() == 0 && centreShown(style));
        tap(style);
        assertEquals(102L, FilterDataCenter.getInstance().getBeautyData().decorateId);
        // and the engine's face style slot takes it
        assertTrue(MiddlewareJni.getEffectStatus(engine).stream().anyMatch(status -> status.getType() == 3 && status.getEffectID() == 102));
        // "Whole face" folds the style bar, which brings the smoothing item back
        await(() -> items.getScrollState() == 0 && centreShown(whole));
        tap(whole);
        await(() -> items.getScrollState() == 0 && withText(face, "Smooth") != null && centreShown((View) withText(face, "Smooth").getParent()));
        tap((View) withText(face, "Smooth").getParent());
        // The smoothing level is read before the tap so that a tap at 35% of the bar can be shown
        // to lower it.
        int before = FilterDataCenter.getInstance().getBeautyData().skinLevel;
        tapAt(find(main, "rl_face_decorate_layout").findViewById(R.id.view_adjust_percent_bar), 0.35f, 0.8f);
        assertTrue(FilterDataCenter.getInstance().getBeautyData().skinLevel < before);
        shot(main, "face-panel");
    }

    /** The colour the view draws at its centre. */
    static int centre(View v) {
        // createBitmap throws IllegalArgumentException for a zero width or height, so the view
        // must already be laid out.
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        // Integer halves pick the centre pixel; a width of 81 gives x 40.
        return drawn.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** Whether the view's centre is shown on screen, where a tap lands on it. */
    static boolean centreShown(View v) {
        Rect shown = new Rect();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The visible rect and the centre both use window coordinates, so containment means no
        // scrolling or clipping parent hides the point a tap would hit.
        return v.getGlobalVisibleRect(shown) && shown.contains(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    /** The text view under root that holds text (shown or not), or null. */
    public static View withText(View root, String text) {
        // Depth-first and pre-order, the first exact text match wins, including hidden views;
        // views that are not TextViews are only searched through.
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
        // Fractions scale the view's size from its window position: left 100, width 200 and fx 0.5
        // give x 200.
        float x = at[0] + v.getWidth() * fx;
        float y = at[1] + v.getHeight() * fy;
        long down = SystemClock.uptimeMillis();
        // The events go to the root view, so they pass through normal hit-testing and any parent
        // that intercepts, as a finger's would; the up follows 50 ms after the down.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click that the up event posted, so callers can assert straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the view's centre past the long-press time, then lifted. */
    static void longPress(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second of main-looper time passes the long-press timeout while the finger is still
        // down, so the posted long-press runs before the up; the up's time of down + 1000 matches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
