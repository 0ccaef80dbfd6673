/*
 * Checks ShareDispatcher from the outside: for a target and a ShareInfo, it verifies which
 * activity starts and with which extras, what lands on the clipboard for a token share, and which
 * targets the share panel offers for videos and for pictures. Each test builds its ShareInfo
 * through the share helper below and reads results from Robolectric's record of started
 * activities. Strategies are state on the ShareAppType constants, so the after-test reset puts
 * every one back to SDK.
 */
package com.lm.share;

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

import com.lm.components.share.pojo.ShareData;
import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.share.qq.QQShareActivity;
import com.lm.share.pojo.ShareAppType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDispatcherTest {

    /**
     * Files made here live in a fresh folder that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetStrategies() {
        for (ShareAppType type : ShareAppType.values()) {
            type.setShareStrategy(ShareStrategy.SDK);
        }
    }

    /**
     * A file path goes in as the image path and a link as the video path; the description is the
     * text a token share copies, as the token test shows.
     */
    private ShareInfo share(String file, String link, ShareStrategy strategy) {
        return new ShareData.Builder().setActivity(activity).setImagePath(file).setVideoPath(link)
                .setTitle("title").setDescription("#sticker 123").setShareStrategy(strategy).shareData;
    }

    @Test
    public void aPictureGoesToTheSharerOfItsApp() throws Exception {
        String picture = folder.newFile("photo.jpg").getPath();

        // An SDK share of a picture to QQ starts QQShareActivity from the activity that was passed
        // into the ShareData.
        ShareDispatcher.getDispatcher(ShareAppType.QQ).share(share(picture, null, ShareStrategy.SDK));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), started.getComponent().getClassName());
        // 2 is the type code the dispatcher puts on the intent for a picture, and the picture's
        // path travels in the filepath extra.
        assertEquals(2, started.getIntExtra("type", -1));
        assertEquals(picture, started.getStringExtra("filepath"));
    }

    @Test
    public void aLinkGoesAsTextAndAVideoAsVideo() throws Exception {
        ShareDispatcher.getDispatcher(ShareAppType.QQ_ZONE)
                .share(share(null, "https://example.org/s/1", ShareStrategy.SDK));
        Intent link = shadowOf(activity).getNextStartedActivity();
        // A link with no file goes out with type 9 and the link in the jumpurl extra.
        assertEquals(9, link.getIntExtra("type", -1));
        assertEquals("https://example.org/s/1", link.getStringExtra("jumpurl"));

        // The file is never created and its extension is upper case, yet it is still sent with the
        // video type 4.
        File video = new File(folder.getRoot(), "clip.MP4");
        ShareDispatcher.getDispatcher(ShareAppType.QQ).share(share(video.getPath(), null, ShareStrategy.SDK));
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void aTokenShareCopiesItsTextForTheAppToPaste() {
        // Setting the strategy on the constant is what the isTokenShare and isSdkShare queries
        // read back.
        ShareAppType.WE_CHAT.setShareStrategy(ShareStrategy.TOKEN);
        assertTrue(ShareDispatcher.isTokenShare(ShareAppType.WE_CHAT));
        assertFalse(ShareDispatcher.isSdkShare(ShareAppType.WE_CHAT));

        ShareDispatcher.getDispatcher(ShareAppType.WE_CHAT)
                .share(share(null, "https://example.org/s/2", ShareStrategy.TOKEN));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the description, not the link that was passed in.
        assertEquals("#sticker 123", clipboard.getText().toString());
        // The app is not installed, so nothing opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thePanelListsTheTargetsThatTakeTheMedia() {
        // true asks for the targets that take a video, false for those that take a picture.
        List<ShareAppType> videos = ShareDispatcher.getAppTypes(true);
        List<ShareAppType> pictures = ShareDispatcher.getAppTypes(false);

        assertTrue(videos.contains(ShareAppType.HOTSOON));
        assertFalse(videos.contains(ShareAppType.NEWS_ARTICLE));
        assertFalse(pictures.contains(ShareAppType.HOTSOON));
        assertTrue(pictures.contains(ShareAppType.NEWS_ARTICLE));
        assertFalse(pictures.contains(ShareAppType.MEIPA));
        // In both lists SYSTEM_DEFAULT comes last, after all the app-specific targets.
        assertEquals(ShareAppType.SYSTEM_DEFAULT, videos.get(videos.size() - 1));
        assertEquals(ShareAppType.SYSTEM_DEFAULT, pictures.get(pictures.size() - 1));
    }
}
