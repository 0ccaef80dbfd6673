/*
 * Empty interface with no methods; implementing it adds no required behavior.
 */
package com.android.log;

public interface LogApi {
}
