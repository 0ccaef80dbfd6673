/*
 * Bundles two plain booleans with suppliers asked on every read, so assigning an app supplier to a
 * field changes the answer from then on. In a final class the protected constructor acts as
 * package access, so instances come from this package, as AppContext.settings does.
 */
package com.lm.camerabase.config;

import com.lm.camerabase.common.Supplier;

/**
 * The default suppliers return fixed values: visible and enabled give TRUE, disabled gives FALSE.
 * All fields are public and can be replaced.
 */
public final class Settings {
    public boolean enabled = true;
    public boolean defaultOn = true;
    /**
     * Each default is an anonymous supplier returning a constant; get() is declared Object, so a
     * reader must cast it to use it as a Boolean.
     */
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
            // By default pictures are decoded at full size.
            return Boolean.FALSE;
        }
    };

    /** Whether the camera2 API is used; the CDN camera config turns it off. */
    public Supplier<?> camera2Enabled = new Supplier.BooleanSupplier() {
        @Override
        public final Boolean get() {
            // Defaults to FALSE; the field is typed Supplier<?>, so any supplier can replace it
            // and readers must cast what get() yields.
            return Boolean.FALSE;
        }
    };

    /** Preview buffers are reused while this yields TRUE (the app reads its CDN switch). */
    public Supplier.BooleanSupplier previewBufferOpt = new Supplier.BooleanSupplier() {
        @Override
        public final Boolean get() {
            // Buffer reuse is on by default.
            return Boolean.TRUE;
        }
    };

    /** JPEGs are compressed with the second TurboJPEG path while this yields TRUE. */
    public Supplier.BooleanSupplier tjCompressV2 = new Supplier.BooleanSupplier() {
        @Override
        public final Boolean get() {
            // The second compression path is on by default.
            return Boolean.TRUE;
        }
    };

    protected Settings() {
    }
}
