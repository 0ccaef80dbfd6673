/*
 * Empty interface with no methods, so implementers take on no contract.
 */
package com.android.maya_faceu_android.applog;

public interface AppLogApi {
}
