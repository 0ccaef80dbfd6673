/*
 * Turns a request into a message for the scheduler's handler and returns at once. The request, its
 * scene callback and the client parameters travel together in a SceneRequest. Each requester owns
 * its own scheduler and exposes that scheduler's OkHttpClient.
 */
package com.lm.components.networks.request;

import com.lm.components.network.ttnet.NetworkParams;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.networks.EffectBottomBar;

import okhttp3.OkHttpClient;

/**
 * 场景请求发送者：hands each request to the RequestScheduler's thread (message 1), with the
 * client parameters that its headers carry. The callback is the scene.
 */
public final class NetworkRequester {
    final RequestScheduler scheduler = new RequestScheduler();
    /** The scheduler's client, which the downloader shares. */
    public final OkHttpClient okHttpClient = scheduler.client;

    public void send(NetworkRequest request, NetworkRequest.NetworkRequestCallback scene) {
        // An appInfo set by the caller is kept; only a null one is filled here, freshly on each
        // call, from NetworkDepend's header base.
        if (request.appInfo == null) {
            request.appInfo = clientParams(NetworkDepend.getHeaderBase());
        }
        RequestScheduler.SceneRequest sceneRequest = new RequestScheduler.SceneRequest();
        sceneRequest.request = request;
        sceneRequest.scene = scene;
        scheduler.handler.sendMessage(scheduler.handler.obtainMessage(1, sceneRequest));
    }

    /**
     * The header values of the TTNet path (CommonHeaderInterceptor), under the same header names.
     */
    static EffectBottomBar clientParams(NetworkParams base) {
        // A new object is built on each call, so requests filled here never share one.
        EffectBottomBar appInfo = new EffectBottomBar();
        appInfo.language = base.getLanguage();
        appInfo.platform = base.getPlatform();
        appInfo.version = base.getAppVersion();
        appInfo.osVersion = base.getChannel();
        appInfo.channel = base.getRegion();
        appInfo.userId = base.getUserId();
        appInfo.did = base.getCarrier();
        appInfo.location = base.getLocation();
        appInfo.ssid = base.getOsVersion();
        appInfo.appVersion = base.getSdkVersion();
        appInfo.deviceId = base.getDeviceId();
        appInfo.installId = base.getInstallId();
        return appInfo;
    }
}
