/*
 * Declares a contract through which an implementer supplies an app context and URL configuration.
 */
package com.sollanor.fuport.datareport.a

import com.ss.android.common.AppContext
import com.ss.android.common.applog.UrlConfig

interface DataReportHost {

    val appContext: AppContext

    val urlConfig: UrlConfig
}
