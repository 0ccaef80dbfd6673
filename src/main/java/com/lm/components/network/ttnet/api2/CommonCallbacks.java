/*
 * Holds an empty final class that has no fields, constructors or methods.
 */
package com.lm.components.network.ttnet.api2;

public final class CommonCallbacks {
}
