package com.sollanor.fuport.core.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lm.camerabase.env.CameraConfig;
import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.business.decorate.FragmentDecoratePicture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

// The camera page's settings panel from the start, with real touches: Grid shows and hides the
// lines over the preview; Timer, kept once the panel closes, has the shutter count 3-2-1 before
// the picture page opens.
@Config(instrumentedPackages = "com.sollanor.fuport.core.camera.CameraSettingsPanelTest")
public class CameraSettingsPanelTest extends AppStart {

    @Test
    public void gridShowsOverThePreviewAndTheTimerCountsDownBeforeThePicture() throws Exception {
        CameraConfig.useTextureView.set(true);
        MainActivity main = startCamera(startApp());
        framesUntil(main, () -> true);
        MultiCameraFragment page = cameraPage(main);
        View settings = find(main, "btn_camera_setting");
        View grid = find(main, "guide_line_view");
        assertFalse(grid.isShown());

        tap(settings);
        tap(find(main, "sb_guide_line"));
        tap(settings); // the panel closes under the top bar's button
        assertTrue(grid.isShown() && grid.getWidth() > 0 && grid.getHeight() > 0);
        shot(main, "camera-grid");
        tap(settings);
        tap(find(main, "sb_guide_line"));
        tap(settings);
        assertFalse(grid.isShown());

        tap(settings);
        tap(find(main, "sb_time_lapse"));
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
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> {
                    try {
                        shot(main, "camera-countdown-" + number);
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                    shown.add(count.getAnimation() != null ? number.toString() : "no animation");
                });
            }
        });
        framesUntil(main, () -> {
            if (shown.isEmpty() && !(page.childFragment instanceof FragmentDecoratePicture)) {
                tap(find(main, "btn_shutter"));
            }
            return page.childFragment instanceof FragmentDecoratePicture;
        });
        assertEquals(List.of("3", "2", "1"), shown);
    }
}
