package com.android.maya_faceu_android.net

/** Service-locator key of a host network module; while one is registered TTNet is not set up. */
interface NetService
