package com.android.maya_faceu_android.applog

/** Service-locator key of the app-log parameters provider; it declares no members. */
interface AppLogService
