package com.bytedance.apm.battery.hook;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class StubHandler implements InvocationHandler {
    private IBinder binder = null;
    private Object stub;
    private ServiceListener listener;

    /**
     * binder goes to the stub class's asInterface to build the real interface object; iBinder is
     * kept as the binder that asBinder hands back. If reflection fails, construction throws an
     * IllegalStateException.
     */
    StubHandler(IBinder binder, Class<?> clz, ServiceListener listener, IBinder iBinder) {
        try {
            Method asInterfaceMethod = clz.getDeclaredMethod("asInterface", IBinder.class);
            stub = asInterfaceMethod.invoke(null, binder);
            this.listener = listener;
            this.binder = iBinder;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // asBinder returns the replacement binder; every other call is reported and forwarded to the real stub
        if (binder == null || !method.getName().equals("asBinder")) {
            this.listener.onInvoke(method, args);
            return method.invoke(this.stub, args);
        }
        return binder;
    }
}
