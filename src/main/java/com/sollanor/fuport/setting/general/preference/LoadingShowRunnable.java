/*
 * Makes the loading bar of a bound CacheSizePreference visible when run; it does nothing until
 * onBindView has assigned loadingBar.
 */
package com.sollanor.fuport.setting.general.preference;

import android.view.View;

public final class LoadingShowRunnable implements Runnable
{
    final CacheSizePreference preference;

    public LoadingShowRunnable(CacheSizePreference cacheSizePreference) {
        this.preference = cacheSizePreference;
    }

    @Override
    public final void run()
    {
        if (this.preference.loadingBar != null) {
            this.preference.loadingBar.setVisibility(View.VISIBLE);
        }
    }
}
