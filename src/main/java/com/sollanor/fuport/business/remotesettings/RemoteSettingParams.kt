/*
 * Lists the providers whose name-value pairs RemoteSettings appends, in this order, to the
 * settings request query; providers returning null are left out.
 */
package com.sollanor.fuport.business.remotesettings

object RemoteSettingParams {
    val PARAM_PROVIDERS = arrayListOf<RemoteParamProvider<*>>(
        VersionCodeParam(),
        VersionSettings(),
        DeviceIdParam(),
        AppNameParam(),
        AidParam(),
        ChannelParam(),
        ResolutionWidthParam(),
        ResolutionHeightParam(),
        PhoneModelParam(),
        GpuRenderParam(),
        UserIdParam(),
        AppEnvParam(),
        IsNewUserParam(),
        RegionParam()
    )
}
