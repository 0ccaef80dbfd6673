/*
 * Each test builds a FrameLayout whose one 100 by 100 view is the ratio button. It turns guidance
 * on through the companion's enabled and guideReady flags, calls showTip, and counts the
 * container's children. A tip that shows is a DialogTipsTextView added as a second child, and
 * removeTipFromParent takes it away. With setting 159 at 3, or with guideReady false, nothing is
 * added.
 */
package com.sollanor.fuport.business.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.uimodule.view.DialogTipsTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Camera controls: the ratio guide tip points at the ratio button once the camera screen
// armed it, and only when setting 159 asks for it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuidanceControllerTest {

    private FrameLayout container;
    private View ratioButton;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        container = new FrameLayout(app);
        ratioButton = new View(app);
        container.addView(ratioButton, new FrameLayout.LayoutParams(100, 100));
        // The companion flags are static, so setUp sets both before every test and undoes a change
        // an earlier test made.
        GuidanceController.Companion.setEnabled(true);
        GuidanceController.Companion.setGuideReady(true);
    }

    @Test
    public void armedGuideShowsItsTipWhenSetting159Is1() {
        SettingsStore.getInstance().setInt(159, 1);
        GuidanceController controller = new GuidanceController();
        controller.showTip(container, ratioButton);
        // Two children means the tip went into the same container as the button, after it.
        assertEquals(2, container.getChildCount());
        assertTrue(container.getChildAt(1) instanceof DialogTipsTextView);
        controller.removeTipFromParent();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void noTipUnderTheDefaultSetting() {
        // Value 3 adds no tip; the test name calls it the default.
        SettingsStore.getInstance().setInt(159, 3);
        new GuidanceController().showTip(container, ratioButton);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void noTipBeforeTheScreenArmedIt() {
        SettingsStore.getInstance().setInt(159, 1);
        // Only the ready flag differs from the first test, so it alone keeps the tip away.
        GuidanceController.Companion.setGuideReady(false);
        new GuidanceController().showTip(container, ratioButton);
        assertEquals(1, container.getChildCount());
    }
}
