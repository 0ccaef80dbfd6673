/*
 * Robolectric tests that put an EffectUnlockShareView into a FrameLayout set as a plain activity's
 * content and drive it through attach, show and a click or destroy. The first test gives the view
 * a Host listener, shows an effect whose tag extra carries the unlock texts, and checks the
 * rendered texts, the listener callbacks and the web page intent the button starts. The second
 * test shows a type 2 effect with no listener and checks that destroy then detach leave the
 * container without children. FuCore is initialised before each view is built, and Fresco as well
 * where its preview is drawn.
 */
package com.sollanor.fuport.core.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.effect.share.ShareInfo;
import com.sollanor.fuport.effect.share2.ShareListener;
import com.sollanor.fuport.libeffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Unlock a locked effect: the follow preview shows the effect's texts; its button opens the web link and leaves the unlock pending for the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectUnlockShareViewTest {

    /**
     * Records the ShareListener callbacks as flags: setLoading's first argument goes to pending,
     * its second to hidden, and exit sets exited, so one assertion can check all three after the
     * click.
     */
    static final class Host implements ShareListener {
        boolean exited, pending, hidden;
        @Override public void exit() { exited = true; }
        @Override public void setLoading(boolean isLoading, boolean clickOnce) { pending = isLoading; hidden = clickOnce; }
    }

    @Test
    public void followUnlockOpensLinkAndLeavesUnlockPending() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // the JVM host has no native library folder, which SoLoader reads at Fresco's start
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        // Must run after the native library folder is set just above, or Fresco's start fails on
        // the JVM host.
        Fresco.initialize(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        EffectInfo effect = new EffectInfo();
        effect.setEffectId(7L);
        effect.setName("cat");
        effect.setTagType(4);
        // The lv1 entry gives the button label and description asserted below; its link is empty,
        // and the click must pass alternative_link as the page url.
        effect.setTagExtra("{\"lv1\": {\"text\": \"Follow to unlock\", \"button_text\": \"Follow\", \"link\": \"\", \"alternative_link\": \"http://link.example/follow\"}}");
        EffectUnlockShareView view = new EffectUnlockShareView(activity, container);
        Host host = new Host();
        view.setEffectHost(host);
        view.detach();
        view.attach();

        view.show(new ShareInfo(effect), 0, null);
        TextView button = container.findViewById(R.id.effect_share_tv);
        assertEquals("Follow", button.getText().toString());
        assertEquals("Follow to unlock", ((TextView) container.findViewById(R.id.effect_share_desc_tv)).getText().toString());
        button.performClick();

        // The click has to call setLoading with both arguments true and also exit.
        assertTrue(host.pending && host.hidden && host.exited);
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The web page may be started from the activity or from the application context, so both
        // shadows are checked for it.
        if (web == null) {
            web = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("http://link.example/follow", web.getStringExtra("web_js_activity_arg_page_url"));
    }

    @Test
    public void pictureUnlockWithoutPictureClosesCleanly() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        EffectInfo effect = new EffectInfo();
        effect.setEffectId(8L);
        effect.setName("dog");
        effect.setTagType(2);
        EffectUnlockShareView view = new EffectUnlockShareView(activity, container);
        view.attach();

        // no picture was taken, so no preview is built
        view.show(new ShareInfo(effect), 0, null);
        // Destroy comes before detach, and nothing may be left in the container afterwards.
        view.performDestroy();
        view.detach();

        assertEquals(0, container.getChildCount());
    }
}
