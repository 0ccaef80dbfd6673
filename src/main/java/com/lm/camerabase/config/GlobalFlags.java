/*
 * Holds process-wide static switches and three shared suppliers: two Flag suppliers that return
 * Boolean.FALSE and Boolean.TRUE, and a Value supplier that returns null. The fields are plain
 * mutable statics with no synchronisation.
 */
package com.lm.camerabase.config;

import com.lm.camerabase.common.Supplier;

public final class GlobalFlags {
    public static Supplier.Flag falseSupplier = new Supplier.Flag() {
        @Override
        public final Object get() {
            return Boolean.FALSE;
        }
    };
    public static Supplier.Value nullSupplier = new Supplier.Value() {
        @Override
        public final Object get() {
            return null;
        }
    };
    public static Supplier.Flag autoSupplier = new Supplier.Flag() {
        @Override
        public final Object get() {
            return Boolean.TRUE;
        }
    };
    /**
     * Starts true, while the other three flags default to false.
     */
    public static boolean autoEnabled = true;
    public static boolean cameraReady;
    public static boolean debugMode;
    public static boolean testMode;
}
