/*
 * Runs the camera screen against a local AppServer and taps its effect button. It then taps effect
 * 201 in the panel and checks that the effect engine holds that effect, unpacked. The first block
 * builds the server's data: the effect list with its host rewritten to this server, and a zip with
 * one params file. The long setup then initialises the app's singletons, networking, GL config and
 * a back camera before the MultiCameraFragment is added. The helpers poll the engine and the view
 * tree while advancing the main looper.
 */
package com.sollanor.fuport.core.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.ltcommon.util.AppLifecycle;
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
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.effect.panel.data.DefaultEffectPanelDataSource;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.ktmain.ModuleInitializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import standin.appserver.AppServer;

// The camera screen's effect button opens the effect panel on the server's list; a tapped effect reaches the effect engine.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraEffectTest {

    @Test
    public void tappedEffectInTheCameraPanelIsAppliedToTheEngine() throws Exception {
        // the stand-in's list (effect address pointed at this server) and the cat's package, as in EffectPanelControllerTest
        File data = new File("target/appserver-camera-effect");
        // The server serves files under this folder, so both paths the effect list and download
        // use must exist before it starts.
        new File(data, "faceu/v3").mkdirs();
        new File(data, "effect").mkdirs();
        AppServer server = new AppServer(data, 0).start();
        try {
            String list = new String(Files.readAllBytes(new File("stubs/standin/appserver/data/faceu/v3/stickers.json").toPath()), "UTF-8");
            // Every URL in the list that names the fixed local address is rewritten to this
            // server's base URL, so the effect download also comes here.
            Files.write(new File(data, "faceu/v3/stickers.json").toPath(), list.replace("http://127.0.0.1:8080", server.baseUrl()).getBytes("UTF-8"));
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            // The zip's only entry lies inside a "cat" folder, which the final assertion relies
            // on.
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("cat/params.txt"));
                out.write("{\"sections\": []}".getBytes("UTF-8"));
                out.closeEntry();
            }
            // The package is written under the name the effect list's download path asks for, so
            // the server answers that request with these bytes.
            Files.write(new File(data, "effect/e201.zip.json").toPath(), zip.toByteArray());

            Application app = RuntimeEnvironment.getApplication();
            FuCore.init(app);
            AppUtils.init(app);
            ModuleInitializer.init(app, "test");
            app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
            Fresco.initialize(app);
            Constants.USE_INTERNAL_STORAGE = true;
            // Through reflection, the EffectStgManager singleton is swapped for the panel data
            // source's storage, so that the panel and the manager share one store.
            Field instance = EffectStgManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, DefaultEffectPanelDataSource.INSTANCE.getStorage());
            SettingsStore.CameraPrefs.INSTANCE.setLong(20214, 0L);
            // a camera screen hosted earlier in this process without a network may have left its list request unanswered
            Field updating = Class.forName("com.sollanor.fuport.effect.executor.EffectUpdateExecutor").getDeclaredField("updating");
            // The static flag is cleared through reflection, so an earlier hosting in the same
            // process cannot block the list request.
            updating.setAccessible(true);
            updating.set(null, false);
            UrlHostManagerV2.init(app);
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("new_content", server.baseUrl()));
            // A dispatcher is installed that ignores setAbvers, which is enough for NetworkManager
            // to start.
            NetworkManager.getInstance().init(new AbstractNetworkDispatcher() {
                @Override
                public void setAbvers(String value) {
                }
            });
            // Each network task runs on a fresh thread, and callbacks go through a main-looper
            // Handler, which the await helper drains.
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
            // These fixed request header values only need to be present for requests to be built.
            NetworkDepend.setHeaderBase(new NetworkParams("en", "android", "5544", "35", "did1", "iid1", "35",
                    "us", "uuid1", "US", "5.5.4", "0", "", new VersionInfo(1373, "faceu_oversea", "5544", "5544",
                    "5.5.4", "5.5.4"), Collections.<String, String>emptyMap()));
            // AppLifecycle is hooked in before the host activity is built, so it sees that
            // activity's lifecycle.
            app.registerActivityLifecycleCallbacks(AppLifecycle.INSTANCE.getLifecycleCallbacks());

            // the camera screen as MultiCameraFragmentTest hosts it, on a device with animations off (no endless frame loops)
            Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
            AppContext.mContext = app;
            (FilterCore.instance = new FilterCore()).init(app, null);
            ConfigurationInfo gles2 = new ConfigurationInfo();
            // reqGlEsVersion holds the major version in its high 16 bits, so 0x20000 reports
            // OpenGL ES 2.0 support.
            gles2.reqGlEsVersion = 0x20000;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            // A single back camera at id 0 with orientation 90 is the only camera the screen can
            // open.
            ShadowCamera.addCameraInfo(0, back);
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MultiCameraFragment fragment = new MultiCameraFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // This runs the work that adding the fragment posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();

            // on screen as the main activity puts it, then a tap on the effect button
            fragment.inScreen = true;
            // inScreen is set first, so this call treats the fragment as on screen.
            fragment.setFragmentVisible();
            View effectButton = fragment.getView().findViewById(R.id.btn_switch_face);
            // Down and up at (1,1) reach the button's own coordinates and count as one tap.
            effectButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            effectButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            // The item appears only after the list is fetched and the panel builds it, so this
            // polls rather than asserts.
            await(() -> itemView(host, "201") != null);
            itemView(host, "201").performClick();

            // Applying the effect includes downloading and unpacking it, so this waits until the
            // engine reports it.
            await(() -> engineHolds(fragment, 201));
            assertEquals(201L, fragment.mEffectId);
            EffectStatus applied = MiddlewareJni.getEffectStatus(fragment.frameRenderer.engineHandle).stream()
                    .filter(status -> status.getEffectID() == 201).findFirst().get();
            // params.txt sits under cat/ in the zip, so this passes only when the applied path is
            // the unpacked cat folder, not the package root.
            assertTrue(new File(applied.getPath(), "params.txt").exists());
        } finally {
            server.stop();
        }
    }

    /**
     * Asks the engine behind the fragment's renderer handle for its effect statuses and reports
     * whether any has the given ID.
     */
    private static boolean engineHolds(MultiCameraFragment fragment, int effectId) {
        return MiddlewareJni.getEffectStatus(fragment.frameRenderer.engineHandle).stream().anyMatch(status -> status.getEffectID() == effectId);
    }

    /**
     * findViewsWithText with the content-description flag matches descriptions that contain the
     * text, ignoring case. It returns the first match that is clickable and shown, or null, so
     * hidden copies of the item are skipped.
     */
    private static View itemView(FragmentActivity host, String effectId) {
        ArrayList<View> found = new ArrayList<>();
        host.getWindow().getDecorView().findViewsWithText(found, effectId, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view.isClickable() && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Polls up to 1000 times. Each round advances the main looper clock by 20 ms and sleeps 20 ms
     * of real time, about 20 s in all. The final assertion fails if the condition still does not
     * hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
