/*
 * Wraps a service binder so that a caller asking it for its local interface gets a proxy instead,
 * and every other binder call goes straight to the wrapped binder. Calls on that proxy are handled
 * by StubHandler, which reports them to the listener. proxyBinder is read on each
 * queryLocalInterface call and handed on as the binder that asBinder returns.
 */
package com.bytedance.apm.battery.hook;

import android.os.IBinder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class BinderHookHandler implements InvocationHandler {
    public IBinder proxyBinder;
    IBinder binder;
    ServiceListener listener;
    Class<?> stubClass;
    Class<?> interfaceClass;

    public BinderHookHandler(IBinder binder, ServiceListener listener) {
        this.binder = binder;
        this.listener = listener;

        try {
            String interfaceName = listener.getInterfaceName();
            // Both classes are found by the listener's interface name; if a lookup fails, the
            // trace is printed and that field stays null.
            this.stubClass = Class.forName(interfaceName + "$Stub");
            this.interfaceClass = Class.forName(interfaceName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("queryLocalInterface".equals(method.getName())) {
            // A new StubHandler, and so a fresh asInterface object, is built on every
            // queryLocalInterface call.
            return Proxy.newProxyInstance(proxy.getClass().getClassLoader(), new Class[]{this.interfaceClass},
                    new StubHandler(this.binder, this.stubClass, this.listener, this.proxyBinder));
        } else {
            return method.invoke(this.binder, args);
        }
    }
}
