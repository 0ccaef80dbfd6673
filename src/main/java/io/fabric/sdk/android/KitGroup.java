/*
 * Lets one kit bundle others; Fabric registers each returned kit, recursing into nested groups.
 */
package io.fabric.sdk.android;

import java.util.Collection;

/**
 * Kit groups expose nested kits that get registered alongside the group.
 */
public interface KitGroup {
    Collection<? extends Kit> getKits();
}
