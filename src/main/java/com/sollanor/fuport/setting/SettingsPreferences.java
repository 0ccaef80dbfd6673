/*
 * Holds the keys and preference rows that AppSettingsActivity hides, along with the activity they
 * belong to. The fields are package-private, so that activity fills them in directly after
 * construction.
 */
package com.sollanor.fuport.setting;

import android.preference.PreferenceActivity;

import com.android.maya_faceu_android.service_app_settings.ISettingsService;
import com.sollanor.fuport.setting.general.preference.CacheSizePreference;
import com.sollanor.fuport.setting.general.preference.CategoryPreference;
import com.sollanor.fuport.setting.general.preference.TextArrowPreference;
import com.sollanor.fuport.setting.general.preference.TipPreference;

public final class SettingsPreferences {
    String duoshanIdKey;
    CategoryPreference imSettingsPref;
    PreferenceActivity activity;
    String checkUpdateKey;
    /**
     * Set only by the one-argument constructor; it is null when the launching intent carried no
     * enter_source.
     */
    private ISettingsService.EnterSource enterSource;
    String imSettingsKey;
    String addUserPlanKey;
    CacheSizePreference checkUpdatePref;
    TipPreference accountExcitePref;
    String accountExciteKey;
    String privacySettingsKey;
    TipPreference privacySettingsPref;
    TextArrowPreference duoshanIdPref;

    public SettingsPreferences() {
    }

    public SettingsPreferences(ISettingsService.EnterSource enterSource) {
        this.enterSource = enterSource;
    }
}
