/*
 * Builds a ChooseShareLayout in a real activity, gives it three targets and a click listener, and
 * reads the rendered rows back from the RecyclerView found inside it. It checks the row titles in
 * order, that tapping a row's icon hands that target to the listener, and that the target is
 * marked as selected. It also checks that ShareNotInstallMessages names the right app for related
 * targets.
 */
package com.lm.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lm.share.helper.ShareNotInstallMessages;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ChooseShareLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharePanelTest {

    @Test
    public void panelShowsTheTargetsAndHandsOnThePickedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseShareLayout panel = new ChooseShareLayout(activity);
        // As the content view, the panel is attached to a window, which it needs before it can lay
        // out its rows.
        activity.setContentView(panel);
        panel.setShareAppTypes(new ShareAppType[] {ShareAppType.SYSTEM_DEFAULT, ShareAppType.WE_CHAT, ShareAppType.LINE});
        List<ShareAppType> picked = new ArrayList<>();
        // The listener collects each picked target, so the list shows both which targets were
        // picked and how often.
        panel.setOnShareItemClickLsn(picked::add);
        // The RecyclerView creates and lays out its rows on the main looper; without running it
        // here, getChildCount would be 0.
        ShadowLooper.idleMainLooper();

        RecyclerView list = findRecycler(panel);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.share_app_title)).getText().toString());
        }
        // SYSTEM_DEFAULT is titled More, and the rows keep the order of the array that was passed
        // in.
        assertEquals(List.of("More", "WeChat", "LINE"), titles);

        // The click goes to the icon inside the row, not to the row itself.
        list.getChildAt(0).findViewById(R.id.share_app_icon).performClick();
        assertEquals(List.of(ShareAppType.SYSTEM_DEFAULT), picked);
        // The selection is kept on the enum constant itself.
        assertTrue(ShareAppType.SYSTEM_DEFAULT.isSelected());
    }

    @Test
    public void notInstalledMessageNamesTheApp() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // FRIEND_CIRCLE is named as WeChat and QQ_ZONE as QQ, while LINE gets a longer message
        // that also mentions an old version.
        assertEquals("WeChat is not installed", ShareNotInstallMessages.getNotInstalledMessage(app, ShareAppType.FRIEND_CIRCLE));
        assertEquals("QQ is not installed", ShareNotInstallMessages.getNotInstalledMessage(app, ShareAppType.QQ_ZONE));
        assertEquals("LINE is not installed or your LINE version is old",
                ShareNotInstallMessages.getNotInstalledMessage(app, ShareAppType.LINE));
    }

    /**
     * Depth-first search that returns the first RecyclerView met, or null if the tree holds none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
