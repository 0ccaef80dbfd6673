package com.android.maya_faceu_android.service

/** Service-locator key of the app's page service, whose page router opens pages for deep links. */
interface FaceuService
