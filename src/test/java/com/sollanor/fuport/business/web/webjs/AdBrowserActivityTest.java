/*
 * Opens AdBrowserActivity with arguments built by AdWebViewBrowserFragment.ArgumentsBuilder and
 * checks two behaviours. First, the web view found anywhere in the window loads the ad link.
 * Second, back first hides an open share sheet, and only a second back finishes the activity.
 * findWeb walks the view tree depth first to locate the web view, because the test has no id for
 * it.
 */
package com.sollanor.fuport.business.web.webjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sollanor.fuport.R;
import com.sollanor.fuport.common.appstate.FuCore;
import com.ss.android.adwebview.download.AdWebViewBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ad page opened from the splash ad loads the ad's link in its web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBrowserActivityTest {

    @Test
    public void loadsTheAdLink() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // The id 7, an empty JSON object and the ad link go into the bundle under BUNDLE_EXTRA;
        // the title extra is optional, and the second test leaves it out.
        Intent intent = new Intent(app, AdBrowserActivity.class)
                .putExtra("BUNDLE_EXTRA", new AdWebViewBrowserFragment.ArgumentsBuilder(7L, "{}",
                        "https://example.com/ad").buildArguments())
                .putExtra("TITLE_EXTRA", "Spring sale");
        AdBrowserActivity activity = Robolectric.buildActivity(AdBrowserActivity.class, intent).setup().get();
        // Idling runs work posted during setup, such as the page load, before the check.
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = findWeb(activity.getWindow().getDecorView());
        assertEquals("https://example.com/ad", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backClosesAnOpenShareSheetBeforeThePage() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        Intent intent = new Intent(app, AdBrowserActivity.class)
                .putExtra("BUNDLE_EXTRA", new AdWebViewBrowserFragment.ArgumentsBuilder(7L, "{}",
                        "https://example.com/ad").buildArguments());
        AdBrowserActivity activity = Robolectric.buildActivity(AdBrowserActivity.class, intent).setup().get();
        // Opens the share sheet directly, so the back handling can be tested without tapping a
        // share button.
        activity.showShareLayout(false);
        View sheet = activity.findViewById(R.id.share_items_container);
        assertEquals(View.VISIBLE, sheet.getVisibility());

        // The first back only hides the sheet; the activity stays open.
        activity.onBackPressed();
        assertEquals(View.GONE, sheet.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView findWeb(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWeb(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
