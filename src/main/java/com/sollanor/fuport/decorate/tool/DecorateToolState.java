/*
 * Holds one global on/off flag in a static field, off by default.
 */
package com.sollanor.fuport.decorate.tool;

public final class DecorateToolState {
    public static boolean enabled = false;

}
