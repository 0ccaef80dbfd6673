/*
 * Runs one share from a fragment hosted in a real FragmentActivity. It then reads the result from
 * two places: the intent the host activity recorded as started, and the params kept in
 * ShareRequest's static holder.
 */
package com.lm.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ShareActivity;
import com.sollanor.fuport.common.appstate.FuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Share from a page: the share page starts for a result with the status bar hidden, and the params carry the filled title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareLauncherTest {

    @Test
    public void shareFromFragmentStartsSharePageWithFilledParams() {
        Application app = RuntimeEnvironment.getApplication();
        // FuCore is given the application before any share code runs.
        FuCore.init(app);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        // commitNow attaches the fragment at once, so it already has its host activity when the
        // share is started from it.
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // No title is set here; the final assertion checks that the launcher fills one in.
        ShareParams params = new ShareParams.Builder().setActivity(activity).setAppType(ShareAppType.WE_CHAT).params;

        ShareLauncher.shareFromFragment(page, params);

        // A start made from the fragment is recorded on its host activity, so the host's shadow is
        // where the intent is found.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("hide_status_bar", false));
        // The holder keeps the very params object that was passed in, not a copy.
        assertSame(params, ShareRequest.ShareRequestHolder.instance.shareParams);
        assertFalse(params.mTitle == null || params.mTitle.isEmpty());
    }
}
