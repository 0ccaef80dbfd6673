/*
 * Holds the activity, UI handler and flags that AfAttributionCallback reads and updates.
 */
package com.sollanor.fuport.business.mainpage;

import android.app.Activity;
import android.os.Handler;

public final class DeeplinkState {
    boolean attributionHandled;
    Activity mActivity;
    Handler mUiHandler;
    String lastAfDeeplink = "";
}
