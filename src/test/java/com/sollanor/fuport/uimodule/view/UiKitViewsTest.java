/*
 * Hosts two uimodule views on a plain Activity and checks them through their package-visible
 * fields. The ConfirmDialog test records the which code of each button click and checks that only
 * the positive listener, which dismisses, closes the dialog. The MaterialTilteBar test switches
 * the right side between text and icon by a type code, then counts left clicks through
 * OnBarClickListener.
 */
package com.sollanor.fuport.uimodule.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.sollanor.fuport.uimodule.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiKitViewsTest {

    @Test
    public void confirmDialogShowsItsTextsAndReportsWhichButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // Collects the which argument of every click, in click order.
        final List<Integer> clicks = new ArrayList<>();
        dialog.setTitleText("Delete this clip?");
        dialog.setContentText("It cannot be restored.");
        dialog.setPositiveListener((d, which) -> { clicks.add(which); d.dismiss(); });
        // This listener does not dismiss, and the dialog stays shown after Cancel, so the dialog
        // does not close itself on a button click.
        dialog.setNegativeListener((d, which) -> clicks.add(which));
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("Delete this clip?", dialog.titleView.getText().toString());
        assertEquals(View.VISIBLE, dialog.contentView.getVisibility());
        // No cancel label is set here, so Cancel is the dialog's default text.
        assertEquals("Cancel", dialog.cancelButton.getText().toString());

        dialog.cancelButton.performClick();
        assertTrue(dialog.isShowing());
        dialog.confirmButton.performClick();
        // Cancel reported 1 and OK reported 0, in the order they were tapped.
        assertEquals(List.of(1, 0), clicks);
        // Closed only because the positive listener called dismiss.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void titleBarRightTypeSwitchesBetweenIconAndText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialTilteBar bar = new MaterialTilteBar(activity);
        View rightIcon = bar.findViewById(R.id.right);
        // With 5 the icon is gone and the text title is visible; with 1 the text is gone again.
        // These are the only codes tested.
        bar.setRightType(5);
        assertEquals(View.GONE, rightIcon.getVisibility());
        assertEquals(View.VISIBLE, bar.getRightTitle().getVisibility());
        bar.setRightType(1);
        assertEquals(View.GONE, bar.getRightTitle().getVisibility());

        final int[] left = {0};
        // Only onLeftClick is overridden, and one tap on the left view must give exactly one call.
        bar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public void onLeftClick() {
                left[0]++;
            }
        });
        bar.findViewById(R.id.left).performClick();
        assertEquals(1, left[0]);
    }
}
