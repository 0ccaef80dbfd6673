/*
 * Marker type for AB listeners; it declares no methods.
 */
package com.sollanor.fuport.core.ablib;

public interface AbLabListener {
}
