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

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.core.deeplink.FuCoreDeeplinkActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

// Links on the main page: the link ends the pages above the main screen and starts it anew (CLEAR_TOP),
// its camera page opening the linked panel or switching to the linked mode, and web links (the H5 entrance's and a typed one) open
// their page with the url decoded; its JS bridge answers LMGetInfo with the camera's state.
@Config(instrumentedPackages = "com.sollanor.fuport.core.camera.MainPageLinksTest")
public class MainPageLinksTest extends AppStart {

    @Test
    public void linksOpenTheirPanelModeOrPage() throws Exception {
        MainActivity main = startApp();

        // the settings' faceu_op_h5 entry: the entrance shows, and a tap opens its page, the url decoded
        await(() -> find(main, "rl_h5_entrance").isShown() && find(main, "rl_h5_entrance").getWidth() > 0);
        shot(main, "camera-page-h5-entrance");
        tap(find(main, "rl_h5_entrance"));
        assertEquals("https://m.appsite.example/survey", webPageUrl(follow(main)));
        Activity link = Robolectric.buildActivity(FuCoreDeeplinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("faceuoverseas://web?url=https%3A%2F%2Fm.appsite.example%2Fa%3Fb%3D1%26c%3D2"))).create().get();
        Activity web = follow(link);
        assertEquals("https://m.appsite.example/a?b=1&c=2", webPageUrl(web));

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

        // each main-page link ends the pages above the main screen, which it starts anew (CLEAR_TOP) on the link
        MultiCameraFragment effect = open("faceu://main/effect?mode=normal&group_id=2");
        await(() -> effect.effectPanelHolder.visible);
        MultiCameraFragment filter = open("faceu://main/filter?mode=norma&group_id=1&category=filter");
        await(() -> filter.filterPanelHolder.showing);
        assertTrue(web.isDestroyed());
        MultiCameraFragment longVideo = open("faceu://main/camera?mode=longvideo");
        await(longVideo::isLongVideoMode);
        assertFalse(longVideo.isGifMode());
        MultiCameraFragment gif = open("faceu://main/camera?mode=gif");
        await(gif::isGifMode);
        assertFalse(gif.isLongVideoMode());
        MultiCameraFragment plain = open("faceu://main/camera");
        assertFalse(plain.isGifMode());
    }

    /** Sends a link as the outside world does; the deep-link page hands it to MainActivity. Answers the camera page that took it. */
    private static MultiCameraFragment open(String link) {
        Activity deeplink = Robolectric.buildActivity(FuCoreDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        Activity main = follow(deeplink);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        await(() -> cameraPage((MainActivity) main) != null && cameraPage((MainActivity) main).getView() != null);
        await(() -> true);
        return cameraPage((MainActivity) main);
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
