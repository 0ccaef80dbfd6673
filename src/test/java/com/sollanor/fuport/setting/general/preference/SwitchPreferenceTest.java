/*
 * Builds a SwitchPreference off-screen, registers a listener together with a key, marks it
 * checked, inflates its row through getView and taps switch_btn. The listener must see the key as
 * the tapped button's tag and the new unchecked state, and the preference's checked field must
 * follow the tap.
 */
package com.sollanor.fuport.setting.general.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.sollanor.fuport.setting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A settings switch row: a tap flips it and tells the screen which setting changed, by its key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwitchPreferenceTest {

    @Test
    public void tapFlipsTheSwitchAndReportsItsKey() {
        Context context = RuntimeEnvironment.getApplication();
        SwitchPreference pref = new SwitchPreference(context);
        pref.setTitle("Mirror");
        // One-element arrays let the lambda hand results back, since locals it captures must be
        // effectively final.
        String[] seen = new String[1];
        boolean[] state = new boolean[1];
        pref.setListener((button, isChecked) -> {
            // The key given to setListener comes back only as the button's tag, so the row must
            // tag the button with it before the tap.
            seen[0] = button.getTag().toString();
            state[0] = isChecked;
        }, "mirror_key");
        pref.setChecked(true);

        // No view is offered for reuse, so the row is built fresh for a FrameLayout parent.
        View row = pref.getView(null, new FrameLayout(context));
        View button = row.findViewById(R.id.switch_btn);
        // The selected state shows the checked value set before getView.
        assertTrue(button.isSelected());

        button.performClick();
        assertEquals("mirror_key", seen[0]);
        assertFalse(state[0]);
        assertFalse(pref.checked);
    }
}
