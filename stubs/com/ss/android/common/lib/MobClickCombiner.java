// Stand-in for the analytics SDK's MobClickCombiner (outside SDK, not served): hands events on
// to AppLog.
package com.ss.android.common.lib;

import android.content.Context;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

public final class MobClickCombiner {
    private MobClickCombiner() {
    }

    public static void onEvent(Context context, String category, String tag) {
        AppLog.onEvent(context, category, tag);
    }

    public static void onEvent(Context context, String category, String tag, long value, long extValue, JSONObject extJson) {
        AppLog.onEvent(context, tag, null, category, value, extValue, extJson);
    }

    public static void onEvent(Context context, String category, String tag, String label, long value, long extValue,
            JSONObject extJson) {
        AppLog.onEvent(context, tag, label, category, value, extValue, extJson);
    }
}
