package com.android.maya_faceu_android.service_app_settings

/** Service-locator key of the app settings provider; it declares no members. */
interface AppSettingsProvider
