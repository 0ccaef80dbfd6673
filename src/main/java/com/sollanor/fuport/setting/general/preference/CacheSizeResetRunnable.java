/*
 * Ends the loading state of a bound CacheSizePreference: it hides the loading bar and sets both
 * the stored cacheSize and the subtitle text to "0.0M". It writes the views directly, without
 * notifyChanged or setting cacheSizeShown, so the subtitle keeps the visibility the last bind gave
 * it.
 */
package com.sollanor.fuport.setting.general.preference;

import android.view.View;
import android.widget.TextView;

public final class CacheSizeResetRunnable implements Runnable
{
    final CacheSizePreference preference;

    public CacheSizeResetRunnable(CacheSizePreference cacheSizePreference) {
        this.preference = cacheSizePreference;
    }

    @Override
    public final void run()
    {
        if (this.preference.loadingBar != null) {
            this.preference.loadingBar.setVisibility(View.GONE);
            CacheSizePreference preference = this.preference;
            preference.cacheSize = "0.0M";
            TextView subTitleView = this.preference.subTitleView;
            subTitleView.setText(this.preference.cacheSize);
        }
    }
}
