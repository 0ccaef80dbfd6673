/*
 * The constructor takes identifier, version, build type, which differs from the order the fields
 * are declared in.
 */
package io.fabric.sdk.android;

/**
 * Immutable value holding a kit identifier, version and build type.
 */
public final class KitInfo {
    public final String buildType;
    public final String identifier;
    public final String version;

    public KitInfo(String identifier, String version, String buildType) {
        this.identifier = identifier;
        this.version = version;
        this.buildType = buildType;
    }
}
