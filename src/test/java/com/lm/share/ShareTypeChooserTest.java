/*
 * Opens ShareDialogFragment2 in a fresh FragmentActivity with a ShareDependency installed in the
 * static ShareSdk.provider, then clicks its video and link rows. The dependency's reporter and the
 * fragment's listener write into the events and picked lists, so a test reads what was reported
 * and what was handed on. When veto is set, the interceptor answers true, and a click must then
 * neither report nor hand on anything and must leave the chooser created. The provider is static,
 * so it is cleared after each test.
 */
package com.lm.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.lm.share.view.ShareDialogFragment2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareTypeChooserTest {

    /**
     * Each reported event is kept as its name followed by its type parameter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The type constants that the chooser hands to its listener.
     */
    private final List<Integer> picked = new ArrayList<>();
    /**
     * This field is read each time getInterceptor is called, not when the dependency is built.
     */
    private boolean veto;

    /** What the app's ShareModuleInit hands in: a reporter; the interceptor is the default unless set. */
    private ShareDependency dependency() {
        // The permission helper, the bitmap and the share helper are not used by these clicks, so
        // they are null.
        return new ShareDependency() {
            @Override
            public PermissionHelper getPermissionHelper() {
                return null;
            }

            @Override
            public Bitmap getShareBitmap() {
                return null;
            }

            @Override
            public ShareHelper getShareHelper() {
                return null;
            }

            @Override
            public ShareReporter getReporter() {
                return new ShareReporter() {
                    @Override
                    public void reportEvent(String event, Map<String, String> params) {
                        events.add(event + " " + params.get("type"));
                    }
                };
            }

            @Override
            public ShareInterceptor getInterceptor() {
                // Without veto, the default interceptor from ShareDependency is used.
                return veto ? new ShareInterceptor() {
                    @Override
                    public boolean intercept(String scene) {
                        return true;
                    }
                } : super.getInterceptor();
            }
        };
    }

    /**
     * Each call builds a new activity and chooser but keeps the same lists, so results from a
     * second open follow those from the first.
     */
    private ShareDialogFragment2 open() {
        // The provider is set before the fragment is created, so the chooser's clicks find this
        // dependency.
        ShareSdk.provider = dependency();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareDialogFragment2 chooser = new ShareDialogFragment2();
        chooser.listener = new ShareDialogFragment2.OnShareSelectListener() {
            @Override
            public void onShareTypeSelected(int type) {
                picked.add(type);
            }
        };
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chooser)
                .addToBackStack(null).commit();
        // Runs the commit now, so the chooser's view exists when open returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        return chooser;
    }

    @After
    public void clearProvider() {
        ShareSdk.provider = null;
    }

    @Test
    public void pickingVideoOrLinkIsReportedAndHandedOn() {
        ShareDialogFragment2 chooser = open();
        chooser.getView().findViewById(R.id.rl_weixin_share_video).performClick();
        // The video click hands SHARE_VIDEO on to the listener and reports share_to_wechat_type
        // with type video.
        assertEquals(List.of(ShareDialogFragment2.SHARE_VIDEO), picked);
        assertEquals(List.of("share_to_wechat_type video"), events);

        // The first chooser's results stay in the lists, so the link click's results are at index
        // 1.
        chooser = open();
        chooser.getView().findViewById(R.id.rl_weixin_share_link).performClick();
        assertEquals(ShareDialogFragment2.SHARE_LINK, (int) picked.get(1));
        assertEquals("share_to_wechat_type link", events.get(1));
    }

    @Test
    public void aVetoedVideoShareStaysOpenAndSaysNothing() {
        // Set before open; the interceptor then vetoes the video share.
        veto = true;
        ShareDialogFragment2 chooser = open();
        chooser.getView().findViewById(R.id.rl_weixin_share_video).performClick();
        assertTrue(picked.isEmpty());
        assertTrue(events.isEmpty());
        // A vetoed click leaves the chooser created, as well as keeping it silent.
        assertTrue(chooser.mIsCreated);
    }
}
