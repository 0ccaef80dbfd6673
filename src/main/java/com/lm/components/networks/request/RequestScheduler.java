/*
 * Sends JSON POST requests through one OkHttp client whose dispatcher and RxJava scheduler share
 * the dispatcher's pool, and tracks in-flight requests per callback. Bookkeeping runs through a
 * handler on its own HandlerThread, one message at a time. Message 1 builds, signs and enqueues a
 * request and records it under its callback; 2 cancels and forgets one callback's requests; 3
 * cancels every call; 4, sent by the finish listener, removes a finished request.
 */
package com.lm.components.networks.request;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lm.components.networks.DispatcherHolder;
import com.lm.components.networks.EffectBottomBar;
import com.lm.components.networks.util.GlInfoQuery;
import com.lm.components.networks.util.SignUtil;
import com.lm.components.networks.util.UrlUtil;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class RequestScheduler {
    public OkHttpClient client;
    Scheduler scheduler;
    Map<NetworkRequest.NetworkRequestCallback, Set<NetworkRequest>> runningRequests;
    Handler handler;

    /**
     * Given to each request as its finishListener; it only queues message 4, so the removal
     * happens later on the handler thread, not on the OkHttp thread.
     */
    FinishListener listener = new FinishListener() {
        @Override
        public final void onFinished(NetworkRequest request, NetworkRequest.NetworkRequestCallback scene) {
            RequestScheduler.SceneRequest sceneRequest = new RequestScheduler.SceneRequest();
            sceneRequest.request = request;
            sceneRequest.scene = scene;
            RequestScheduler.this.handler.sendMessage(RequestScheduler.this.handler.obtainMessage(4, sceneRequest));
        }
    };

    /**
     * DispatcherHolder.dispatcher must be set first. Timeouts are 20 s to connect and 40 s each
     * for read and write.
     */
    public RequestScheduler() {
        ExecutorService executorService = DispatcherHolder.dispatcher.getExecutorService();
        this.client = (new OkHttpClient.Builder()).dispatcher(new Dispatcher(executorService)).connectTimeout(20L, TimeUnit.SECONDS).readTimeout(40L, TimeUnit.SECONDS).writeTimeout(40L, TimeUnit.SECONDS).addInterceptor(new LoggingInterceptor()).build();
        this.scheduler = Schedulers.from(executorService);
        this.runningRequests = new HashMap<>();
        HandlerThread thread = new HandlerThread("scenequeuethread");
        thread.start();
        this.handler = new RequestScheduler.RequestHandler(thread.getLooper(), this);
    }

    /**
     * Cancels one callback's calls and drops its set; requests that have no call yet are simply
     * dropped. Later finish messages for them find no set and do nothing.
     */
    final void cancelScene(NetworkRequest.NetworkRequestCallback scene) {
        Set<NetworkRequest> requests = this.runningRequests.get(scene);
        if (requests == null) {
            return;
        }
        for (NetworkRequest request : requests) {
            if (request.call != null) {
                request.call.cancel();
            }
        }
        this.runningRequests.remove(scene);
    }

    public interface FinishListener {
        void onFinished(NetworkRequest request, NetworkRequest.NetworkRequestCallback scene);
    }

    /**
     * Pairs a request with its callback so both travel in a single Message.obj.
     */
    static final class SceneRequest {
        NetworkRequest request;
        NetworkRequest.NetworkRequestCallback scene;
    }

    /**
     * Holds the scheduler weakly so queued messages do not keep it alive; after it is collected,
     * messages are ignored.
     */
    static final class RequestHandler extends Handler {
        WeakReference<RequestScheduler> owner;

        public RequestHandler(Looper looper, RequestScheduler scheduler) {
            super(looper);
            this.owner = new WeakReference<>(scheduler);
        }

        @Override
        public final void handleMessage(Message msg) {
            RequestScheduler scheduler = this.owner.get();
            if (scheduler == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // The callback and finish listener are attached before the call is built,
                    // since OkHttp may answer on another thread as soon as the call is enqueued.
                    RequestScheduler.SceneRequest sceneRequest = (RequestScheduler.SceneRequest) msg.obj;
                    sceneRequest.request.listener = sceneRequest.scene;
                    NetworkRequest request = sceneRequest.request;
                    OkHttpClient client = scheduler.client;
                    request.finishListener = scheduler.listener;
                    RequestBody body = RequestBody.create(MediaTypes.JSON, request.body.toString());
                    Request.Builder builder = (new Request.Builder()).url(request.url).header("Cache-Control", "no-cache").post(body);
                    // OkHttp rejects null header values, so every appInfo field used below must be
                    // non-null.
                    EffectBottomBar appInfo = request.appInfo;
                    // Seconds since the epoch; for example, 123456789 ms gives "123456".
                    String time = String.valueOf(System.currentTimeMillis() / 1000L);
                    // HDR-Sign is computed from platform, version, deviceId, installId, ssid and
                    // the same time string, so the signed time matches the HDR-Device-Time header.
                    builder.header("lan", appInfo.language).header("pf", appInfo.platform).header("vr", appInfo.version).header("sysvr", appInfo.osVersion).header("ch", appInfo.channel).header("uid", appInfo.userId).header("COMPRESSED", "1").header("did", appInfo.did).header("loc", appInfo.location).header("model", UrlUtil.base64Encode(Build.MODEL)).header("manu", UrlUtil.base64Encode(Build.MANUFACTURER)).header("GPURender", UrlUtil.base64Encode(GlInfoQuery.queryGlInfo()[2])).header("ssid", appInfo.ssid).header("appvr", appInfo.appVersion).header("HDR-TDID", appInfo.deviceId).header("HDR-TIID", appInfo.installId).header("HDR-Device-Time", time).header("HDR-Sign", SignUtil.sign(appInfo.platform, appInfo.version, appInfo.deviceId, appInfo.installId, appInfo.ssid, time)).header("HDR-Sign-Ver", String.valueOf(SignUtil.signMode));
                    Map<String, String> extraHeaders = Collections.emptyMap();
                    if (!extraHeaders.isEmpty()) {
                        for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    // Enqueuing before recording is fine, because a finish message 4 waits behind
                    // this message and will find the set.
                    request.call = client.newCall(builder.build());
                    request.call.enqueue(request);
                    Set<NetworkRequest> requests = scheduler.runningRequests.get(sceneRequest.scene);
                    if (requests == null) {
                        requests = new HashSet<>();
                        scheduler.runningRequests.put(sceneRequest.scene, requests);
                    }

                    // Sending the same request object again for the same callback throws on the
                    // handler thread.
                    if (requests.contains(sceneRequest.request)) {
                        throw new RuntimeException("scene is already in running");
                    }
                    requests.add(sceneRequest.request);
                    break;
                case 2:
                    scheduler.cancelScene((NetworkRequest.NetworkRequestCallback) msg.obj);
                    break;
                // Cancels every queued and running call without touching runningRequests; the
                // resulting failures send message 4, which does the cleanup.
                case 3:
                    scheduler.client.dispatcher().cancelAll();
                    break;
                case 4:
                    // Removes the finished request and drops the callback's set once it is empty,
                    // so empty sets are not kept.
                    RequestScheduler.SceneRequest sceneRequest1 = (RequestScheduler.SceneRequest) msg.obj;
                    Set<NetworkRequest> requests1 = scheduler.runningRequests.get(sceneRequest1.scene);
                    if (requests1 != null) {
                        requests1.remove(sceneRequest1.request);
                        if (requests1.size() == 0) {
                            scheduler.runningRequests.remove(sceneRequest1.scene);
                        }
                    }
                default:
                    break;
            }

        }
    }
}
