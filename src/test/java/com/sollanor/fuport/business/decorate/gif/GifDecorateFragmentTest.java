/*
 * Hosts GifDecorateFragment in a bare FragmentActivity with only a video_path argument, and checks
 * the text preview right after a synchronous commit.
 */
package com.sollanor.fuport.business.decorate.gif;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sollanor.fuport.R;
import com.sollanor.fuport.common.appstate.FuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The gif page opens on a recorded clip with the text hint shown in its preview.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifDecorateFragmentTest {

    @Test
    public void pageOpensWithTextHint() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GifDecorateFragment fragment = new GifDecorateFragment();
        Bundle args = new Bundle();
        // The test writes no file at this path; only the hint is checked.
        args.putString("video_path", app.getCacheDir() + "/clip.mp4");
        fragment.setArguments(args);
        // commitNow creates the page's views before the assertion, so textPreview is set.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Compares against the app's str_click_add_txt string rather than a literal.
        assertEquals(app.getString(R.string.str_click_add_txt), fragment.textPreview.getText().toString());
    }
}
