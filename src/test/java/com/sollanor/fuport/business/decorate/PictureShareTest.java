package com.sollanor.fuport.business.decorate;

import static com.sollanor.fuport.AppStart.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lm.components.share.weibo.WeiboShareActivity;
import com.lm.share.view.ChooseShareLayout;
import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.R;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.common.utlis.WatermarkInfo;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

// The picture page's share, after a text and a stroke: its sheet lists the platforms over the page, and the chosen platform
// gets the picture's file, here Weibo through its SDK stand-in, as ShareDispatcher routes it. Then the location watermark,
// and a share to the system chooser carries the page as it is then: its file holds the location mark. Last, with a mark
// the server lists chosen, the page's save puts the picture in the save folder.
@Config(instrumentedPackages = "com.sollanor.fuport.business.decorate.PictureShareTest")
public class PictureShareTest extends AppStart {

    @Test
    public void aTakenPictureIsSharedToAChosenPlatform() throws Exception {
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        await(() -> {
            if (first(root, SaveCircleView.class) == null) { // one shot: a second tap would land on the page's save
                tap(find(main, "btn_shutter"));
            }
            return first(root, SaveCircleView.class) != null;
        });

        // a text and a stroke first: the buttons come back after each, and nothing lies over Share
        tap(find(main, "btn_frag_decorate_text"));
        first(root, android.widget.EditText.class).setText("Vale 7 été");
        tap(find(main, "done"));
        tap(find(main, "btn_frag_decorate_pen"));
        CaptureToAlbumTest.stroke(first(root, com.sollanor.fuport.editor.panel.canvas.FuCanvasView.class));
        tap(find(main, "btnDone"));
        shot(main, "picture_edited");

        tap(withText(root, main.getString(R.string.str_share)));
        await(() -> first(root, ChooseShareLayout.class) != null);
        ChooseShareLayout sheet = first(root, ChooseShareLayout.class);
        for (String platform : new String[] {"WeChat", "Moments", "QQ", "QZone", "Weibo", "Cancel"}) {
            assertNotNull(platform, withText(sheet, platform));
        }
        shot(main, "picture_share_sheet");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sheet drops taps within a second of the last
        tap(((View) withText(sheet, "Weibo").getParent()).findViewById(R.id.share_app_icon));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WeiboShareActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(BitmapFactory.decodeFile(started.getStringExtra("filepath")).getWidth() > 0);

        // Cancel closes the sheet: nothing of the page lies over it
        tap(withText(sheet, "Cancel"));
        assertFalse(sheet.isShown());
        assertNotNull(first(root, SaveCircleView.class));

        // the location watermark, the selector's 4th item, from a tap on the mark where the toolbar
        // leaves it shown: the user allows the location on the permission screen, and the mark, the
        // location one, reads CAMERA (nothing in the app gives it a place)
        WaterMarkImageView mark = first(root, WaterMarkImageView.class);
        Rect seen = new Rect();
        mark.getGlobalVisibleRect(seen);
        View tools = (View) find(main, "btn_frag_decorate_text").getParent();
        int[] at = new int[2];
        tools.getLocationInWindow(at);
        seen.top = Math.max(seen.top, at[1] + tools.getHeight());
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView marks = (RecyclerView) find(main, "rv_watermark_selector");
        swipeLeft(marks, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the location item drops taps within a second of the last
        tap(marks.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_watermark_item));
        assertEquals(200, AppConfig.selectedWatermarkId);
        assertEquals(PackageManager.PERMISSION_GRANTED, main.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(FragmentManager.<FragmentDecoratePicture>findFragment(mark).hasLocationPermission());
        assertEquals(AppConfig.watermarkInfos.get(200).markRes, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals("CAMERA", ReflectionHelpers.getField(mark, "watermarkText"));
        shot(main, "picture_location_watermark");
        tap(find(main, "ll_watermark_arrow_down")); // the selector lies over Share: its arrow closes it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tap(withText(root, main.getString(R.string.str_share)));
        await(() -> sheet.isShown());
        // the last platform, the system chooser (the device's own), after a swipe along the strip
        swipeLeft(withText(sheet, "QQ"), 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(((View) withText(sheet, main.getString(R.string.more)).getParent()).findViewById(R.id.share_app_icon));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap shared;
        try (InputStream in = main.getContentResolver().openInputStream(stream)) { // the file is there
            shared = BitmapFactory.decodeStream(in);
        }
        // it holds the mark that shows, the location one, where it shows (its upper part: the text lies below)
        View container = find(main, "iv_decorate_picture_container");
        Rect placed = CaptureToAlbumTest.inContainer(mark, container);
        float scale = (float) shared.getWidth() / container.getWidth();
        int a = shared.getPixel((int) (placed.centerX() * scale), (int) ((placed.top + placed.height() / 4) * scale));
        int b = ((BitmapDrawable) mark.getDrawable()).getBitmap().getPixel(0, 0);
        assertTrue(Integer.toHexString(a), Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60);

        // the sheet closed, a mark the server lists is chosen (an address, no resource, its image
        // not fetched yet): the page's save puts the picture in the user's save folder
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(withText(sheet, "Cancel"));
        WatermarkInfo remote = new WatermarkInfo(300, 1, 2);
        remote.localRes = false;
        remote.markUrl = server.baseUrl() + "/watermark.png";
        AppConfig.watermarkInfos.put(remote.id, remote);
        AppConfig.selectWatermark(remote.id);
        tap(first(root, SaveCircleView.class));
        await(() -> {
            File[] saved = new File(FileStorage.getSavePath()).listFiles((dir, name) -> name.endsWith(".jpg"));
            return saved != null && saved.length == 1;
        });
    }
}
