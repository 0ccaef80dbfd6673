package com.lm.components.report

/** Logs this text as an error line through ReportFacade.logger, when one is set. */
internal fun String.loge() {
    ReportFacade.logger?.log("ReportFacade", this)
}
