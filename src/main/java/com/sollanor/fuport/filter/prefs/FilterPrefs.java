package com.sollanor.fuport.filter.prefs;

import android.content.SharedPreferences;

public final class FilterPrefs {

    /**
     * Both fields are static with no initializer: sp starts null and bodyTabClicked starts false.
     */
    public static SharedPreferences sp;

    public static boolean bodyTabClicked;

}
