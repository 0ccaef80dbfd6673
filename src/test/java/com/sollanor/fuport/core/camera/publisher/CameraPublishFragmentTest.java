/*
 * Builds the publish camera the way the app does, through openPublisher, hosts it in a plain
 * FragmentActivity and checks its first layout. Its setup repeats the camera screen test's: app
 * state, Fresco, the module start, the filter core, a GLES 2 device and one back camera. All of
 * these are in place before the fragment is added.
 */
package com.sollanor.fuport.core.camera.publisher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.maya_faceu_android.record.model.StickerMsgModel;
import com.android.maya_faceu_android.record.record.IRecordDelegate;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lm.camerabase.config.AppContext;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.decorate.data.FaceuPublisherData;
import com.sollanor.fuport.editor.EditorListener;
import com.sollanor.fuport.editor.FaceuPublish;
import com.sollanor.fuport.facade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

// The publish camera (avatar creation): it restores its own state over the camera screen's, with the back button shown.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraPublishFragmentTest {

    @Test
    public void theAvatarCameraShowsItsBackButtonAndHidesTheSendContainer() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // The cache dir is given as the native library folder, so that Fresco's start finds a real
        // directory.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        com.facebook.drawee.backends.pipeline.Fresco.initialize(app); // the effect bar's images
        com.sollanor.fuport.ktmain.ModuleInitializer.init(app, "test"); // the app's start, which the effect panel's views read
        AppContext.mContext = app;
        (FilterCore.instance = new FilterCore()).init(app, null);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // Reports OpenGL ES 2.0: major 2 in the high 16 bits, minor 0 in the low.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        // a device with animations off, so the panels' looping animations don't keep the looper busy
        android.provider.Settings.Global.putFloat(app.getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // openPublisher is called with 1 and a null second argument; the listener's methods do
        // nothing, since no sticker is shown here.
        CameraPublishFragment fragment = FaceuPublish.Companion.getInstance().openPublisher(1, null, new EditorListener() {
            @Override public void showSticker(FaceuPublisherData params) { }
            @Override public void showStickerWithMessage(FaceuPublisherData params, StickerMsgModel model, int mode, IRecordDelegate.HeadType headType) { }
        });
        // commitNow followed by an idle, so the view is built and any posted start work has run
        // before the assertions.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View root = fragment.getView();
        // The back button shown and the send container gone is the state the publish camera
        // restores over the camera screen's.
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_back).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.publish_send_container).getVisibility());
    }
}
