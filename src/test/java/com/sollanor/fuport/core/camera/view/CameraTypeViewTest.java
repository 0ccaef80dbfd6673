/*
 * Each test builds a mode strip whose listener writes "new<-previous" strings into changes, then
 * selects modes and compares the list. JUnit makes a new test object for each test, so changes
 * always starts empty.
 */
package com.sollanor.fuport.core.camera.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Camera controls: the mode strip under the shutter switches between photo, video, GIF
// and story modes and tells the camera screen the new and the previous mode.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraTypeViewTest {

    private final List<String> changes = new ArrayList<>();

    private CameraTypeView strip() {
        CameraTypeView view = new CameraTypeView(RuntimeEnvironment.getApplication());
        view.setChooseCameraTypeLsn((type, previous) -> changes.add(type + "<-" + previous));
        return view;
    }

    @Test
    public void selectingAModeReportsItOnce() {
        // Set before the strip is built, so that FuCore's context is in place for the view.
        FuCore.mContext = RuntimeEnvironment.getApplication();
        CameraTypeView view = strip();
        // Idling after each select runs any posted report before the next select. The sequence 3,
        // 3, 1 reports 3<-0 once, drops the repeat, and then reports 1<-3.
        view.selectType(3);
        shadowOf(Looper.getMainLooper()).idle();
        view.selectType(3);
        shadowOf(Looper.getMainLooper()).idle();
        view.selectType(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("3<-0", "1<-3"), changes);
        assertEquals(1, view.getCameraType());
    }

    @Test
    public void storyModeIsOfferedOnlyWhileTheTemplateFunctionIsOn() {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        // With the story switch stored as 0, selecting 4 reports nothing.
        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_story_template_func_enable", 0);
        CameraTypeView view = strip();
        view.selectType(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), changes);
    }
}
