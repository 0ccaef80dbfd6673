/*
 * Drives the chooser twice, once in language mode and once in region mode. Each time it taps the
 * list entry equal to the wanted code, then checks that the code was written under its preference
 * key in the "data" store and that the page is finishing. Last, it checks that the context built
 * by LocaleUtil.applyLocale has Locale.JAPAN as its first locale.
 */
package com.sollanor.fuport.setting.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.sollanor.fuport.uimodule.LocaleUtil;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegionChooseActivityTest {

    @Test
    public void theChosenLanguageAndRegionAreKeptWhereTheAppReadsThem() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);

        // Each row holds the mode extra, the code to pick and the preference key it must land
        // under. The language step writes to lan_setting, not lan, while the region step uses loc
        // for both.
        for (String[] step : new String[][]{{"lan", "ja", "lan_setting"}, {"loc", "KR", "loc"}}) {
            Intent intent = new Intent(app, RegionChooseActivity.class).putExtra("mode", step[0]);
            RegionChooseActivity activity = Robolectric.buildActivity(RegionChooseActivity.class, intent).setup().get();
            // The chooser's list is taken as the first child of the content frame, so wrapping it
            // in another view would break this cast.
            ListView choices = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // Stays -1 when the code is not among the items. The loop keeps the last match, so a
            // duplicate entry would pick the later position.
            int position = -1;
            for (int i = 0; i < choices.getCount(); i++) {
                if (step[1].equals(choices.getItemAtPosition(i))) {
                    position = i;
                }
            }
            choices.performItemClick(choices.getChildAt(position), position, position);

            // The empty default turns a missing key into a failed equality rather than a null.
            assertEquals(step[1], data.getString(step[2], ""));
            assertTrue(activity.isFinishing());
        }
        // the stored language is the one the app's contexts take
        assertEquals(Locale.JAPAN, LocaleUtil.applyLocale(app).getResources().getConfiguration().getLocales().get(0));
    }
}
