package com.sollanor.fuport.core.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.core.deeplink.FuCoreDeeplinkActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

// Links on the main page: the camera page opens the linked panel or switches to the linked mode, also
// when the link starts the main screen anew, and web links (the H5 entrance's and a typed one) open
// their page with the url decoded; its JS bridge answers LMGetInfo with the camera's state.
@Config(instrumentedPackages = "com.sollanor.fuport.core.camera.MainPageLinksTest")
public class MainPageLinksTest extends AppStart {

    @Test
    public void linksOpenTheirPanelModeOrPage() throws Exception {
        MainActivity main = startApp();
        MultiCameraFragment page = cameraPage(main);

        // the settings' faceu_op_h5 entry: the entrance shows, and a tap opens its page, the url decoded
        await(() -> find(main, "rl_h5_entrance").isShown() && find(main, "rl_h5_entrance").getWidth() > 0);
        shot(main, "camera-page-h5-entrance");
        tap(find(main, "rl_h5_entrance"));
        assertEquals("https://m.appsite.example/survey", webPageUrl(follow(main)));
        Activity link = Robolectric.buildActivity(FuCoreDeeplinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("faceuoverseas://web?url=http%3A%2F%2Fpage.example%2Fa%3Fb%3D1%26c%3D2"))).create().get();
        Activity web = follow(link);
        assertEquals("http://page.example/a?b=1&c=2", webPageUrl(web));

        open(main, "faceu://main/effect?mode=normal&group_id=2");
        assertTrue(page.effectPanelHolder.visible);
        open(main, "faceu://main/filter?mode=norma&group_id=1&category=filter");
        assertTrue(page.filterPanelHolder.showing);
        open(main, "faceu://main/camera?mode=longvideo");
        assertTrue(page.isLongVideoMode());
        assertFalse(page.isGifMode());
        open(main, "faceu://main/camera?mode=gif");
        assertTrue(page.isGifMode());
        assertFalse(page.isLongVideoMode());
        open(main, "faceu://main/camera");
        assertFalse(page.isGifMode());
        // started anew (as CLEAR_TOP recreates it), the main screen's fresh camera page acts on the link
        MainActivity again = (MainActivity) follow(Robolectric.buildActivity(FuCoreDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("faceu://main/camera?mode=gif"))).create().get());
        await(() -> cameraPage(again) != null && cameraPage(again).getView() != null && cameraPage(again).isGifMode());

        // the page's JS bridge: LMGetInfo with camera answers the camera's filter and beauty state
        WebView view = webView(web.getWindow().getDecorView());
        String calls = "[{\"__msg_type\":\"call\",\"func\":\"LMGetInfo\",\"params\":{\"type\":\"[camera]\"},"
                + "\"__callback_id\":\"7\"}]";
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(calls.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        String answer = shadowOf(view).getLastEvaluatedJavascript();
        JSONObject camera = new JSONObject(answer.substring(answer.indexOf('(') + 1, answer.lastIndexOf(')')))
                .getJSONObject("__params").getJSONObject("cameraInfo");
        assertTrue(camera.has("deformation") && camera.has("filterType") && camera.has("beautyLevel"));
    }

    /** Delivers a link as the app receives it: the deep-link page hands it to MainActivity as a new intent. */
    private static void open(MainActivity main, String link) {
        Activity deeplink = Robolectric.buildActivity(FuCoreDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        Intent toMain = shadowOf(deeplink).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        await(() -> true);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String webPageUrl(Activity web) {
        return web.getIntent().getStringExtra("web_js_activity_arg_page_url");
    }
}
