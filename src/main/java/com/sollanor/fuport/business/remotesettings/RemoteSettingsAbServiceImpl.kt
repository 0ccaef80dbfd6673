package com.sollanor.fuport.business.remotesettings

import my.maya.android.sdk.service_ab.AbServiceContract
import my.maya.android.sdk.service_annotation.ServiceImpl

/**
 * Registered as the AbServiceContract implementation through the ServiceImpl annotation.
 */
@ServiceImpl(AbServiceContract::class)
class RemoteSettingsAbServiceImpl : AbServiceContract
