// Stand-in for the Keva key-value store: each repo is a SharedPreferences file of the same name
// (the mode argument, single or multi process, is not used).
package com.bytedance.keva;

import android.content.Context;
import android.content.SharedPreferences;

public final class Keva {
    private final SharedPreferences mPrefs;

    private Keva(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static Keva getRepo(String name, int mode) {
        Context context = KevaBuilder.getInstance().mContext;
        if (context == null) {
            throw new IllegalStateException("KevaBuilder.setContext has not been called");
        }
        return new Keva(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void storeString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void storeInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }
}
