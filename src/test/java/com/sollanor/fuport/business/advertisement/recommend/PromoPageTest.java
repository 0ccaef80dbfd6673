package com.sollanor.fuport.business.advertisement.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.business.decorate.SaveCircleView;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;

// A picture taken on the camera page and saved is followed by the global config's promo page (the
// stand-in's shootingrec entry), and the show is counted.
@Config(instrumentedPackages = "com.sollanor.fuport.business.advertisement.recommend.PromoPageTest")
public class PromoPageTest extends AppStart {

    @Test
    public void aSavedPictureIsFollowedByThePromoPage() throws Exception {
        MainActivity main = startApp();
        // the entry's two pictures on the device, as a download leaves them
        await(() -> !RecommendHelper.getRecommendDataList().isEmpty());
        RecommendData promo = RecommendHelper.getRecommendDataList().get(0);
        new File(RecommendHelper.getRecommendDir()).mkdirs();
        assertTrue(new File(RecommendHelper.getBgPath(promo)).createNewFile());
        assertTrue(new File(RecommendHelper.getPlayButtonPath(promo.action)).createNewFile());

        await(() -> {
            tap(find(main, "btn_shutter"));
            return first(main.getWindow().getDecorView(), SaveCircleView.class) != null;
        });
        tap(first(main.getWindow().getDecorView(), SaveCircleView.class));
        await(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && RecommendActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Activity shown = follow(main);
        assertEquals(promo.imagePath, ((RecommendData) shown.getIntent().getParcelableExtra("recommend_data")).imagePath);
        assertEquals(View.VISIBLE, find(shown, "iv_btn_play").getVisibility());
        assertEquals(1, RecommendHelper.getTodayCount());
    }

}
