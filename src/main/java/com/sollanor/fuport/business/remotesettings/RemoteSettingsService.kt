/*
 * Registers RemoteSettingsService as the IRemoteSettingService implementation, adding no members
 * of its own.
 */
package com.sollanor.fuport.business.remotesettings

import com.android.maya_faceu_android.service_remote_setting.IRemoteSettingService
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(IRemoteSettingService::class)
class RemoteSettingsService : IRemoteSettingService
