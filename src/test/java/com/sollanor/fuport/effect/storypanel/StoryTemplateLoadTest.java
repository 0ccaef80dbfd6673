/*
 * Brings up the camera fragment on a Robolectric activity, with the networking layer pointed at a
 * local AppServer, and drives the template panel's retry until its load finishes. The order
 * matters: the server is started and the content domain swapped before NetworkManager, the
 * executor and the headers are installed. The GL, camera and image libraries are all prepared
 * before the fragment is created. The finally block restores the original content host and stops
 * the server, because the domain is changed through static calls and would otherwise outlive this
 * test.
 */
package com.sollanor.fuport.effect.storypanel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lm.camerabase.config.AppContext;
import com.lm.components.network.ttnet.NetworkParams;
import com.lm.components.network.ttnet.VersionInfo;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskExecutor;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.networks.AbstractNetworkDispatcher;
import com.lm.components.networks.NetworkManager;
import com.lm.components.utils.AppUtils;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.templatestg.TemplateStorage;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.core.camera.MultiCameraFragment;
import com.sollanor.fuport.effect.panel.ui.EffectLoadErrorView;
import com.sollanor.fuport.libeffect.R;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import standin.appserver.AppServer;

// On the camera screen the template panel's retry asks for the story template list: it comes from
// the app-server stand-in, is stored, and fills the panel's list.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryTemplateLoadTest {

    @Test
    public void templatePanelLoadsTheListFromServer() throws Exception {
        // Started with port 0; the address used afterwards is read back from baseUrl rather than
        // assumed.
        AppServer server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        AppUtils.init(app);
        UrlHostManagerV2.init(app);
        // Removes the known path from the current template URL, which leaves the original host for
        // finally to put back.
        String contentHost = UrlHostManagerV2.storyTemplateUrl.replace("/faceu/v3/story_template", "");
        try {
            // The template URL is built on the new_content domain, so after this swap the retry's
            // request reaches the local server.
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("new_content", server.baseUrl()));
            NetworkManager.getInstance().init(new AbstractNetworkDispatcher() {
                @Override
                public void setAbvers(String value) {
                }
            });
            // Each network task runs on a new thread, while callbacks go to a handler on the main
            // looper. Those callbacks run only when the test idles that looper, which the polling
            // loop below does.
            NetworkDepend.setThreadPoolService(new NetTaskExecutor() {
                @Override
                public Handler getHandler() {
                    return new Handler(Looper.getMainLooper());
                }

                @Override
                public void execute(Runnable command, String tag, NetTaskType taskType) {
                    new Thread(command, tag).start();
                }
            });
            // Every header field is given a fixed value, so requests can be built without a real
            // device identity.
            NetworkDepend.setHeaderBase(new NetworkParams("en", "android", "5544", "35", "did1", "iid1", "35",
                    "us", "uuid1", "US", "5.5.4", "0", "", new VersionInfo(1373, "faceu_oversea", "5544", "5544",
                    "5.5.4", "5.5.4"), Collections.<String, String>emptyMap()));
            // Points the native library directory at the cache directory, a folder that exists in
            // the sandbox.
            app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
            com.facebook.drawee.backends.pipeline.Fresco.initialize(app); // the effect bar's images
            com.sollanor.fuport.ktmain.ModuleInitializer.init(app, "test"); // the app's start, which the effect panel's views read
            AppContext.mContext = app;
            android.provider.Settings.Global.putFloat(app.getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f); // no endless frame loops
            (FilterCore.instance = new FilterCore()).init(app, null);
            ConfigurationInfo gles2 = new ConfigurationInfo();
            // In reqGlEsVersion the major version sits in the upper 16 bits, so 0x20000 is OpenGL
            // ES 2.0. The shadowed ActivityManager then reports that version to any code that
            // asks.
            gles2.reqGlEsVersion = 0x20000;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Registers one back-facing camera at index 0, so a camera lookup finds a device.
            ShadowCamera.addCameraInfo(0, back);

            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MultiCameraFragment fragment = new MultiCameraFragment();
            // commitNow attaches the fragment synchronously, and idle then runs the work it
            // posted, so the error view exists before findViewById.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();

            EffectLoadErrorView errorView = fragment.getView().findViewById(R.id.templateLoadErrorTipView);
            // The retry click is what starts the template-list request.
            errorView.getTvRetry().performClick();

            StoryTemplateList list = fragment.getView().findViewById(R.id.story_template_panel_manage_layout);
            // The list is shown, then the first template's package is fetched; the stand-in has none.
            for (int i = 0; i < 2000 && (list.getAdapter().getTemplates().isEmpty()
                    || TemplateStorage.getInstance().getEffect(401L).getDownloadState() != 4); i++) {
                // Polls up to 2000 rounds of 10 ms, about 20 s, until the list is filled and
                // template 401 reaches download state 4. Each round idles the main looper so
                // callbacks posted from the network threads can run.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("travel", list.getAdapter().getTemplates().get(0).getReportName());
            // Template 401 is the first entry stored in TemplateStorage, so the list went through
            // storage as well as the panel.
            assertEquals(Long.valueOf(401L), TemplateStorage.getInstance().getAllEffects().get(0).getResourceId());
        } finally {
            // Runs even when an assert fails, so the next test sees the original host.
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("new_content", contentHost));
            server.stop();
        }
    }
}
