/*
 * Hides the arrow of a bound CacheSizePreference when run; before the first bind arrowView is null
 * and the run does nothing. It leaves arrowHidden unchanged, so a later rebind sets the arrow
 * again from that flag.
 */
package com.sollanor.fuport.setting.general.preference;

import android.view.View;

public final class ArrowHideRunnable implements Runnable
{
    final CacheSizePreference preference;

    public ArrowHideRunnable(CacheSizePreference cacheSizePreference) {
        this.preference = cacheSizePreference;
    }

    @Override
    public final void run()
    {
        if (this.preference.arrowView != null) {
            this.preference.arrowView.setVisibility(View.INVISIBLE);
        }
    }
}
