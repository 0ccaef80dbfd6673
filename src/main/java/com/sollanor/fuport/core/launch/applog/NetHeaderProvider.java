/*
 * Registers a NetworkService implementation through the service annotation. The implementation
 * only holds a headers map that starts out null.
 */
package com.sollanor.fuport.core.launch.applog;

import com.android.maya_faceu_android.net.NetworkService;

import java.util.Map;

import my.maya.android.sdk.service_annotation.ServiceImpl;

@ServiceImpl(NetworkService.class)
public final class NetHeaderProvider implements NetworkService {
    Map<String, String> headers = null;
}
