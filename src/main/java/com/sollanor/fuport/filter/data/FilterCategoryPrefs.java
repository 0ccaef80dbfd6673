/*
 * Wraps the private filter_category preferences file; getString returns the value stored under a
 * key, or null when the key is absent.
 */
package com.sollanor.fuport.filter.data;

import android.content.Context;
import android.content.SharedPreferences;

public final class FilterCategoryPrefs {

    public SharedPreferences mSharedPreferences;
    Context context;

    public FilterCategoryPrefs(Context context) {
        this.context = context;
        mSharedPreferences = context.getSharedPreferences("filter_category", Context.MODE_PRIVATE);
    }

    public final String getString(String key) {
        return mSharedPreferences.getString(key, null);
    }
}
