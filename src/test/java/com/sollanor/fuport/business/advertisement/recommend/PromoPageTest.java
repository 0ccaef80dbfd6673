/*
 * Drives the app from its start through AppStart. It waits for the global config's promo entry and
 * both of its pictures, then takes and saves a photo. It follows the RecommendActivity that the
 * save starts and checks the page's extra, its play button and the centre colours of its two
 * pictures. It also checks the day's show count, and that back returns to the camera page with the
 * picture page gone. The expected colours are those of the pictures the server holds, so these
 * checks depend on that data.
 */
package com.sollanor.fuport.business.advertisement.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.business.decorate.SaveCircleView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

// From the start, with the stand-in's own data: the global config's promo entry (shootingrec) has its two
// pictures downloaded, and a picture taken on the camera page and saved is followed by the promo page,
// which shows them (the stand-in's blue background and orange play button); the show is counted; back
// leads to the camera page, the picture page closed.
@Config(instrumentedPackages = "com.sollanor.fuport.business.advertisement.recommend.PromoPageTest")
public class PromoPageTest extends AppStart {

    /**
     * The exact centre colours expected of the background picture and of the play button picture.
     */
    static final int BLUE = Color.rgb(0x20, 0x60, 0xd0);
    static final int ORANGE = Color.rgb(0xff, 0x90, 0x00);

    /** The colour at the centre of the view's picture, once it shows one. */
    private static int centre(View view) {
        // The picture loads asynchronously, so this waits until the ImageView holds a
        // BitmapDrawable; any other drawable keeps it waiting.
        await(() -> ((ImageView) view).getDrawable() instanceof BitmapDrawable);
        Bitmap picture = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        // Samples only the centre pixel, for example (360, 640) in a 720 by 1280 bitmap, away from
        // any edge or border.
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    @Test
    public void aSavedPictureIsFollowedByThePromoPage() throws Exception {
        MainActivity main = startApp();
        // the entry's two pictures, downloaded to their places (the page shows them from there)
        await(() -> !RecommendHelper.getRecommendDataList().isEmpty());
        RecommendData promo = RecommendHelper.getRecommendDataList().get(0);
        // An empty downloadingUrls, on top of both files existing, means no download is still
        // under way when the photo is taken.
        await(() -> RecommendHelper.isBgDownloaded(promo) && RecommendHelper.isPlayButtonDownloaded(promo)
                && RecommendHelper.downloadingUrls.isEmpty());

        // The shutter tap is repeated inside the wait until the picture page's SaveCircleView
        // shows.
        await(() -> {
            tap(find(main, "btn_shutter"));
            return first(main.getWindow().getDecorView(), SaveCircleView.class) != null;
        });
        tap(first(main.getWindow().getDecorView(), SaveCircleView.class));
        // Robolectric records started activities without running them, so the wait watches the
        // next started intent for RecommendActivity before follow brings the page up.
        await(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && RecommendActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Activity shown = follow(main);
        // The page receives the entry through the recommend_data extra, and the test compares that
        // entry with the promo by its image path.
        assertEquals(promo.imagePath, ((RecommendData) shown.getIntent().getParcelableExtra("recommend_data")).imagePath);
        assertEquals(View.VISIBLE, find(shown, "iv_btn_play").getVisibility());
        assertEquals(BLUE, centre(((ViewGroup) find(shown, "container")).getChildAt(0)));
        assertEquals(ORANGE, centre(find(shown, "iv_btn_play")));
        shot(shown, "promo_page");
        // Exactly one show is counted for the day, for the one page shown.
        assertEquals(1, RecommendHelper.getTodayCount());
        // a look at it (the picture page's close, 700 ms after the save, comes due meanwhile); back
        // closes it, to the camera page: the picture page closed while the promo page covered it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> top() == main && first(main.getWindow().getDecorView(), SaveCircleView.class) == null);
    }

}
