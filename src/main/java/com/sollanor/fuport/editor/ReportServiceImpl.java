/*
 * Marks this class, which has no members of its own, as the ServiceImpl for ReportListener.
 */
package com.sollanor.fuport.editor;

import com.weldeno.report.ReportListener;

import my.maya.android.sdk.service_annotation.ServiceImpl;

@ServiceImpl(value = ReportListener.class)
public final class ReportServiceImpl implements ReportListener {


}
