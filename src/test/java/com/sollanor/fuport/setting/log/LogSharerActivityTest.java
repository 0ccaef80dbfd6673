/*
 * Initializes FuCore, builds the activity and idles the main looper so that the notice set up
 * during creation is shown. The test then reads the notice text, taps its positive button and
 * idles again before asserting that the page is finishing.
 */
package com.sollanor.fuport.setting.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.uimodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Without the share target the log sharer shows its notice, and OK on the notice closes the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogSharerActivityTest {

    @Test
    public void theNoticeOkClosesThePage() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        LogSharerActivity activity = Robolectric.buildActivity(LogSharerActivity.class,
                new Intent(app, LogSharerActivity.class)).setup().get();
        // Runs main-thread work queued during setup before the notice's views are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The notice's view ids come from the uimodule R, not the setting module's R.
        TextView content = activity.findViewById(R.id.tv_confirm_fragment_content);
        // The text is compared as an exact literal, so rewording the notice means changing it here
        // too.
        assertEquals("请先安装QQ", content.getText().toString());
        activity.findViewById(R.id.btn_positive).performClick();
        // Idled again so that any close the click queues has run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
