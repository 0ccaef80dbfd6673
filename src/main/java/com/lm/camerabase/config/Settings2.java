package com.lm.camerabase.config;

import com.lm.camerabase.common.Supplier;

/**
 * The default suppliers return fixed values: visible and enabled give TRUE, disabled gives FALSE.
 * All fields are public and can be replaced.
 */
public final class Settings2 {
    public boolean enabled = true;
    public boolean defaultOn = true;
    public Supplier.Flag visibleSupplier = new Supplier.Flag() {
        @Override
        public final Object get() {
            return Boolean.TRUE;
        }
    };
    public Supplier.Flag enabledSupplier = new Supplier.Flag() {
        @Override
        public final Object get() {
            return Boolean.TRUE;
        }
    };
    public Supplier.Flag disabledSupplier = new Supplier.Flag() {
        @Override
        public final Object get() {
            return Boolean.FALSE;
        }
    };

    /** Captured pictures are decoded at half size while this yields TRUE. */
    public Supplier.BooleanSupplier halfSize = new Supplier.BooleanSupplier() {
        @Override
        public final Boolean get() {
            return Boolean.FALSE;
        }
    };

    protected Settings2() {
    }
}
