/*
 * Checks that MusicTypeTranslator turns known genre keys into the app's pinned English strings and
 * returns any other value as it came.
 */
package com.sollanor.fuport.online;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// language.R keeps its first-commit ids; res/values/public_language.xml pins the strings to them.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicTypeTranslatorTest {

    @Test
    public void knownGenresReadTheirPinnedStringsAndOthersStayAsSent() {
        Context context = RuntimeEnvironment.getApplication();
        // Known keys resolve through string resources whose ids public_language.xml keeps fixed.
        assertEquals("Rock", MusicTypeTranslator.translate(context, "动感"));
        assertEquals("New Year", MusicTypeTranslator.translate(context, "新年"));
        // Jazz has no entry, so the input comes back unchanged.
        assertEquals("Jazz", MusicTypeTranslator.translate(context, "Jazz"));
    }
}
