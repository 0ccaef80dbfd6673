/*
 * Pair of comparable bounds with value equality, a hash over both bounds and the text form [lower,
 * upper].
 */
package com.lm.camerabase.utils;

public final class Range<T extends Comparable<? super T>> {


    public T lower;
    public T upper;


    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public final boolean equals(final Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof com.lm.camerabase.utils.Range)) return false;
        final com.lm.camerabase.utils.Range range = (com.lm.camerabase.utils.Range) o;
        return lower.equals(range.lower) && upper.equals(range.upper);
    }

    @Override
    public final String toString() {
        return String.format("[%s, %s]", lower, upper);
    }

    @Override
    public final int hashCode() {
        // A null bound hashes as 0; the lower hash times 31 (h<<5 minus h) is XORed with the upper
        // hash, so lower 2 and upper 5 give 62^5 = 59.
        final int hashCode = lower == null ? 0 : lower.hashCode();
        final int n = (hashCode << 5) - hashCode;
        final int hashCode2 = upper == null ? 0 : upper.hashCode();
        return (n ^ hashCode2);
    }
}
