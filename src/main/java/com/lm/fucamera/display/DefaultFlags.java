/*
 * Reports both enabled and supported as true, with no conditions.
 */
package com.lm.fucamera.display;

public class DefaultFlags {

    public boolean isEnabled() {
        return true;
    }
    public boolean isSupported() {
        return true;
    }
}
