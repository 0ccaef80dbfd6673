// Stand-in for the vendor common-utility Reflect: fluent calls of methods and reads of fields,
// found by name on the object's class or its superclasses, private ones included.
package com.bytedance.common.utility.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class Reflect {
    private final Object mObject;
    private final Class<?> mType;

    private Reflect(Object object, Class<?> type) {
        mObject = object;
        mType = type;
    }

    public static Reflect on(Object object) {
        return new Reflect(object, object == null ? Object.class : object.getClass());
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mObject;
    }

    public Reflect call(String name) throws Exception {
        return call(name, new Class[0]);
    }

    public Reflect call(String name, Class<?>[] types, Object... args) throws Exception {
        for (Class<?> c = mType; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                Object result = m.invoke(mObject, args);
                return new Reflect(result, result == null ? m.getReturnType() : result.getClass());
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(mType.getName() + "." + name);
    }

    public Reflect field(String name, Class<?> type) throws Exception {
        for (Class<?> c = mType; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return new Reflect(f.get(mObject), type);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(mType.getName() + "." + name);
    }
}
