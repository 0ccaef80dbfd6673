package com.sollanor.fuport.core.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.sollanor.fuport.business.web.webjs.WebJSActivity;
import com.sollanor.fuport.common.appstate.FuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Open a deep link: a web link to the app's own domains opens the web page with its url, one to another opens nothing, and the pass-through page finishes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FuCoreDeeplinkActivityTest {

    @Test
    public void webLinkOpensWebPageAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // The page to open is carried in the link's url query parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("faceuoverseas://web?url=https://m.appsite.example/a"));
        ActivityController<FuCoreDeeplinkActivity> controller = Robolectric.buildActivity(FuCoreDeeplinkActivity.class, intent).create();
        FuCoreDeeplinkActivity activity = controller.get();

        Intent web = shadowOf(activity).getNextStartedActivity();
        // The started intent is matched by its action string, not by a component class.
        assertEquals("com.sollanor.fuport.open.web.webjs.WebJSActivity", web.getAction());
        assertEquals("https://m.appsite.example/a", web.getStringExtra("web_js_activity_arg_page_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webLinkToAPageOffTheAppsDomainsStartsNothingAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("faceuoverseas://web?url=http://page.example/a"));
        FuCoreDeeplinkActivity activity = Robolectric.buildActivity(FuCoreDeeplinkActivity.class, intent).create().get();

        // Null means the off-domain url did not lead to any activity start, yet the deep link page
        // still finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPageGivenALinkOpensAPageOnTheAppsDomainsAndFinishesOnAnother() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // WebJSActivity gets the whole link under uri_cmd_full and, on create, must copy its url
        // into the page-url extra of its own intent.
        Intent own = new Intent().putExtra("uri_cmd_full", Uri.parse("faceuoverseas://web?url=https://m.appsite.example/a"));
        WebJSActivity ownPage = Robolectric.buildActivity(WebJSActivity.class, own).create().get();
        assertEquals("https://m.appsite.example/a", ownPage.getIntent().getStringExtra("web_js_activity_arg_page_url"));
        assertFalse(ownPage.isFinishing());

        Intent other = new Intent().putExtra("uri_cmd_full", Uri.parse("faceuoverseas://web?url=http://page.example/a"));
        // For a url off the app's domains the web page finishes during create.
        assertTrue(Robolectric.buildActivity(WebJSActivity.class, other).create().get().isFinishing());
    }

    @Test
    public void otherAppLinkToAnAppWithNoLauncherPageStartsNothingAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // The package is registered with only a name, so the package manager knows it but has no
        // launcher activity to give.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("faceuoverseas://otherapp?app_id=com.other.app"));
        FuCoreDeeplinkActivity activity = Robolectric.buildActivity(FuCoreDeeplinkActivity.class, intent).create().get();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
