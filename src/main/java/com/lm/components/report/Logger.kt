/*
 * One method taking a tag and a message; AppLogEventReporter calls it twice for each event it
 * reports.
 */
package com.lm.components.report

/**
 * Optional log sink; logging is skipped while ReportFacade.logger is null.
 */
interface Logger {
    fun log(tag: String, msg: String)
}
