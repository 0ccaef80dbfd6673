/*
 * Serves locked effect 203 and opens its group in the effect panel. It waits for the pager to
 * bring the sticker on screen and taps it, then checks the share-to-unlock panel's text. The
 * panel's button opens the platform sheet, and picking Weibo must start WeiboShareActivity with a
 * link share. After that the panel closes and the engine applies the sticker.
 */
package com.sollanor.fuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lm.components.share.weibo.WeiboShareActivity;
import com.lm.share.view.ChooseShareLayout;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;

// A locked sticker from the camera page's effect panel: the stand-in's effect 203 needs a share
// (tag type 3, a link share); tapping it opens the share-to-unlock panel, whose button opens the
// platforms, and the chosen one gets the link.
@Config(instrumentedPackages = "com.sollanor.fuport.EffectUnlockShareTest")
public class EffectUnlockShareTest extends AppStart {

    /** The shown view whose content description is exactly the text, or null. */
    private static View described(View root, String text) {
        // As shownWithDescription, but searching from a given root: the contains-and-ignore-case
        // search is narrowed to exact, shown matches.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view.isShown() && text.contentEquals(view.getContentDescription())) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void aLockedStickerIsSharedToUnlock() throws Exception {
        serverData = CameraFacePanelsTest.serveWithPackages(serverData, "effect/e203.zip:params.txt");
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        tap(find(main, "btn_switch_face"));
        await(() -> described(root, "3") != null); // the Share group's tab
        tap(described(root, "3"));
        // the pager scrolls to the group as the device draws its frames
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        int[] at = new int[2];
        await(() -> {
            root.draw(frame);
            described(root, "203").getLocationInWindow(at);
            // The sticker's left edge lying within the window's width means its page has come on
            // screen.
            return at[0] >= 0 && at[0] < root.getWidth();
        });
        // Three more drawn frames with 100 ms idle each let the pager's scroll finish, so the tap
        // does not only stop it.
        for (int i = 0; i < 3; i++) { // and ends its scroll
            root.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tap(described(root, "203"));

        ViewGroup container = (ViewGroup) find(main, "effect_share_main_container");
        // The panel has to be both shown and filled before its text is read.
        await(() -> container.isShown() && container.getChildCount() > 0);
        assertEquals("Share to unlock Star glasses", ((TextView) find(main, "effect_share_desc_tv")).getText().toString());
        shot(main, "effect-unlock");

        tap(find(main, "effect_share_tv"));
        ChooseShareLayout sheet = (ChooseShareLayout) find(main, "share_items_container");
        await(sheet::isShown);
        shot(main, "effect-unlock-platforms");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sheet drops taps within a second of the last
        // The Weibo label's parent item holds the icon that takes the tap.
        tap(((View) withText(sheet, "Weibo").getParent()).findViewById(R.id.share_app_icon));
        // peek leaves the intent in place for the wait, and getNext then takes it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WeiboShareActivity.class.getName(), started.getComponent().getClassName());
        // The "type" extra defaults to 0, so reading 3 proves the share set it.
        assertEquals(3, started.getIntExtra("type", 0));
        // The link is passed as the assertion's message, so a failure shows what was sent.
        assertTrue(started.getStringExtra("link_key"), started.getStringExtra("link_key").contains("faceu://web?url="));
        await(() -> !container.isShown()); // the shared panel closes, and the sticker is on the camera
        long engine = cameraPage(main).frameRenderer.engineHandle;
        // The sticker only reaches the engine after the share, so its status is polled until 203
        // appears.
        await(() -> MiddlewareJni.getEffectStatus(engine).stream().anyMatch(status -> status.getEffectID() == 203));
    }
}
