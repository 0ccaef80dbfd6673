/*
 * Declares a marker interface for report listeners; it requires no methods.
 */
package com.weldeno.report;

public interface ReportListener {
}
