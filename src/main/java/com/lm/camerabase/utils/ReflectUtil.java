/*
 * Calls a static method by class name and method name through reflection. It searches the named
 * class, then each superclass, for the first declared method whose name and argument types fit.
 * Any failure, from an unknown class to an exception thrown inside the called method, is logged as
 * a warning and turned into a null result.
 */
package com.lm.camerabase.utils;

import java.lang.reflect.Method;

public final class ReflectUtil {

    public static <T> T invokeStatic(final String className, final String methodName, final Object[] args) {
        try {
            Class clazz = Class.forName(className);
            while (true) {
                final Method[] declaredMethods = clazz.getDeclaredMethods();
                // Reflection does not specify the order of declared methods, so among overloads
                // the first one that fits wins.
                for (int length = declaredMethods.length, i = 0; i < length; ++i) {
                    final Method method = declaredMethods[i];
                    if (method.getName().equals(methodName)) {
                        final Class[] parameterTypes = method.getParameterTypes();
                        boolean matches = false;
                        matchCheck:
                        {
                            // A method with parameters matches only when their count equals
                            // args.length and each non-null argument is an instance of its
                            // parameter type; a null argument fits any parameter.
                            if (parameterTypes != null && parameterTypes.length != 0) {
                                if (args != null && parameterTypes.length == args.length) {
                                    int j = 0;
                                    while (j < parameterTypes.length) {
                                        if (args[j] != null && !parameterTypes[j].isAssignableFrom(args[j].getClass())) {
                                            matches = false;
                                            break matchCheck;
                                        }
                                        ++j;
                                    }
                                    matches = true;
                                    break matchCheck;
                                }
                            }
                            else if (args == null || args.length == 0) {
                                // A parameterless method matches a null or empty args array.
                                matches = true;
                                break matchCheck;
                            }
                            matches = false;
                        }
                        if (matches) {
                            // Lets private methods be called; with the null receiver, an instance
                            // method found here throws, and the catch below logs it.
                            method.setAccessible(true);
                            return (T) method.invoke(null, args);
                        }
                    }
                }
                clazz = clazz.getSuperclass();
                if (clazz == null) {
                    // no matching method anywhere in the hierarchy: reported through the warning below
                    throw new NoSuchMethodException(methodName);
                }
                continue;
            }
        }
        catch (Exception ex) {
            com.lm.camerabase.utils.Logger.w("ReflectUtil", "couldn't invoke " + methodName + ", " + ex);
            return null;
        }
    }


}
