// Stand-in for the ALog SDK's FormatUtils: turns the objects a log item may carry into text.
package com.ss.android.agilelogger.utils;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FormatUtils {
    public enum TYPE { MSG, JSON, BUNDLE, INTENT, THROWABLE, BORDER, STACKTRACE, THREAD, STACKTRACE_STR }

    private static final String LINE = "--------------------------------------------------------";

    private FormatUtils() {
    }

    public static String format(TYPE type, String msg) {
        if (type == TYPE.JSON && msg != null) {
            try {
                String s = msg.trim();
                return s.startsWith("[") ? new JSONArray(s).toString(4) : new JSONObject(s).toString(4);
            } catch (JSONException e) {
                return msg;
            }
        }
        if (type == TYPE.BORDER) {
            return LINE + "\n" + msg + "\n" + LINE;
        }
        return msg;
    }

    public static String format(TYPE type, Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("Bundle[");
        for (String key : bundle.keySet()) {
            sb.append(' ').append(key).append('=').append(bundle.get(key));
        }
        return sb.append(" ]").toString();
    }

    public static String format(TYPE type, Intent intent) {
        if (intent == null) {
            return "null";
        }
        return intent.toUri(0) + " " + format(TYPE.BUNDLE, intent.getExtras());
    }

    public static String format(TYPE type, Throwable tr) {
        return StackTraceUtils.getStackTraceString(tr);
    }

    public static String format(TYPE type, Thread thread) {
        if (thread == null) {
            return "null";
        }
        return "Thread: " + thread.getName() + ", id " + thread.getId() + ", priority " + thread.getPriority()
                + (thread.getThreadGroup() == null ? "" : ", group " + thread.getThreadGroup().getName());
    }

    public static String format(TYPE type, StackTraceElement[] trace) {
        StringBuilder sb = new StringBuilder();
        if (trace != null) {
            for (StackTraceElement element : trace) {
                sb.append("\tat ").append(element).append('\n');
            }
        }
        return sb.toString();
    }
}
