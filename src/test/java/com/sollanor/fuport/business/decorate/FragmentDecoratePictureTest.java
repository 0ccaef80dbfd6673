package com.sollanor.fuport.business.decorate;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sollanor.fuport.common.appstate.FuCore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The picture decorate page opens on a captured picture.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentDecoratePictureTest {

    @Test
    public void pageOpensOnCapturedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        File pic = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentDecoratePicture fragment = new FragmentDecoratePicture();
        Bundle args = new Bundle();
        args.putString("decorate_pic_path", pic.getPath());
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getView());
    }
}
