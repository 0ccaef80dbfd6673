/*
 * Tests share handlers under Robolectric. The cases are a system share, an app share that carries
 * a title and text, files outside the FileProvider's folders, the null cases of
 * ShareIntentBuilder, and a token share that goes through the clipboard. setUp clears
 * FileProvider's static cache, sets the provider authority in the ShareManager singleton and
 * builds a new activity. Each test then reads the intent the activity started from its shadow, or
 * gets null when none was started.
 */
package com.lm.components.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lm.components.share.f.SystemShareHandler;
import com.lm.components.share.h.ShareIntentBuilder;
import com.lm.components.share.pojo.ShareManager;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.share.wechat.WechatShareDispatcher;
import com.lm.components.share.whatsapp.WhatsAppShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareHandlersTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's folders in a static cache; every test has new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it is made accessible and read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // What the share module's init sets: the authority of the app's FileProvider.
        ShareManager.SingletonHolder.INSTANCE.config.fileProviderAuthority = "com.elrivik.sweetface.provider";
        // A fresh activity each time keeps started intents from one test out of the next.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private File savedPicture() throws Exception {
        // A file under the activity's files folder is one the provider accepts, as the content URI
        // in the first test shows.
        File file = new File(activity.getFilesDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four bytes, a JPEG start-of-image and end-of-image marker, give the file content
            // without a real picture.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }

    @Test
    public void systemShareSendsTheFileAsAContentUri() throws Exception {
        ShareManager.Builder builder = new ShareManager.Builder()
                .setActivity(activity).setFilePath(savedPicture().getPath());
        new SystemShareHandler().shareImage(builder.share);

        // Takes the next intent the activity started, or null if it started none.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.elrivik.sweetface.provider", uri.getAuthority());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void appShareOfAPictureHandsItsTitleAndTextToTheApp() throws Exception {
        new WhatsAppShare().shareImage(new ShareManager.Builder().setActivity(activity)
                .setFilePath(savedPicture().getPath()).setTitle("Lake").setDescription("A day out").share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent is tied to the target app's package and carries the description as text
        // and the title as subject.
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("A day out", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Lake", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void systemShareOfAFileOutsideTheProviderOpensNothing() {
        new SystemShareHandler().shareImage(new ShareManager.Builder()
                .setActivity(activity).setFilePath("/proc/version").share);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareIntentIsNullWithoutAMatchingAppOrAPath() throws Exception {
        String path = savedPicture().getPath();
        // A package that is not installed in the test environment gives no intent.
        assertNull(ShareIntentBuilder.createShareIntent(activity, "t", "image/*", "com.tencent.mm", path));
        // With neither a package nor a path there is nothing to share, so the result is null.
        assertNull(ShareIntentBuilder.createShareIntent(activity, "t", "image/*", "", ""));
        // A file outside the provider's folders can't be handed out.
        assertNull(ShareIntentBuilder.createShareIntent(activity, "t", "image/*", "", "/proc/version"));
    }

    @Test
    public void tokenShareCopiesTheTokenAndOpensNothingWhenTheAppIsMissing() {
        ShareManager.Builder builder = new ShareManager.Builder().setActivity(activity)
                .setDescription("token-123").setShareStrategy(ShareStrategy.TOKEN);
        new WechatShareDispatcher().shareText(builder.share);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The token ends up on the clipboard even though the target app is missing.
        assertEquals("token-123", clipboard.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The dispatcher leaves the host activity open when it cannot go on.
        assertFalse(activity.isFinishing());
    }
}
