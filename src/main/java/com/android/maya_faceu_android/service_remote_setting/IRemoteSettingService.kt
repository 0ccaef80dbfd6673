package com.android.maya_faceu_android.service_remote_setting

/** Service-locator key of the remote settings service; it declares no members. */
interface IRemoteSettingService
