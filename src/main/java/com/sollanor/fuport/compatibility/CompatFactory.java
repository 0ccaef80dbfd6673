/*
 * A single CompatFactory, created when Holder is first used. CompatibilityUpdater.tryUpdate reads
 * its host field and does nothing while that field is null.
 */
package com.sollanor.fuport.compatibility;

/** Holds the host that the compatibility updater asks the server through; set at app start. */
public final class CompatFactory {
    public CompatHost host;

    public static final class Holder {
        public static final CompatFactory INSTANCE = new CompatFactory();
    }
}
