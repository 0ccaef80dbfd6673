/*
 * Receives a finished child's request code, result code, arguments and result data.
 */
package com.sollanor.fuport.uimodule.activity;

import android.os.Bundle;

public interface FragmentResultListener {
    void onFragmentResult(int requestCode, int resultCode, Bundle params, Bundle sideChannelBundle);
}
