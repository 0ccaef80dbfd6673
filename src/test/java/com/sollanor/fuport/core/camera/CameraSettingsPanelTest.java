/*
 * Starts the real app and uses dispatched touches to check the settings panel and its effect on
 * the camera page. It covers the layout of the switch labels, the grid overlay at 1:1, the preview
 * shape at 3:4, and whether the icons can be seen. Last, a Touch shot with Timer on must count 3,
 * 2, 1 before a 3:4 picture opens and is saved. A TextWatcher on the countdown label records each
 * number together with whether an animation is attached. The polling loop taps the preview only
 * until the countdown begins.
 */
package com.sollanor.fuport.core.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sollanor.fuport.core.camera.CameraPageTest.field;
import static com.sollanor.fuport.core.camera.CameraPageTest.touch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.business.decorate.FragmentDecoratePicture;
import com.sollanor.fuport.business.decorate.SaveCircleView;
import com.sollanor.fuport.common.bitmap.FileStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

// The camera page's settings panel from the start, with real touches: its two switches carry their
// words inside the panel; Grid shows and hides the lines over the preview, which at 1:1 cover the
// square preview (the flash button showing there, off and on); a 3:4 pick on the ratio panel lays
// the preview out in 3:4, the ratio button showing and opening its panel at each ratio; with Touch shot
// and Timer on, kept once the panel closes, a tap on the preview counts 3-2-1 before the picture
// page opens, which shows the picture in 3:4 and saves it in 3:4.
@Config(instrumentedPackages = "com.sollanor.fuport.core.camera.CameraSettingsPanelTest")
public class CameraSettingsPanelTest extends AppStart {

    @Test
    public void gridShowsOverThePreviewARatioShapesItAndTheTimerCountsDownBeforeThePicture() throws Exception {
        MainActivity main = startApp();
        MultiCameraFragment page = cameraPage(main);
        View settings = find(main, "btn_camera_setting");
        View grid = find(main, "guide_line_view");
        assertFalse(grid.isShown());

        tap(settings);
        shot(main, "camera-settings");
        // the panel's two switches each carry their word beside them, all inside the panel's background
        Rect panel = onScreen(find(main, "background_view"));
        // Each row pairs a switch's view ID with the label text that must sit beside it.
        for (String[] row : new String[][] {{"toggle_btn_autosave_switch", "Auto save"}, {"toggle_btn_hdcapture_switch", "HD capture"}}) {
            Rect toggle = onScreen(find(main, row[0]));
            View word = withText(main.getWindow().getDecorView(), row[1]);
            // The label's vertical centre must fall within the switch's own box, which places the
            // two in the same row. Both must also lie inside the panel's background.
            assertTrue(row[1], word != null && panel.contains(toggle) && panel.contains(onScreen(word))
                    && toggle.contains(toggle.centerX(), onScreen(word).centerY()));
        }
        tap(find(main, "sb_guide_line"));
        tap(settings); // the panel closes under the top bar's button
        assertTrue(grid.isShown() && grid.getWidth() > 0 && grid.getHeight() > 0);
        shot(main, "camera-grid");

        // at 1:1 the grid divides the square preview, not the window
        View preview = find(main, "rl_activity_gpuimage_container");
        View ratio = find(main, "btn_ratio");
        openRatioPanel(main, ratio);
        tap(withText(main.getWindow().getDecorView(), "1:1"));
        // If the ratio panel is still open after the pick, a tap on the button closes it, so the
        // preview can settle.
        if (ratio.isSelected()) {
            tap(ratio);
        }
        await(() -> preview.getHeight() == preview.getWidth());
        // Equal Rects mean the grid exactly covers the square preview, not the whole window.
        assertEquals(onScreen(preview), onScreen(grid));
        shot(main, "camera-ratio-1-1");
        View flash = find(main, "btn_store_template_flash"); // the flash button beside it shows too, off and on
        assertShows(flash);
        tap(flash);
        assertShows(flash);
        // Two taps bring the flash back to off, so later steps start from the same state.
        tap(flash);
        tap(settings);
        tap(find(main, "sb_guide_line"));
        tap(settings);
        assertFalse(grid.isShown());

        // the ratio panel's 3:4 lays the preview out in 3:4 under the top bar
        openRatioPanel(main, ratio);
        tap(withText(main.getWindow().getDecorView(), "3:4"));
        if (ratio.isSelected()) {
            tap(ratio);
        }
        await(() -> preview.getHeight() > preview.getWidth());
        // With a 3 px tolerance, a width of 1080 needs a height between 1437 and 1443.
        assertEquals(preview.getWidth() * 4 / 3f, preview.getHeight(), 3f);
        shot(main, "camera-ratio-3-4");
        assertShows(find(main, "btn_open_gallery")); // so does the album button, on the band below on a taller screen
        openRatioPanel(main, ratio);
        // The panel is opened to check the button at 3:4, then closed without picking anything.
        tap(ratio);

        tap(settings);
        tap(find(main, "sb_time_lapse"));
        tap(find(main, "sb_touch"));
        tap(settings);
        assertTrue(page.settingPanel.getTimeLapseSelected());
        TextView count = (TextView) find(main, "tv_frag_camera_time_lapse_number");
        List<String> shown = new ArrayList<>(); // each number, as its tick sets it and starts its showing animation
        count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void afterTextChanged(Editable number) {
                // Posting at the front of the queue takes the screenshot and checks the animation
                // before other queued main-thread work, so the next tick cannot change the label
                // first.
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> {
                    try {
                        shot(main, "camera-countdown-" + number);
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                    // Recording "no animation" instead of the number makes the list comparison
                    // fail and show which tick had no animation.
                    shown.add(count.getAnimation() != null ? number.toString() : "no animation");
                });
            }
        });
        await(() -> {
            // The tap happens only before the first number is seen, so a single countdown runs and
            // is not restarted.
            if (shown.isEmpty() && !(page.childFragment instanceof FragmentDecoratePicture)) {
                touch(preview, preview.getWidth() / 2f, preview.getHeight() / 2f); // Touch shot: a tap on the preview shoots
            }
            return page.childFragment instanceof FragmentDecoratePicture;
        });
        assertEquals(List.of("3", "2", "1"), shown);
        ImageView picture = field(page.childFragment, "pictureView");
        await(() -> picture.getDrawable() instanceof BitmapDrawable && picture.getHeight() > 0);
        shot(main, "camera-ratio-picture");
        // This is the same 4:3 tolerance check used for the preview, applied to the picture view.
        assertEquals(picture.getWidth() * 4 / 3f, picture.getHeight(), 3f); // the picture page lays the picture out in the camera's ratio
        // its save writes the picture in that ratio
        tap(first(main.getWindow().getDecorView(), SaveCircleView.class));
        // The wait ends as soon as any file is in the save folder. listFiles()[0] then assumes
        // that file is the only one there.
        await(() -> new File(FileStorage.getSavePath()).list() != null && new File(FileStorage.getSavePath()).list().length > 0);
        Bitmap file = picture(new File(FileStorage.getSavePath()).listFiles()[0]);
        // 3:4 is 0.75, and the tolerance of 0.02 allows for rounding in the saved size.
        assertEquals(0.75f, (float) file.getWidth() / file.getHeight(), 0.02f);
    }

    /**
     * The ratio button shows, on the white band above a 3:4 or 1:1 preview as over the preview (its
     * icon's colour has a contrast of at least 3 to white and to black), and a tap on it opens the
     * ratio panel.
     */
    private static void openRatioPanel(MainActivity main, View ratio) {
        assertShows(ratio);
        tap(ratio);
        assertTrue(find(main, "ll_gridcamera_mutilgrid").isShown());
    }

    /**
     * This checks only the centre pixel of the background bitmap, and the cast fails if the
     * background is not a BitmapDrawable. With luminance L, the white test needs L ≤ 0.30 and the
     * black test needs L ≥ 0.10. For example, L = 0.2 gives 1.05/0.25 = 4.2 and 0.25/0.05 = 5, so
     * both pass.
     */
    private static void assertShows(View button) {
        assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        Bitmap icon = ((BitmapDrawable) button.getBackground()).getBitmap();
        float luminance = Color.luminance(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertTrue("icon luminance " + luminance, 1.05f / (luminance + 0.05f) >= 3 && (luminance + 0.05f) / 0.05f >= 3);
    }

    /**
     * The Rect is built from the view's screen position and its current size, so it reflects
     * layout only after the view has been measured.
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
