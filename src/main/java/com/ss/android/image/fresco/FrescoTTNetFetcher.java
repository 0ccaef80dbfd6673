/*
 * Downloads images for the Fresco pipeline over one of two HTTP stacks, chosen per fetch: OkHttp
 * when the static debug switch is on or the TTNet config returns false, TTNet otherwise. Each path
 * stamps submitTime on the TTNetFetchState and builds a GET, adding a Range header when bytes are
 * already held. It registers a cancellation hook on the producer context and passes the body
 * stream to the Fresco callback. When Fresco calls onFetchCompletion it stamps fetchCompleteTime,
 * so getExtraMap can report queue, fetch and total times. Reported outcomes go to ImageStrategy
 * through handleRequest and to the static ImageCallBack when one is set; TTNet failures for 304,
 * cancellation or no network reach the Fresco callback but are not recorded.
 */
package com.ss.android.image.fresco;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.parser.StreamParser;
import com.bytedance.frameworks.baselib.network.http.retrofit.SsHttpExecutor;
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils;
import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.c.g;
import com.bytedance.retrofit2.k;
import com.bytedance.retrofit2.l;
import com.bytedance.retrofit2.m;
import com.bytedance.retrofit2.q_2;
import com.bytedance.retrofit2.x;
import com.lm.components.network.ttnet.INetworkApi;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.aq;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.ImageStrategy;
import com.ss.android.image.TTCallerContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 实现Fresco 的图片下载能力，底层实现能力切到OK3或TTNET实现
 */
public class FrescoTTNetFetcher extends BaseNetworkFetcher<FrescoTTNetFetcher.TTNetFetchState> {
    /**
     * Log tag used by getHostAddress and the OkHttp body-close warning; the other debug logs use a
     * literal tag instead.
     */
    private static final String TAG = "OkHttpNetworkFetchProducer";

    /**
     * Keys of the map built by getExtraMap; IMAGE_SIZE also keys the extraJSON passed to
     * onImageOkCallBack.
     */
    private static final String QUEUE_TIME = "queue_time";
    private static final String FETCH_TIME = "fetch_time";
    private static final String TOTAL_TIME = "total_time";
    private static final String IMAGE_SIZE = "image_size";
    /**
     * Compared with the index that TTCallerContext.getUrlIndex returns: 1 and 0 are reported to
     * ImageStrategy with the flag true and false respectively. -1 marks a state without a usable
     * caller context; it and any other index go unreported.
     */
    private static final int IMAGE_REQUEST_ORDER_ZERO = 0;
    private static final int IMAGE_REQUEST_ORDER_FIRST = 1;
    private static final int IMAGE_REQUEST_ORDER_ERROR = -1;
    /**
     * Static, so one switch governs every instance; when true, fetch goes to OkHttp without
     * reading the TTNet config.
     */
    private static boolean sDebugOk3 = false;

    /**
     * Static and shared by all instances; while it is null, success and error reports are skipped
     * and only ImageStrategy is updated.
     */
    private static ImageCallBack sImageCallBack;

    public static void setDebugOk3(boolean bDebugOk3) {
        sDebugOk3 = bDebugOk3;
    }

    public static void setImageCallBack(ImageCallBack imageCallBack) {
        sImageCallBack = imageCallBack;
    }

    public FrescoTTNetFetcher() {
        this(new SsHttpExecutor());
    }

    /**
     * The executor is used only when cancellation is requested on the main looper.
     */
    public FrescoTTNetFetcher(Executor cancellationExecutor) {
        mCancellationExecutor = cancellationExecutor;
    }

    /**
     * Runs call.cancel() for cancellation requests that arrive on the main looper, so the cancel
     * itself happens off the main thread.
     */
    private Executor mCancellationExecutor;

    /**
     * Per-request state. The three timestamps are SystemClock.elapsedRealtime readings, and
     * tempFileLength is the count of bytes already held, which drives the Range header.
     */
    public static class TTNetFetchState extends FetchState {
        public long submitTime;
        public long responseTime;
        public long fetchCompleteTime;
        public long tempFileLength;

        public TTNetFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
            super(consumer, producerContext);
            // tempFileLength is set only when the consumer is an aq.a whose asD is non-null;
            // otherwise it stays 0 and neither fetch path sends a Range header.
            if (consumer instanceof aq.a) {
                final aq.a dCosnumer = (aq.a) consumer;
                if (dCosnumer.asD != null) {
                    tempFileLength = dCosnumer.asD.getSize();
                }
            }
        }
    }

    /**
     * Each request gets its own state, so timestamps and tempFileLength are never shared between
     * fetches.
     */
    public TTNetFetchState createFetchState(Consumer<EncodedImage> consumer,
                                            ProducerContext context) {
        return new TTNetFetchState(consumer, context);
    }

    @Override
    public void fetch(final TTNetFetchState fetchState,
                      final NetworkFetcher.Callback callback) {
        // A null state starts no request, and callback is never called.
        if (fetchState == null) {
            return;
        }

        // sDebugOk3 true forces OkHttp; otherwise TTNet is chosen when jO() on the config object
        // from Z returns true.
        boolean switchTTNet = false;
        if (!sDebugOk3) {
            com.bytedance.ttnet.config.a configProxy = com.bytedance.ttnet.config.a
                    .Z(FrescoUtils.getContext());
            switchTTNet = configProxy.jO();
        }

        // Ok3还是TTNet 随时可以切换 sDebugOk3 是调试开关

        if (!switchTTNet) {
            fetchWithOK3(fetchState, callback);
        } else {
            // 实现TTNet 图片下载能力
            fetchWithTtnet(fetchState, callback);
        }
    }


    @Override
    public void onFetchCompletion(final TTNetFetchState fetchState, final int byteSize) {
        // Until this runs the field is still 0, which is why the failure handlers fall back to the
        // current clock when fetchCompleteTime minus submitTime is not positive.
        fetchState.fetchCompleteTime = SystemClock.elapsedRealtime();
    }

    @Override
    public Map<String, String> getExtraMap(final TTNetFetchState fetchState, final int byteSize) {
        // Worked example: submitTime 1000, responseTime 1150 and fetchCompleteTime 1400 give
        // queue_time 150, fetch_time 250 and total_time 400 milliseconds, plus image_size as the
        // byte count passed in.
        Map<String, String> extraMap = new HashMap<>(4);
        extraMap.put(QUEUE_TIME, Long.toString(fetchState.responseTime - fetchState.submitTime));
        extraMap.put(FETCH_TIME, Long.toString(fetchState.fetchCompleteTime - fetchState.responseTime));
        extraMap.put(TOTAL_TIME, Long.toString(fetchState.fetchCompleteTime - fetchState.submitTime));
        extraMap.put(IMAGE_SIZE, Integer.toString(byteSize));
        return extraMap;
    }

    private void fetchWithTtnet(final TTNetFetchState fetchState,
                                final NetworkFetcher.Callback callback) {

        // Stamped before the checks below, so even an early return leaves a start time.
        fetchState.submitTime = SystemClock.elapsedRealtime();

        final Uri uri = fetchState.getUri();
        // A null Uri, an empty URL string or an unparsable URL returns without issuing a request
        // or calling callback.
        if (uri == null) {
            return;
        }

        String url = uri.toString();
        if (StringUtils.isEmpty(url)) {
            return;
        }

        b_2<g> call = null;
        try {
            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
            // paramsMap is handed to parseUrl and then forwarded to downloadFile; the pair's first
            // and second are used as host and path, and a null pair ends the fetch.
            Pair<String, String> hostPathPair = UrlUtils.parseUrl(url, paramsMap);
            if (hostPathPair == null) {
                return;
            }

            String host = hostPathPair.first;
            String path = hostPathPair.second;

            // The service interface is obtained per host; when it is null no call is made and the
            // method ends silently.
            INetworkApi iNetworkApi = com.bytedance.ttnet.e.e.a(host, INetworkApi.class);
            com.bytedance.ttnet.b.e requestContext = new com.bytedance.ttnet.b.e();
            List<b> extraHeaderList = null;
            // Resume request: with tempFileLength 2048 the header is "Range: bytes=2048-", which
            // asks for the bytes from offset 2048 onward.
            if (fetchState.tempFileLength > 0) {
                extraHeaderList = new LinkedList<>();
                extraHeaderList.add(new b("Range", "bytes=" + fetchState.tempFileLength + "-"));
            }

            if (Logger.debug()) {
                Logger.d("FrescoTTNetFetcher", "request image url = " + url);
            }

            if (null != iNetworkApi) {
                call = iNetworkApi.downloadFile(false, -1, path, paramsMap, extraHeaderList, requestContext);
                final b_2<g> fCall = call;
                // Registered before the download callback is attached. It cancels fCall in place
                // when the request comes off the main looper and posts the cancel to
                // mCancellationExecutor when it comes on it.
                fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
                    @Override
                    public void onCancellationRequested() {
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            fCall.cancel();
                        } else {
                            mCancellationExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    fCall.cancel();
                                }
                            });
                        }
                    }
                });

                // A one-element array lets the anonymous callback read the flag. It is true only
                // when the CDN sampling hook accepted this URL and fS was called, and it makes the
                // completion paths call fT.
                final boolean[] isCdnSampling = {false};
                NetworkParams.CdnConnectionQualitySamplerHook cdnShouldSamplingHook = NetworkParams.getCdnConnectionQualitySamplerHook();
                if (cdnShouldSamplingHook != null && cdnShouldSamplingHook.cdnShouldSampling(url)) {
                    com.bytedance.frameworks.baselib.network.connectionclass.b.fO().fS();
                    isCdnSampling[0] = true;
                }

                final b_2<g> finalCall = call;
                final com.bytedance.ttnet.b.e finalRequestContext = requestContext;

                k<g> downloadCallback = new k<g>() {
                    // Filled from the response's extra info on success, or from finalCall's
                    // request info in callHandleException, and then given timings, remote IP and
                    // the error message.
                    com.bytedance.ttnet.b.b reqInfo = null;
                    // Wall-clock milliseconds at which a response or failure arrived; -1 until
                    // then, and later copied into reqInfo.completeReadResponse.
                    long completeReadResponse = -1;

                    @Override
                    public void onAsyncResponse(b_2<g> call, x<g> response) {
                        InputStream ins = null;
                        try {
                            completeReadResponse = System.currentTimeMillis();
                            if (null == response) {
                                // 无响应时不回调

                            } else {
                                // Taken only when jd()'s extra info is a com.bytedance.ttnet.b.b;
                                // otherwise reqInfo stays null until callHandleException tries
                                // finalCall.
                                Object object = response.jd().getExtraInfo();
                                if (object instanceof com.bytedance.ttnet.b.b) {
                                    reqInfo = (com.bytedance.ttnet.b.b) object;
                                }

                                fetchState.responseTime = SystemClock.elapsedRealtime();
                                final g body = response.jf();

                                // An unsuccessful response becomes an IOException caught below, so
                                // it flows into callHandleException with the response still
                                // available for its URL and headers.
                                if (!response.isSuccessful()) {
                                    throw new IOException("Unexpected HTTP code " + response.code());
                                }

                                ins = body.in();
                                // 空InputStream, 也是成功返回
                                long total = body.length();
                                // A negative body length is passed to Fresco as 0.
                                if (total < 0) {
                                    total = 0;
                                }
                                // When a Range was sent but the server did not answer 206, the
                                // length is reported as 0: with tempFileLength 2048 and a 200
                                // reply of 10000 bytes, Fresco receives 0.
                                if (fetchState.tempFileLength > 0 && response.code() != HttpURLConnection.HTTP_PARTIAL) {
                                    total = 0;
                                }
                                // ins is closed in the finally block once this returns, so the
                                // consumer must finish reading it inside onResponse.
                                callback.onResponse(ins, (int) total);
                                JSONObject extraJSON = new JSONObject();
                                extraJSON.put(IMAGE_SIZE, total);

                                // 数据收集
                                try {
                                    // doCollect failures are printed and do not stop the success
                                    // report.
                                    if (call instanceof l) {
                                        ((l) call).doCollect();
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }

                                // Timing and IP are added only when the response carried request
                                // info; je() is passed to getOutIp as the header list to search.
                                if (reqInfo != null) {
                                    reqInfo.completeReadResponse = completeReadResponse;
                                    reqInfo.requestEnd = System.currentTimeMillis();
                                    getOutIp(reqInfo, response.je(), finalRequestContext, null);
                                }

                                // The success report carries a null throwable and extraJSON
                                // holding image_size.
                                if (sImageCallBack != null) {
                                    sImageCallBack.onImageOkCallBack(
                                            fetchState.fetchCompleteTime - fetchState.submitTime,
                                            fetchState.submitTime,
                                            response.jd().getUrl(),
                                            reqInfo,
                                            null,
                                            extraJSON);
                                }

                                handleRequest(fetchState, true,
                                        fetchState.fetchCompleteTime - fetchState.submitTime);

                            }
                        } catch (Exception e) {
                            // Any exception above, including the unsuccessful-code IOException and
                            // JSON errors, reaches callHandleException together with the response.
                            callHandleException(response, e);
                        } finally {
                            // Runs on every path through onAsyncResponse, a null response
                            // included: it calls fT when sampling started, closes the stream and
                            // cancels the call, and any failure here is only printed.
                            if (isCdnSampling[0]) {
                                com.bytedance.frameworks.baselib.network.connectionclass.b.fO().fT();
                            }

                            try {
                                StreamParser.safeClose(ins);
                                if (call != null) {
                                    call.cancel();
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }

                    // Response handling is done in onAsyncResponse; this hook and onResponse below
                    // are left empty.
                    @Override
                    public void onAsyncPreRequest(q_2 r) {

                    }

                    @Override
                    public void onResponse(final b_2<g> call,
                                           final x<g> response) {

                    }

                    @Override
                    public void onFailure(final b_2<g> call, final Throwable e) {
                        // Stamped before the shared handler so reqInfo.completeReadResponse can be
                        // filled when the request info has none yet.
                        completeReadResponse = System.currentTimeMillis();
                        if (isCdnSampling[0]) {
                            com.bytedance.frameworks.baselib.network.connectionclass.b.fO().fT();
                        }

                        Exception ex;
                        // A Throwable that is not an Exception, such as an Error, is wrapped in a
                        // new Exception carrying its message and its cause, because
                        // callHandleException takes an Exception.
                        if (e instanceof Exception) {
                            ex = (Exception) e;
                        } else {
                            ex = new Exception(e.getMessage(), e.getCause());
                        }

                        callHandleException(null, ex);
                    }

                    // Fresco is told of every failure first. After that, a 304
                    // HttpResponseException and IOExceptions whose message is "request canceled",
                    // "Canceled" or "network not available" return without being recorded; all
                    // others fill reqInfo and go to handleException.
                    private void callHandleException(x<g> response, Exception e) {
                        if (e == null)
                            return;

                        try {
                            callback.onFailure(e);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }

                        if (e instanceof HttpResponseException) {
                            HttpResponseException e_ = (HttpResponseException) e;
                            if (e_ != null && e_.getStatusCode() == 304) {
                                // 304 特殊处理，不算失败
                                return;
                            }
                        }

                        if (e instanceof IOException && "request canceled".equals(e.getMessage())) {
                            return;
                        }

                        if (e instanceof IOException && "Canceled".equals(e.getMessage())) {
                            return;
                        }
                        if (e instanceof IOException && "network not available".equals(e.getMessage())) {
                            return;
                        }

                        try {
                            // When no response supplied request info, it is taken from finalCall,
                            // provided that call is an m and returns a com.bytedance.ttnet.b.b.
                            if (null == reqInfo && null != finalCall && finalCall instanceof m) {
                                final m call2 = (m) finalCall;
                                Object object = call2.getRequestInfo();
                                if (object instanceof com.bytedance.ttnet.b.b) {
                                    reqInfo = (com.bytedance.ttnet.b.b) object;
                                }
                            }

                            // 数据收集
                            if (finalCall instanceof l) {
                                ((l) finalCall).doCollect();
                            }
                            getOutIp(reqInfo, null != response ? response.je() : null, finalRequestContext, e);
                            if (null != reqInfo) {
                                reqInfo.requestEnd = System.currentTimeMillis();

                                // A completeReadResponse already set on reqInfo is kept; only 0 or
                                // negative values are replaced with this callback's time.
                                if (reqInfo.completeReadResponse <= 0) {
                                    reqInfo.completeReadResponse = completeReadResponse;
                                }
                                if (null != reqInfo.extraInfo) {
                                    try {
                                        // The message is stored under "ex" only when reqInfo
                                        // already has an extraInfo object.
                                        reqInfo.extraInfo.put("ex", e.getMessage());
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            }

                            // The whole block is guarded, so a failure in collection or reporting
                            // is printed and never rethrown into the network stack.
                            handleException(response, fetchState, e, reqInfo);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                    }
                };

                call.a(downloadCallback);
            }
        } catch (Exception ex) {
            // Exceptions while building or submitting the request are printed and end the fetch
            // without notifying callback.
            ex.printStackTrace();
        }
    }

    /**
     * Fills reqInfo.remoteIp only when it is empty. It tries, in order, the x-snssdk.remoteaddr
     * header (matched case-insensitively, the last match wins), requestContext.remoteIp, and then
     * the address getHostAddress parses from the exception message. The chosen value is also
     * copied to reqInfo.reqContext when present; a null reqInfo or no value found changes nothing.
     */
    private static void getOutIp(BaseHttpRequestInfo reqInfo, List<b> list, com.bytedance.ttnet.b.e requestContext, Exception e) {
        if (reqInfo == null) {
            return;
        }

        try {
            if (!StringUtils.isEmpty(reqInfo.remoteIp)) {
                return;
            }

            String remoteIp = null;
            if (list != null && list.size() > 0) {
                for (b header : list) {
                    if ("x-snssdk.remoteaddr".equalsIgnoreCase(header.getName())) {
                        remoteIp = header.getValue();
                    }
                }
            }

            if (StringUtils.isEmpty(remoteIp) && null != requestContext) {
                remoteIp = requestContext.remoteIp;
            }

            if (StringUtils.isEmpty(remoteIp)) {
                remoteIp = getHostAddress(e);
            }

            if (StringUtils.isEmpty(remoteIp)) {
                return;
            }

            if (reqInfo != null) {
                reqInfo.remoteIp = remoteIp;

                if (reqInfo.reqContext != null) {
                    reqInfo.reqContext.remoteIp = remoteIp;
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Failure report for the TTNet path: it computes the elapsed time and takes the URL from the
     * response when there is one, otherwise from the fetch Uri. Then it updates ImageStrategy and
     * the error callback. remoteIP stays null, so the URL is always resolved.
     */
    private void handleException(x<g> response, final TTNetFetchState fetchState,
                                 final Throwable e, com.bytedance.ttnet.b.b reqInfo) {
        if (fetchState == null) {
            return;
        }

        try {
            String remoteIP = null;
            long submitTime = fetchState.submitTime;
            long totalTime = fetchState.fetchCompleteTime - fetchState.submitTime;
            // fetchCompleteTime is still 0 when the failure comes before onFetchCompletion, so the
            // difference is negative; the time elapsed until now is used instead, e.g. submitTime
            // 5000 and now 5300 give 300.
            if (totalTime <= 0) {
                totalTime = SystemClock.elapsedRealtime() - fetchState.submitTime; // 异常，
            }
            String url = null;

            if (StringUtils.isEmpty(remoteIP)) {
                if (null != response) {
                    url = response.jd().getUrl();
                } else {
                    url = fetchState.getUri().toString();
                }
            }

            if (Logger.debug() && e != null) {
                String content = "exception for ttnet response url = " + url + " exception = " + e.toString();
                Logger.d("FrescoTTNetFetcher", content);
            }

            handleRequest(fetchState, false, totalTime);

            if (sImageCallBack != null) {
                sImageCallBack.onImageErrorCallBack(totalTime, submitTime, url, reqInfo, e, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Builds an OkHttp GET for the same Uri: a Range header when bytes are already held, the URL
     * passed through NetworkParams.filterUrl with the raw URL as fallback when the result is
     * empty, and no-store cache control so OkHttp's cache does not keep the image.
     */
    private void fetchWithOK3(final TTNetFetchState fetchState,
                              final NetworkFetcher.Callback callback) {

        fetchState.submitTime = SystemClock.elapsedRealtime();

        final Uri uri = fetchState.getUri();

        Request.Builder builder = new Request.Builder();
        if (fetchState.tempFileLength > 0) {
            final String rangeRequest = "bytes=" + fetchState.tempFileLength + "-";
            builder.header("Range", rangeRequest);
        }

        String url = uri.toString();
        String filterUrl = NetworkParams.filterUrl(url);
        if (StringUtils.isEmpty(filterUrl)) {
            filterUrl = uri.toString();
        }
        CacheControl cc = new CacheControl.Builder().noStore().build();
        final Request request = builder.cacheControl(cc).url(filterUrl).get().build();
        fetchWithRequest(fetchState, callback, request);

    }

    /**
     * Runs the prepared request on the client from FrescoOkHttpClient.getIns(); being protected,
     * it can be called or overridden by subclasses with another Request.
     */
    protected void fetchWithRequest(
            final TTNetFetchState fetchState,
            final NetworkFetcher.Callback callback,
            final Request request) {

        final Call call = FrescoOkHttpClient.getIns().newCall(request);
        // Same cancellation rule as the TTNet path: cancel in place off the main looper, otherwise
        // through mCancellationExecutor.
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    call.cancel();
                } else {
                    mCancellationExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            call.cancel();
                        }
                    });
                }
            }
        });

        final boolean isCdnSampling[] = {false};
        NetworkParams.CdnConnectionQualitySamplerHook cdnShouldSamplingHook = NetworkParams.getCdnConnectionQualitySamplerHook();
        if (cdnShouldSamplingHook != null && cdnShouldSamplingHook.cdnShouldSampling(request.url().toString())) {
            com.bytedance.frameworks.baselib.network.connectionclass.b.fO().fS();
            isCdnSampling[0] = true;
        }

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(final Call call,
                                   final Response response)
                    throws IOException {
                ResponseBody body = null;
                // The remote address header is read first so it is available to the success
                // report; a failure reading it leaves remoteIP null.
                String remoteIP = null;
                try {
                    if (null != response) {
                        try {
                            remoteIP = response.header("x-snssdk.remoteaddr");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    fetchState.responseTime = SystemClock.elapsedRealtime();
                    body = response.body();
                    // An unsuccessful status goes to the OkHttp handleException with the response,
                    // which reads the URL and remote address from it; the body is still closed in
                    // finally.
                    if (!response.isSuccessful()) {
                        Exception exception = new IOException(
                                "Unexpected HTTP code " + response);
                        handleException(response, fetchState, call, exception,
                                callback);

                    } else {
                        // Same length rules as the TTNet path: a negative content length becomes
                        // 0, and so does any length when a Range was sent but the reply is not
                        // 206.
                        long total = body.contentLength();

                        if (total < 0) {
                            total = 0;
                        }
                        if (fetchState.tempFileLength > 0 && response.code() != HttpURLConnection.HTTP_PARTIAL) {
                            total = 0;
                        }

                        // The byte stream belongs to body, which the finally block closes once
                        // this returns, so it must be consumed inside onResponse.
                        callback.onResponse(body.byteStream(), (int) total);
                        JSONObject extraJSON = new JSONObject();
                        extraJSON.put(IMAGE_SIZE, total);

                        // A fresh request info object carries only the header's remote IP into the
                        // success report.
                        com.bytedance.ttnet.b.b requestInfo = new com.bytedance.ttnet.b.b();
                        requestInfo.remoteIp = remoteIP;
                        if (sImageCallBack != null) {
                            sImageCallBack.onImageOkCallBack(
                                    fetchState.fetchCompleteTime - fetchState.submitTime,
                                    fetchState.submitTime,
                                    request.url().toString(),
                                    requestInfo,
                                    null,
                                    extraJSON);
                        }

                        handleRequest(fetchState, true,
                                fetchState.fetchCompleteTime - fetchState.submitTime);
                    }
                } catch (Exception e) {
                    // Exceptions thrown anywhere above, including from callback.onResponse or the
                    // reports, are handled here as failures.
                    handleException(response, fetchState, call, e, callback);
                } finally {
                    // fT runs on every exit once sampling started; errors while closing the body
                    // are logged as warnings.
                    if (isCdnSampling[0]) {
                        com.bytedance.frameworks.baselib.network.connectionclass.b.fO().fT();
                    }
                    if (body != null) {
                        try {
                            body.close();
                        } catch (Exception e) {
                            com.facebook.common.logging.FLog.w(TAG, "Exception when closing response body", e);
                        }
                    }
                }

            }

            @Override
            public void onFailure(final Call call, final IOException ioe) {
                // A transport failure has no response, so the handler falls back to the fetch Uri
                // and the exception message for the URL and IP.
                if (isCdnSampling[0]) {
                    com.bytedance.frameworks.baselib.network.connectionclass.b.fO().fT();
                }
                handleException(null, fetchState, call, ioe, callback);
            }
        });
    }

    /**
     * OkHttp failure path. Fresco's callback is told first, even when fetchState is null; then the
     * URL and remote IP come from the response when present, with getHostAddress and the fetch Uri
     * as fallbacks. The error goes to sImageCallBack and ImageStrategy; unlike the TTNet path, no
     * exception is filtered out.
     */
    private void handleException(Response response, final TTNetFetchState fetchState,
                                 final Call call, final Exception e,
                                 final NetworkFetcher.Callback callback) {
        try {
            callback.onFailure(e);

            if (fetchState == null) {
                return;
            }

            String remoteIP = null;
            String url = null;

            // Header or URL lookup failures are ignored, leaving the fallbacks below to fill both
            // values.
            try {
                if (response != null) {
                    remoteIP = response.header("x-snssdk.remoteaddr");
                    url = response.request().url().toString();
                }
            } catch (Exception ex) {

            }

            if (StringUtils.isEmpty(remoteIP)) {
                remoteIP = getHostAddress(e);
            }

            long submitTime = fetchState.submitTime;
            long totalTime = fetchState.fetchCompleteTime - fetchState.submitTime;
            // Same fallback as the TTNet path: submitTime 5000 with fetchCompleteTime still 0 and
            // the clock now at 5300 reports 300.
            if (totalTime <= 0) {
                totalTime = SystemClock.elapsedRealtime() - fetchState.submitTime;
            }

            if (StringUtils.isEmpty(url)) {
                url = fetchState.getUri().toString();
            }

            if (Logger.debug() && e != null) {
                String content = "exception for ok3 response url = " + url + " exception = " + e.toString();
                Logger.d("FrescoTTNetFetcher", content);
            }

            com.bytedance.ttnet.b.b requestInfo = new com.bytedance.ttnet.b.b();
            requestInfo.remoteIp = remoteIP;
            if (sImageCallBack != null) {
                sImageCallBack.onImageErrorCallBack(totalTime, submitTime, url, requestInfo, e, null);
            }

            handleRequest(fetchState, false, totalTime);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Takes the text before the first "|" of the exception message when the split yields at least
     * two parts: "host|timeout" gives "host", while "host" or "host|" gives "" because split drops
     * trailing empty strings. A null exception returns "", and a null message throws inside the
     * try and also gives "".
     */
    private static String getHostAddress(Throwable exception) {
        // 从异常的message中截取服务端ip

        String hostAddress = "";

        if (exception == null) {
            return hostAddress;
        }

        try {
            String[] temp = exception.getMessage().split("\\|");
            if (temp != null && temp.length >= 2) {
                hostAddress = temp[0];
                if (Logger.debug()) {
                    Logger.d(TAG, "getHostAddress remoteIp = " + hostAddress);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return hostAddress;
    }

    /**
     * Returns the caller context's getUrlIndex for this Uri when that context is a
     * TTCallerContext. A missing state, context, caller context or Uri, or any other caller
     * context type, gives -1.
     */
    private int getImageRequestOrder(TTNetFetchState fetchState) {
        if (fetchState == null
                || fetchState.getContext() == null
                || fetchState.getContext().getCallerContext() == null) {

            return IMAGE_REQUEST_ORDER_ERROR;
        }

        Object obj = fetchState.getContext().getCallerContext();
        if (obj instanceof TTCallerContext) {
            TTCallerContext ttCallerContext = (TTCallerContext) obj;
            Uri uri = fetchState.getUri();
            if (uri != null) {
                return ttCallerContext.getUrlIndex(uri.toString());
            }
        }

        return IMAGE_REQUEST_ORDER_ERROR;
    }

    /**
     * Only orders 1 and 0 are reported, with the last argument true and false respectively; for an
     * index such as 2 or -1 nothing is sent. getImageRequestOrder may run twice, once per
     * comparison.
     */
    private void handleRequest(TTNetFetchState fetchState, boolean isSuccess, long duration) {
        if (getImageRequestOrder(fetchState) == IMAGE_REQUEST_ORDER_FIRST) {
            ImageStrategy.getInstance().handleImageRequest(fetchState.getUri().toString(),
                    isSuccess, duration, true);
        } else if (getImageRequestOrder(fetchState) == IMAGE_REQUEST_ORDER_ZERO) {
            ImageStrategy.getInstance().handleImageRequest(fetchState.getUri().toString(),
                    isSuccess, duration, false);
        }
    }

    /**
     * Receiver for per-image reports. In this class onImageOkCallBack gets a null throwable and an
     * extraJSON holding image_size, while onImageErrorCallBack gets the exception and a null
     * extraJSON. submitTime is the elapsedRealtime stamp taken at submission.
     */
    public interface ImageCallBack {
        void onImageOkCallBack(long costTime, long submitTime,
                               String url, com.bytedance.ttnet.b.b reqInfo,
                               Throwable t, JSONObject extraJSON);

        void onImageErrorCallBack(long costTime, long submitTime,
                                  String url, com.bytedance.ttnet.b.b reqInfo,
                                  Throwable t, JSONObject extraJSON);
    }
}
