/*
 * Wires a settings layout to a presenter by hand, taps the flash and timer switches, and reads the
 * state back from that presenter and from a fresh one built on the same app. The fresh presenter
 * shows what outlived the first: its timer flag comes back set, and its flash flag does not.
 */
package com.sollanor.fuport.core.camera.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.facade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The camera settings panel: flash and timer taps reach the presenter; the timer is remembered, the flash is not.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSettingPresenterTest {

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void flashAndTimerTapsReachThePresenterAndOnlyTheTimerIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.mContext = app;
        CameraSettingPresenter presenter = new CameraSettingPresenter(app);
        RelativeLayout root = new RelativeLayout(app);
        // As the camera screen shows the panel: the layout writes through the presenter's writer forwarder.
        presenter.settingLayout = (CameraSettingLayout) LayoutInflater.from(app)
                .inflate(R.layout.rl_camera_setting_content, root, false);
        // The layout reports its taps to this listener, which is how they reach the presenter's
        // state.
        presenter.settingLayout.settingListener = presenter.writerForwarder;
        // The static SettingsBase.settingLayout is pointed at the same layout the presenter holds.
        SettingsBase.settingLayout = presenter.settingLayout;
        root.addView(presenter.settingLayout);

        tap(root.findViewById(R.id.sb_light));
        tap(root.findViewById(R.id.sb_time_lapse));

        assertTrue(presenter.getLightSelected());
        assertTrue(presenter.getTimeLapseSelected());
        // A presenter built anew has only what was stored, which is how the test tells the
        // remembered timer from the flash.
        CameraSettingPresenter reopened = new CameraSettingPresenter(app);
        assertTrue(reopened.getTimeLapseSelected());
        assertFalse(reopened.getLightSelected());
    }
}
