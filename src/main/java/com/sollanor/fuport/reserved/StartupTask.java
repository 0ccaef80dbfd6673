/*
 * Final class with no fields or methods, so creating it does nothing.
 */
package com.sollanor.fuport.reserved;

public final class StartupTask {
}
