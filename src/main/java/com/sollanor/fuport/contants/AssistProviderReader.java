/*
 * Reads string values by key from a content provider at one fixed authority, whose rows carry a
 * "value" column. isProviderAvailable probes the provider once and caches the answer in two static
 * flags, and queryProvider checks that cache before running a "key=?" query. Any failure gives
 * null rather than an exception.
 */
package com.sollanor.fuport.contants;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lm.components.utils.AppUtils;

public final class AssistProviderReader {

    /**
     * providerReady means the probe found at least one row; inited means the probe has already
     * run, whatever its outcome.
     */
    public static boolean providerReady;
    static boolean inited;

    public static String getAssistValue(String key) {
        return queryProvider(AppUtils.getApp(), key);
    }

    public static boolean isProviderAvailable(Context context) {
        if (inited) {
            return providerReady;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().
                    query(
                            Uri.parse("content://com.sollanor.fuportassist.provider"),
                            new String[]{"value"},
                            null, null, null
                    );
            if (cursor != null) {
                providerReady = cursor.moveToFirst();
            }
        } catch (Exception e) {
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        // Set even after an exception, so a provider that failed once stays reported unavailable
        // for the rest of the process.
        inited = true;
        return providerReady;
    }

    public static String queryProvider(Context context, String key) {
        String ret = null;
        if (isProviderAvailable(context)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().
                        query(
                                Uri.parse("content://com.sollanor.fuportassist.provider"),
                                new String[]{"value"},
                                "key=?",
                                new String[]{key},
                                null
                        );
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Only the first matching row is used; ret stays null when no row matches.
                        ret = cursor.getString(cursor.getColumnIndex("value"));
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }
}
