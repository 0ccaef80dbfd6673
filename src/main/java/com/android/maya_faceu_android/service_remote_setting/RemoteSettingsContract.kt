package com.android.maya_faceu_android.service_remote_setting

/** Service-table key of the remote settings factory; it declares no members. */
interface RemoteSettingsContract
