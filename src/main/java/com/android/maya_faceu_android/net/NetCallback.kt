package com.android.maya_faceu_android.net

/** Listener of an upload request (NetworkRequest.uploadCallback). */
interface NetCallback
