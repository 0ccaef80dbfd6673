/*
 * Runs bridge tasks directly against the WebJsShareManager singleton. setUp points the manager's
 * callback at an invoker bound to a fresh WebView, so a task's result is sent to that view as
 * evaluated JavaScript, which the tests read back through the shadow. BridgeCallInfo.url carries
 * the page's callback id. When the url is left unset and a bridgeContext is given, the result goes
 * to that context instead. Tasks answer synchronously, so each check follows execute() directly.
 */
package com.sollanor.fuport.business.web.webjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.bytedance.sdk.bridge.model.BridgeResult;
import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo;
import com.sollanor.fuport.business.web.webjs.tasks.IsAppInstalledTask;
import com.sollanor.fuport.business.web.webjs.tasks.OpenUrlTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A page's bridge call runs its task, whose result goes back through the shared manager: to the
 * page's web view by callback id, or to the caller's bridge context when there is none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebJsBridgeTest {
    private Activity activity;
    private WebView webView;
    /**
     * A shared singleton, so setUp swaps its callback each time to route results to the current
     * test's view.
     */
    private final WebJsShareManager manager = WebJsShareManager.Holder.instance;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        webView.loadUrl("file:///android_asset/bridge.html");
        WebJsCallbackInvoker invoker = new WebJsCallbackInvoker();
        // TYPE_SECOND makes the invoker use the view passed to setSecondWebView.
        invoker.targetType = WebJsCallbackInvoker.TYPE_SECOND;
        invoker.setSecondWebView(webView);
        manager.setCallback(invoker);
    }

    @Test
    public void jumpToBrowserOpensTheUrlAndAnswersThePage() {
        BridgeCallInfo info = new BridgeCallInfo();
        info.url = "7";
        // The manager's listener is what turns the task's result into the reply to the page.
        OpenUrlTask task = new OpenUrlTask(activity, manager.getListener(), info);
        // Params are parsed from JSON before execute; the url given here is the one the VIEW
        // intent must carry.
        task.parseParams2("{\"url\":\"https://example.com/page\"}");
        task.execute();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/page", started.getDataString());
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The script is passed as the assertion message so a failure shows what was sent.
        assertTrue(js, js.startsWith("javascript:ToutiaoJSBridge._handleMessageFromToutiao("));
        assertTrue(js, js.contains("\"__callback_id\":\"7\""));
    }

    @Test
    public void installedCheckWithCallbackIdAnswersThePage() {
        BridgeCallInfo info = new BridgeCallInfo();
        info.url = "8";
        IsAppInstalledTask task = new IsAppInstalledTask(activity, manager.getListener(), info);
        // The app's own package is installed, so the answer carries installed 1.
        task.parseParams2("{\"packageName\":\"" + activity.getPackageName() + "\"}");
        task.execute();

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull(js);
        assertTrue(js, js.contains("\"__callback_id\":\"8\"") && js.contains("\"installed\":1"));
    }

    @Test
    public void withoutCallbackIdTheResultGoesToTheBridgeContext() throws Exception {
        // A one-element array lets the lambda store the result for the asserts below.
        BridgeResult[] received = new BridgeResult[1];
        BridgeCallInfo info = new BridgeCallInfo();
        info.bridgeContext = result -> received[0] = result;

        IsAppInstalledTask own = new IsAppInstalledTask(activity, manager.getListener(), info);
        own.parseParams2("{\"packageName\":\"" + activity.getPackageName() + "\"}");
        own.execute();
        assertEquals(1, received[0].data.getInt("installed"));

        IsAppInstalledTask other = new IsAppInstalledTask(activity, manager.getListener(), info);
        // An absent package answers 0 and overwrites the result the first task left.
        other.parseParams2("{\"packageName\":\"com.example.absent\"}");
        other.execute();
        assertEquals(0, received[0].data.getInt("installed"));

        // Names the manager does not answer get no reply.
        received[0] = null;
        // Called with a name the manager does not handle; received[0] staying null shows no reply
        // was made.
        manager.getListener().onResult("LMSave", new JSONObject(), info);
        assertNull(received[0]);
    }
}
