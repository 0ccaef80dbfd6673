/*
 * Empty interface that declares no methods for listeners to implement.
 */
package com.android.maya_faceu_android.net;

public interface NetListener {
}
