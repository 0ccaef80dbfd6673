/*
 * Receives Fresco image-pipeline request events and passes five of them to the
 * TTImageSystraceMonitor singleton: request start, success, failure, cancellation and successful
 * producer finish. The monitor uses them to tie request ids to image paths and to detect cache
 * hits, and the other producer events are ignored.
 */
package com.ss.android.image.event;

import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;

import javax.annotation.Nullable;

public class TTImageSystraceRequestListener implements RequestListener {
    @Override
    public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
        TTImageSystraceMonitor.getInstance().onRequestStart(request, callerContext, requestId, isPrefetch);
    }

    @Override
    public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
        TTImageSystraceMonitor.getInstance().onRequestSuccess(request, requestId, isPrefetch);
    }

    @Override
    public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        TTImageSystraceMonitor.getInstance().onRequestFailure(request, requestId, throwable, isPrefetch);
    }

    @Override
    public void onRequestCancellation(String requestId) {
        TTImageSystraceMonitor.getInstance().onRequestCancellation(requestId);
    }

    @Override
    public void onProducerFinishWithSuccess(String requestId, String producerName, @Nullable Map<String, String> extraMap) {
        TTImageSystraceMonitor.getInstance().onProducerFinishWithSuccess(requestId, producerName, extraMap);
    }

    /**
     * The producer start, event, cancellation, failure and ultimate-producer callbacks do nothing,
     * so only successful producer finishes can affect a trace's cache flag.
     */
    @Override
    public void onProducerStart(String requestId, String producerName) {

    }

    @Override
    public void onProducerEvent(String requestId, String producerName, String eventName) {

    }

    @Override
    public void onProducerFinishWithCancellation(String requestId, String producerName, @Nullable Map<String, String> extraMap) {

    }

    @Override
    public void onProducerFinishWithFailure(String requestId, String producerName, Throwable throwable, @Nullable Map<String, String> extraMap) {

    }

    @Override
    public void onUltimateProducerReached(String requestId, String producerName, boolean successful) {

    }

    /**
     * Returning true for every request asks producers to supply their extra map, which
     * onProducerFinishWithSuccess needs in order to read cached_value_found; without it the map
     * may be null and no record would be marked cached.
     */
    @Override
    public boolean requiresExtraMap(String requestId) {
        return true;
    }
}
