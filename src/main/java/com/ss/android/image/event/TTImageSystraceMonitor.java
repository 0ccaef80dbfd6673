/*
 * Measures how long images take from controller submit to final result and reports each
 * measurement as an analytics event. startTrace, gated by the setting flag, stores a record keyed
 * by the URL's path; stopTrace fills in duration, result and cached network type, removes the
 * record and reports it. In between, Fresco request callbacks map each request id to its source
 * path while any trace is pending, so a successful producer that reports a cache hit can mark the
 * matching record as cached. The request-id map is concurrent, but the trace map and the
 * network-type cache are plain fields.
 */
package com.ss.android.image.event;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.image.Image;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class TTImageSystraceMonitor {

    private static TTImageSystraceMonitor instance = null;
    private final Map<String, String> mapRequestIdToPath = new ConcurrentHashMap<>();// key:requestId, value:path
    private final Map<String, ImageSystrace> mapSystraceState = new HashMap<>();// key:path, value:systraceState
    private boolean isOpenSystraceInSetting = false;
    /**
     * Pairs a SystemClock.elapsedRealtime() reading with the network type read at that time, and
     * is reused for ten seconds.
     */
    private Pair<Long, String> mLastNetType = null;
    class ImageSystrace {
        public String path;
        public String host;
        public String format;
        public String result;
        public String net_state;
        public long startTime;
        public long duration;
        public boolean is_cache;
    }

    private TTImageSystraceMonitor() {
    }

    public static TTImageSystraceMonitor getInstance() {
        if (null == instance) {
            synchronized (TTImageSystraceMonitor.class) {
                if (null == instance) {
                    instance = new TTImageSystraceMonitor();
                }
            }
        }
        return instance;
    }

    public void startTrace(Image image) {
        if (!isOpenSystraceInSetting) {
            return;
        }
        if (null == image || TextUtils.isEmpty(image.url)) {
            return;
        }
        Uri uri = Uri.parse(image.url);
        String imagePath = uri.getPath();
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        ImageSystrace imageSystrace = new ImageSystrace();
        imageSystrace.host = uri.getHost();
        imageSystrace.path = imagePath;
        imageSystrace.startTime = System.currentTimeMillis();
        imageSystrace.format = parseImageType(image);
        mapSystraceState.put(imagePath, imageSystrace);
    }

    /**
     * Does not check the setting flag, but with the flag off nothing is started, so the lookup
     * finds no record and the call does nothing.
     */
    public void stopTrace(Context context, Image image, String result) {
        if (null == image || TextUtils.isEmpty(image.url)) {
            return;
        }
        Uri uri = Uri.parse(image.url);
        String imagePath = uri.getPath();
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        ImageSystrace imageSystrace = mapSystraceState.get(imagePath);
        if (null != imageSystrace) {
            imageSystrace.duration = System.currentTimeMillis() - imageSystrace.startTime;
            imageSystrace.result = result;
            imageSystrace.net_state = getLastNetType(context);
            mapSystraceState.remove(imagePath);
            printImageSystrace(imageSystrace);
        }
    }

    public void setOpenSystraceInSetting(boolean bOpen) {
        isOpenSystraceInSetting = bOpen;
    }

    public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
        // Skips the bookkeeping while no trace is pending, so requests that start before any
        // startTrace are never mapped and cannot mark a record as cached.
        if (mapSystraceState.isEmpty()) {
            return;
        }
        if (null == request.getSourceUri()) {
            return;
        }
        String imagePath = request.getSourceUri().getPath();
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        mapRequestIdToPath.put(requestId, imagePath);
    }

    public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
        mapRequestIdToPath.remove(requestId);
    }

    public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        mapRequestIdToPath.remove(requestId);
    }

    public void onRequestCancellation(String requestId) {
        mapRequestIdToPath.remove(requestId);
    }

    public void onProducerFinishWithSuccess(String requestId, String producerName, @Nullable Map<String, String> extraMap) {
        if (mapSystraceState.isEmpty()) {
            return;
        }
        String imagePath = mapRequestIdToPath.get(requestId);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        ImageSystrace imageSystrace = mapSystraceState.get(imagePath);
        if (null == imageSystrace) {
            return;
        }
        if (null == extraMap) {
            return;
        }
        // Any producer that finishes with cached_value_found set to "true" marks the record, and
        // later producers never clear the flag.
        if (extraMap.containsKey("cached_value_found") && "true".equals(extraMap.get("cached_value_found"))) {
            imageSystrace.is_cache = true;
        }

    }

    private String parseImageType(Image image) {
        // 2: gif, 1: jpg
        if (2 == image.type) {
            return "gif";
        }else if (1 == image.type) {
            return "jpg";
        }
        return "other";
    }

    private void printImageSystrace(ImageSystrace imageSystrace) {
        // Loads of 10 ms or less are dropped without an event: a duration of 10 is skipped and 11
        // is reported.
        if (imageSystrace.duration <= 10) {
            return;
        }

        JSONObject extra = new JSONObject();
        try{
            extra.put("host", imageSystrace.host);
            extra.put("time", imageSystrace.duration);
            extra.put("is_cache", imageSystrace.is_cache ? 1 : 0);
            extra.put("format", imageSystrace.format);
            extra.put("net_state", imageSystrace.net_state);
            extra.put("result", imageSystrace.result);
        }catch (Exception e) {

        }
        // If a put above throws, the exception is swallowed and the event still goes out with the
        // keys added before it.
        AppLogNewUtils.onEventV3("ugc_image_firstframe_monitor", extra);
        Logger.d("TTImageSystraceMonitor", extra.toString());
        Logger.d("TTImageSystraceMonitor", "size " + mapSystraceState.size());
    }

    private String getLastNetType(Context context) {
        if (null == context) {
            return "none";
        }
        if (null != mLastNetType) {
            // For example, a type stored at elapsed 5000 ms is reused for a call at 14999 ms,
            // while a call at 15000 ms reads the network again and starts a new window.
            if (SystemClock.elapsedRealtime() - mLastNetType.first < 10000) {
                return mLastNetType.second;
            }
        }
        String netType = NetworkUtils.getNetworkAccessType(context);
        mLastNetType = new Pair<>(SystemClock.elapsedRealtime(), netType);
        return netType;
    }
}
