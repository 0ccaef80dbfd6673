/*
 * Empty interface with no methods to implement or call.
 */
package com.android.maya_faceu_android.service_remote_setting;

public interface RemoteSettingApi {
}
