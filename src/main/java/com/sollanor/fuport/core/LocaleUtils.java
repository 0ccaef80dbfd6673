/*
 * Maps a small set of stored language codes to locales, reads the saved code from the "data"
 * preferences, and applies the resulting locale to a context's resources. getSavedLanguage returns
 * only codes present in the table. resolveLocale falls back to the system default for any other
 * value, so an unknown or empty code still yields a usable locale.
 */
package com.sollanor.fuport.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public final class LocaleUtils {
    /**
     * Keys are the codes stored under "lan_setting". "zh" and "zh_TW" are separate keys, so
     * simplified and traditional Chinese resolve to different locales.
     */
    private static HashMap<String, Locale> LANGUAGE_LOCALES = new HashMap<String, Locale>(7) {
        {
            put("en", Locale.ENGLISH);
            put("zh", Locale.SIMPLIFIED_CHINESE);
            put("zh_TW", Locale.TRADITIONAL_CHINESE);
            put("ko", Locale.KOREA);
            put("ja", Locale.JAPAN);
            put("hi", new Locale("hi", "IN"));
            put("in", new Locale("in", "ID"));
            put("vi", new Locale("vi", "VN"));
        }
    };

    public static void applyLocale(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = resolveLocale(language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // updateConfiguration changes these resources in place, so strings loaded later through
        // this context use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getSavedLanguage(Context context) {
        String language = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("lan_setting", "");
        // A stored code that is not in the table, such as "fr", is reported as empty.
        if (LocaleUtils.LANGUAGE_LOCALES.containsKey(language)) {
            return language;
        }
        return "";
    }

    public static Locale resolveLocale(String language) {
        // For example, "ko" yields Locale.KOREA, while "" or "fr" continue to the system default
        // below.
        if (LANGUAGE_LOCALES.containsKey(language)) {
            return LANGUAGE_LOCALES.get(language);
        }
        // 未匹配到支持的语言时使用系统默认语言
        Locale locale = Locale.getDefault();
        Iterator<String> iterator = LANGUAGE_LOCALES.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.equals(LANGUAGE_LOCALES.get(key).getLanguage(), locale.getLanguage())) {
                return locale;
            }
        }
        return locale;
    }
}
