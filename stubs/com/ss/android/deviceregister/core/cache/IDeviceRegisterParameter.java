// Stand-in for the device register SDK's IDeviceRegisterParameter (outside SDK, not served): the stored registration values.
package com.ss.android.deviceregister.core.cache;

public interface IDeviceRegisterParameter {
    String getDeviceId();

    void clear(String key);
}
