/*
 * Opens VideoTemplateFragment on a small file written to the cache folder, taps the save-and-post
 * button and waits until the editor listener receives publisher data. The path in that data must
 * lie in the album folder and hold the same bytes. Before that, the test initialises FuCore and
 * FilterCore, grants storage permission, stores the album folder, and puts a signed-in login
 * service into ServiceLocator's cache by reflection. The try/finally removes that service again,
 * because the cache is static and shared with other tests.
 */
package com.sollanor.fuport.business.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.maya_faceu_android.record.model.StickerMsgModel;
import com.android.maya_faceu_android.record.record.IRecordDelegate;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.decorate.data.FaceuPublisherData;
import com.sollanor.fuport.editor.EditorListener;

import com.android.maya_faceu_android.service_login.ILoginDependService;
import com.android.maya_faceu_android.service_login.UserInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import my.maya.android.sdk.service_seek.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The story template page opens on a template clip; "save and post" saves the clip to the user's
// save folder and hands it to the editor.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoTemplateFragmentTest {

    @Test
    @SuppressWarnings("unchecked")
    public void saveAndPostHandsSavedClipToEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        (FilterCore.instance = new FilterCore()).init(app, null);
        // Grants storage write permission before the save step runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File album = new File(app.getCacheDir(), "album");
        album.mkdirs();
        // The final assertion expects the saved clip under this folder, so the value stored at
        // 20143 decides where the clip is saved.
        SettingsStore.getInstance().setString(20143, album.getPath());
        File clip = new File(app.getCacheDir(), "template.mp4");
        byte[] data = "template clip".getBytes();
        Files.write(clip.toPath(), data);
        // The save-and-post board is shown to signed-in users; the sign-in service is not in this build.
        Field cacheField = ServiceLocator.class.getDeclaredField("serviceCache");
        cacheField.setAccessible(true);
        Map<Class<?>, Object> services = (Map<Class<?>, Object>) cacheField.get(null);
        services.put(ILoginDependService.class, new ILoginDependService() {
            @Override
            public boolean isLogin() {
                // Only the signed-in flag is needed for the board to show; no user info is
                // supplied.
                return true;
            }

            @Override
            public UserInfo getUserInfo() {
                return null;
            }
        });
        try {
            saveAndPost(clip, data, album);
        } finally {
            // Runs even when the check fails, so no other test sees a signed-in user.
            services.remove(ILoginDependService.class);
        }
    }

    private void saveAndPost(File clip, byte[] data, File album) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoTemplateFragment fragment = new VideoTemplateFragment();
        Bundle args = new Bundle();
        args.putString("video_path", clip.getPath());
        fragment.setArguments(args);
        AtomicReference<FaceuPublisherData> sent = new AtomicReference<>();
        fragment.setEditorListener(new EditorListener() {
            @Override
            public void showSticker(FaceuPublisherData params) {
                sent.set(params);
            }

            @Override
            public void showStickerWithMessage(FaceuPublisherData params, StickerMsgModel model, int mode, IRecordDelegate.HeadType headType) {
                sent.set(params);
            }
        });
        // commitNow attaches the fragment at once, so its view exists when the button is looked
        // up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        fragment.getView().findViewById(R.id.rl_publish_save).performClick();
        // Saving finishes asynchronously, so the test waits up to 20 s, advancing the main looper
        // 10 ms at a time and sleeping 5 ms between rounds.
        long deadline = System.currentTimeMillis() + 20000;
        while (sent.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(sent.get() != null);
        File saved = new File(sent.get().getPath());
        assertTrue(saved.getPath(), saved.getPath().startsWith(album.getPath()));
        // Equal bytes show the clip was copied unchanged.
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }
}
