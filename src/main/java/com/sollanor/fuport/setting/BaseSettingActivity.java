package com.sollanor.fuport.setting;

import android.preference.PreferenceActivity;

/**
 * Base of the settings screens: a platform preference screen, whose items come from a preference
 * resource and whose layout holds the list (android:id/list).
 */
public abstract class BaseSettingActivity extends PreferenceActivity {
}
