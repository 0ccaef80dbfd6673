package com.sollanor.fuport.business.remotesettings

import my.maya.android.sdk.service_ab.AbService
import my.maya.android.sdk.service_annotation.ServiceImpl

/**
 * Registered as the AbService implementation through the ServiceImpl annotation.
 */
@ServiceImpl(AbService::class)
class RemoteSettingsAbServiceImpl : AbService
