/*
 * Preference fragment declaring an empty nested Listener interface.
 */
package com.sollanor.fuport.business.preference;

import android.preference.PreferenceFragment;

public final class SettingsFragment extends PreferenceFragment
{
    public interface Listener{
    }
}
