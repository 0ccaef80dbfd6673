/*
 * Plain mutable holders, one int and one width and height pair, that a callee writes into so the
 * caller can read the results after the call returns.
 */
package com.lemon.faceu.sdk.utils;

/** Holders a method fills in for its caller, as out-parameters. */
public final class MutableRefs {
    private MutableRefs() {
    }

    public static final class IntRef {
        public int value;
    }

    public static final class SizeRef {
        public int width;
        public int height;

        public SizeRef(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
