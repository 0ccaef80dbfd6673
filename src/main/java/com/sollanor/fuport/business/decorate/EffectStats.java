/*
 * Static helpers for statistics: one reports a click on the emoji edit page, and the other builds
 * the parameter map for effect events on top of the filter type names.
 */
package com.sollanor.fuport.business.decorate;

import android.text.TextUtils;

import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.filter.report.FilterIdStore;

import java.util.HashMap;

public final class EffectStats {

    /**
     * Sends one event whose only parameter is the given click value.
     */
    public static void reportEmojiEditOption(String click) {
        HashMap<String, String> mp = new HashMap<>();
        mp.put("click", click);
        StatsReporter.reportEvent("click_gif_emoji_edit_page_option", mp);
    }

    /**
     * Starts from the filter type names that FilterIdStore puts into a fresh map, then adds the
     * effect entry.
     */
    public static HashMap<String, String> buildEffectParams(String name) {
        HashMap<String, String> p = FilterIdStore.fillFilterTypeNames(new HashMap<>());
        String value;
        // TextUtils.isEmpty covers both null and "", so either one is reported as the literal text
        // "null" and never as an empty value.
        if (TextUtils.isEmpty(name)) {
            value = "null";
        } else {
            value = name;
        }

        p.put("特效", value);
        return p;
    }
}
