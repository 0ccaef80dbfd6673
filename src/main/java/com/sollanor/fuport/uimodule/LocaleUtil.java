/*
 * Builds a Context whose resources use the language saved in the "data" preferences under
 * "lan_setting", mapped through a fixed table of language keys to Locale values. Keys absent from
 * the table, including the empty default, fall back to the system default Locale.
 */
package com.sollanor.fuport.uimodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public final class LocaleUtil {

    /**
     * Keys are the strings stored in "lan_setting"; "zh_TW" is the only key that includes a region
     * part.
     */
    private static HashMap<String, Locale> localeMap = new HashMap<String, Locale>(7) {
        {
            put("en", Locale.ENGLISH);
            put("zh", Locale.SIMPLIFIED_CHINESE);
            put("zh_TW", Locale.TRADITIONAL_CHINESE);
            put("ko", Locale.KOREA);
            put("ja", Locale.JAPAN);
            put("hi", new Locale("hi", "IN"));
            put("in", new Locale("in", "ID"));
            put("vi", new Locale("vi", "VN"));
            put("th", new Locale("th", "TH"));
        }
    };

    public static Context applyLocale(Context context) {
        // Below API 24 the context is returned unchanged, because LocaleList and setLocales exist
        // only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SharedPreferences settings = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            String locale = settings.getString("lan_setting", "");
            // Example: "zh_TW" maps to TRADITIONAL_CHINESE, while "fr" or a missing value becomes
            // "" and takes the system default branch below.
            if (!localeMap.containsKey(locale)) {
                locale = "";
            }

            Resources resources = context.getResources();
            Locale targetLocale;
            if (!localeMap.containsKey(locale)) {
                targetLocale = Locale.getDefault();
                // 只查找匹配的语言，仍使用系统默认Locale
                for (String key : localeMap.keySet()) {
                    if (TextUtils.equals(localeMap.get(key).getLanguage(), targetLocale.getLanguage())) {
                        break;
                    }
                }
            } else {
                targetLocale = localeMap.get(locale);
            }
            Configuration config = resources.getConfiguration();
            config.setLocale(targetLocale);
            config.setLocales(new LocaleList(targetLocale));
            // Callers must use the returned context, since the localized resources come from the
            // context created here.
            context = context.createConfigurationContext(config);
        }
        return context;
    }
}
