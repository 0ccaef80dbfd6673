// Stand-in for the device register SDK's ILogDepend (outside SDK, not served): a marker for what the app may hand in; the
// stand-in registration never calls it.
package com.ss.android.deviceregister.base;

public interface ILogDepend {
}
