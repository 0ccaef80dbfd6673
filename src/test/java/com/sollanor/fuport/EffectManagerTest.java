/*
 * Applies two served effects from the effect panel and favourites each with a long press. It then
 * opens the Favourites tab and follows its manager tile to the manager page. There it selects one
 * effect, deletes it and confirms, and checks that exactly one effect's unpacked folder remains
 * before Done closes the page. View lookups, taps and panel-scroll waits reuse the helpers of
 * CameraEffectSoundTest and CameraFacePanelsTest.
 */
package com.sollanor.fuport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.effect.EffectResManagerActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

// The camera page's effect panel from the start: two applied stickers, favourited; the Favourites
// tab's manager tile opens the manager page, where one is selected and deleted by touch.
@Config(instrumentedPackages = "com.sollanor.fuport.EffectManagerTest")
public class EffectManagerTest extends AppStart {

    @Test
    public void aFavouritedEffectIsDeletedInTheManager() throws Exception {
        serverData = CameraFacePanelsTest.serveWithPackages(serverData, "effect/e201.zip:params.txt", "effect/e202.zip:params.txt");
        MainActivity main = startApp();
        tap(find(main, "btn_switch_face"));
        long engine = cameraPage(main).frameRenderer.engineHandle;
        // For each id: wait until its item is on screen, tap it to apply, wait until the engine
        // lists it, then long-press it to favourite. The item must be shown again before each step
        // because the helpers only find on-screen items.
        for (String id : new String[] {"201", "202"}) {
            await(() -> CameraEffectSoundTest.effectItem(main, id) != null);
            CameraFacePanelsTest.tapAt(CameraEffectSoundTest.effectItem(main, id), 0.5f, 0.5f);
            await(() -> MiddlewareJni.getEffectStatus(engine).stream().anyMatch(status -> status.getEffectID() == Integer.parseInt(id)));
            CameraFacePanelsTest.longPress(CameraEffectSoundTest.effectItem(main, id));
        }
        shot(main, "effect-panel-hot");
        // Both unpack folders are resolved before the deletion, so their existence can be compared
        // afterwards.
        File deleted = new File(EffectStgManager.getInstance().getEffect(201).getUnzipPath());
        File kept = new File(EffectStgManager.getInstance().getEffect(202).getUnzipPath());
        assertTrue(kept.exists() && deleted.exists());

        // the Favourites tab, and its manager tile
        tap(CameraEffectSoundTest.shownWithDescription(main, "collection"));
        View root = main.getWindow().getDecorView();
        // its page slides in as the screen is drawn
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        await(() -> {
            root.draw(screen);
            View tile = withText(root, "Delete");
            // The Delete tile's great-grandparent is taken as the pager's page; as in the
            // recommended-group test, its left edge equals the pager's scrollX once the slide has
            // ended.
            View page = tile == null ? null : (View) tile.getParent().getParent().getParent();
            return page != null && page.getLeft() == ((View) page.getParent()).getScrollX();
        });
        shot(main, "effect-panel-favourites");
        tap(withText(root, "Delete"));
        // follow returns the activity that the tap started.
        Activity manager = follow(main);
        assertTrue(manager instanceof EffectResManagerActivity);
        GridView grid = (GridView) find(manager, "res_list");
        await(() -> grid.getChildCount() == 2);
        shot(manager, "effect-manager");
        // one effect selected, deleted and confirmed: its folder goes, the other stays; Done closes the page
        tap(grid.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a grid's click runs once its pressed state has shown
        tap(find(manager, "delete_btn"));
        // OK is searched across all of the manager's windows, since the confirmation shows outside
        // the page's own view tree; findFirst().get() throws NoSuchElementException if no window
        // holds it.
        View ok = windows(manager).stream().map(window -> withText(window, "OK")).filter(view -> view != null).findFirst().get();
        tap(ok);
        await(() -> grid.getChildCount() == 1);
        // Which folder goes depends on the grid's first child, so the check only asks that exactly
        // one of the two still exists.
        assertTrue(deleted.exists() != kept.exists());
        shot(manager, "effect-manager-deleted");
        tap(find(manager, "finish_btn"));
        // Done is checked through isFinishing, because the activity has not been destroyed yet at
        // this point.
        assertTrue(manager.isFinishing());
    }
}
