// Stand-in for the device register SDK's PreInstallChannelCallback (outside SDK, not served): a marker for the app's
// pre-install channel source; the stand-in registration never asks it.
package com.ss.android.deviceregister;

public interface PreInstallChannelCallback {
}
