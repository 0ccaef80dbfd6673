/*
 * Holds the application context plus five groups of interval, max-count and enabled settings, a
 * sixth enabled flag and two delays, all private with declared defaults and no accessors.
 */
package com.sollanor.fuport.debug;

import android.content.Context;

public final class DebugSettings {

    private Context mContext;

    public DebugSettings(Context context) {
        // Keeps the application context rather than the one passed in, so an activity handed to
        // the constructor is not held.
        mContext = context.getApplicationContext();
    }

    private int firstIntervalMs = 1000;
    private int firstMaxCount = 5;
    private boolean firstEnabled = true;

    private int secondIntervalMs = 1000;
    private int secondMaxCount = 5;
    private boolean secondEnabled = true;

    private int thirdIntervalMs = 1000;
    private int thirdMaxCount = 5;
    private boolean thirdEnabled = true;

    private int fourthIntervalMs = 1000;
    private int fourthMaxCount = 5;
    private boolean fourthEnabled = true;

    private int fifthIntervalMs = 1000;
    private int fifthMaxCount = 5;
    private boolean fifthEnabled = true;

    private boolean sixthEnabled = true;

    private int shortDelayMs = 2000;
    private int longDelayMs = 5000;

}
