/*
 * Drives the app from a fresh start through the effect panel's recommended group. It first serves
 * an effect package that holds a sound, then waits for the recommended list and opens that group's
 * tab. It applies the effect and checks the engine status and the audio, then taps the preview and
 * checks both the touch-effect log lines and the focus point. Its two lookup helpers find views by
 * content description, and the other effect tests reuse them.
 */
package com.sollanor.fuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.lemon.faceu.openglfilter.movie.AudioManager;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lm.components.log.LogSink;
import com.sollanor.fuport.core.camera.CameraPageTest;
import com.sollanor.fuport.effect.executor.EffectRecommendSubCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

// The camera page's effect panel from the start: the recommended stickers, a recommended effect's sound, and the
// applied effect's touches on the preview, which still focus there.
@Config(instrumentedPackages = "com.sollanor.fuport.CameraEffectSoundTest")
public class CameraEffectSoundTest extends AppStart {

    @Test
    public void recommendedStickersAndAnEffectsSound() throws Exception {
        // serverData is replaced by a copy that also holds e202's package with two files, so this
        // has to happen before startApp reads it.
        serverData = CameraFacePanelsTest.serveWithPackages(serverData, "effect/e202.zip:params.txt,bgm.aac");
        MainActivity main = startApp();
        // the main screen's creation asks for the recommended stickers; the stand-in's group holds a listed effect
        await(() -> EffectRecommendSubCore.INSTANCE.getVersion() > 0);
        tap(find(main, "btn_switch_face"));
        await(() -> effectItem(main, "202") != null);

        // from this first start, the panel shows the recommended group's tab (the stand-in's group 2), which lists the effect
        await(() -> shownWithDescription(main, "2") != null);
        tap(shownWithDescription(main, "2"));
        // its page slides in as the screen is drawn (the pager scrolls in its draw; a touch while it slides only stops it),
        // holding the recommended effect alone
        View window = main.getWindow().getDecorView();
        // The off-screen ARGB bitmap is sized to the window; drawing the window into it runs the
        // draw passes that move the pager.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        await(() -> {
            window.draw(screen);
            View item = effectItem(main, "202");
            // The item's grandparent is taken as the pager's page; when its left edge equals the
            // pager's scrollX, the page has finished sliding into view.
            View page = item == null ? null : (View) item.getParent().getParent();
            return page != null && page.getLeft() == ((View) page.getParent()).getScrollX() && effectItem(main, "201") == null;
        });
        shot(main, "effect-panel-recommended");

        // the recommended effect, whose package holds a sound: applied through the middleware, its sound plays in the engine
        CameraFacePanelsTest.tapAt(effectItem(main, "202"), 0.5f, 0.5f);
        // The native engine handle is read once, and its status is then polled until effect 202 is
        // listed.
        long engine = cameraPage(main).frameRenderer.engineHandle;
        await(() -> MiddlewareJni.getEffectStatus(engine).stream().anyMatch(status -> status.getEffectID() == 202));
        boolean playing = false;
        // Audio ids 1 to 19 are probed and OR-ed together, so any one playing passes; the
        // assertion comes after the screenshot, so the image is saved even on failure.
        for (int id = 1; id < 20; id++) {
            playing |= AudioManager.getInstance().isPlaying(id);
        }
        shot(main, "effect-panel");
        assertTrue(playing);

        // a tap on the preview reaches the effect through the touch-effect layer, down and up, and focuses there
        List<String> touches = new ArrayList<>();
        // The sink keeps only lines tagged TouchableEffectBgLayout, and it must be added before
        // the touch; its other callbacks do nothing.
        com.lm.components.log.Logger.addSink(new LogSink() {
            @Override
            public void uninit() {
            }

            @Override
            public void println(int level, String tag, String text) {
                if ("TouchableEffectBgLayout".equals(tag)) {
                    touches.add(text);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void onConfigChanged(boolean enabled, int level) {
            }
        });
        View preview = find(main, "rl_activity_gpuimage_container");
        CameraPageTest.touch(preview, 100, 150);
        // Two lines are expected, one for the down event and one for the up.
        assertEquals(2, touches.size());
        View focus = find(main, "camera_focus_view");
        // focusX and focusY are read by reflection and compared, with zero tolerance, against the
        // touched point 100, 150.
        assertEquals(100f, (float) CameraPageTest.field(focus, "focusX"), 0f);
        assertEquals(150f, (float) CameraPageTest.field(focus, "focusY"), 0f);
    }

    /** The clickable item of an effect shown on screen in the effect panel (its tab's page), or null. */
    static View effectItem(MainActivity main, String effectId) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any content description that contains the text, ignoring case,
        // so a description such as "1202" would also match "202"; the filters below narrow the
        // result.
        main.getWindow().getDecorView().findViewsWithText(found, effectId, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            // Clickable, shown and with a non-empty visible rect: an item on a page scrolled off
            // screen fails the last test, so null means "not on screen yet".
            if (view.isClickable() && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
                return view;
            }
        }
        return null;
    }

    /** The shown view whose whole content description is the text (a group tab's icon names its group id), or null. */
    static View shownWithDescription(MainActivity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            // contentEquals demands the whole description, so a search for "2" skips "202" or
            // "12"; the first exact match in traversal order wins.
            if (view.isShown() && text.contentEquals(view.getContentDescription())) {
                return view;
            }
        }
        return null;
    }

}
