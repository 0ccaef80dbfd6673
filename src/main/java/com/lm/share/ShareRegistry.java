package com.lm.share;

public final class ShareRegistry {
    /**
     * Must be set before reportShareFinished runs, because that method dereferences it.
     */
    public static ShareProvider shareProvider;
}
