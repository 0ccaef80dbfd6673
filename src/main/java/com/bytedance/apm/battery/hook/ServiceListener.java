/*
 * Callback told of each hooked call, and naming the interface to hook.
 */
package com.bytedance.apm.battery.hook;

import java.lang.reflect.Method;

public interface ServiceListener {
    void onInvoke(Method method, Object[] obj);

    String getInterfaceName();
}
