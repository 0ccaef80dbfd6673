// Stand-in for TTNet's retrofit service factory (RetrofitUtils): a(baseUrl, Api.class) makes a
// service from an interface written with the com.bytedance.retrofit2.http annotations, and
// a(interceptor) adds a common interceptor. Calls go out through OkHttp 3.12: the interceptors run
// on the fork's request, then OkHttp sends it; a status outside 2xx fails the call with
// HttpResponseException. Bodies come back as String, or as a byte body (c.g) for streamed calls.
package com.bytedance.ttnet.e;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.a.c;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.c.g;
import com.bytedance.retrofit2.c.h;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.x;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;

public final class e {
    private static final List<com.bytedance.retrofit2.b.a> INTERCEPTORS = new CopyOnWriteArrayList<>();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private e() {
    }

    /** Adds an interceptor that every call runs through. */
    public static void a(com.bytedance.retrofit2.b.a interceptor) {
        if (interceptor != null && !INTERCEPTORS.contains(interceptor)) {
            INTERCEPTORS.add(interceptor);
        }
    }

    /** A service for baseUrl, or null when baseUrl is no http(s) URL. */
    @SuppressWarnings("unchecked")
    public static <S> S a(final String baseUrl, Class<S> service) {
        final HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        if (base == null) {
            return null;
        }
        // Object methods here run on the baseUrl string, so toString gives the URL, while Retrofit
        // runs them on its own invocation handler.
        return (S) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(baseUrl, args)
                        : new SsCall<>(toRequest(base, method, args), streamed(method)));
    }

    private static boolean streamed(Method method) {
        Type type = method.getGenericReturnType();
        return type instanceof ParameterizedType
                && ((ParameterizedType) type).getActualTypeArguments()[0] == g.class;
    }

    @SuppressWarnings("unchecked")
    private static c toRequest(HttpUrl base, Method method, Object[] args) throws IOException {
        String path = "";
        HttpUrl.Builder query = null;
        List<b> headers = new ArrayList<>();
        h body = null;
        FormBody.Builder form = null;
        MultipartBody.Builder parts = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        List<Object[]> queries = new ArrayList<>();
        Object extraInfo = null;
        for (int i = 0; i < annotations.length; i++) {
            Object arg = args[i];
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof ExtraInfo) {
                    extraInfo = arg;
                } else if (annotation instanceof Url) {
                    path = arg == null ? "" : arg.toString();
                } else if (annotation instanceof QueryMap && arg != null) {
                    queries.add(new Object[]{arg, ((QueryMap) annotation).jl()});
                } else if (annotation instanceof HeaderList && arg != null) {
                    headers.addAll((List<b>) arg);
                } else if (annotation instanceof Body && arg != null) {
                    body = arg instanceof h ? (h) arg
                            : new com.bytedance.retrofit2.c.e("application/json; charset=utf-8", arg.toString().getBytes("UTF-8"));
                } else if (annotation instanceof FieldMap && arg != null) {
                    form = new FormBody.Builder();
                    for (Map.Entry<String, String> field : ((Map<String, String>) arg).entrySet()) {
                        if (((FieldMap) annotation).jl()) {
                            form.addEncoded(field.getKey(), field.getValue());
                        } else {
                            form.add(field.getKey(), field.getValue());
                        }
                    }
                } else if (annotation instanceof PartMap && arg != null) {
                    parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (Map.Entry<String, h> part : ((Map<String, h>) arg).entrySet()) {
                        parts.addFormDataPart(part.getKey(), null, toBody(part.getValue()));
                    }
                }
            }
        }
        HttpUrl url = base.resolve(path);
        if (url == null) {
            throw new IOException("bad url: " + base + path);
        }
        query = url.newBuilder();
        for (Object[] q : queries) {
            for (Map.Entry<String, String> entry : ((Map<String, String>) q[0]).entrySet()) {
                if ((Boolean) q[1]) {
                    query.addEncodedQueryParameter(entry.getKey(), entry.getValue());
                } else {
                    query.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        if (form != null) {
            body = toTyped(form.build());
        } else if (parts != null) {
            body = toTyped(parts.build());
        }
        boolean post = method.isAnnotationPresent(POST.class);
        if (post && body == null) {
            body = new com.bytedance.retrofit2.c.e(null, new byte[0]);
        }
        return new c(post ? "POST" : "GET", query.build().toString(), headers, body, extraInfo);
    }

    private static h toTyped(RequestBody requestBody) throws IOException {
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        return new com.bytedance.retrofit2.c.e(String.valueOf(requestBody.contentType()), buffer.readByteArray());
    }

    private static RequestBody toBody(final h typed) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(typed.mimeType());
            }

            @Override
            public long contentLength() {
                return typed.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                typed.writeTo(sink.outputStream());
            }
        };
    }

    /** One call: the interceptors, then OkHttp. */
    static final class SsCall<T> implements b_2<T> {
        private final c request;
        private final boolean streamed;
        private volatile Call okCall;
        private volatile boolean canceled;

        SsCall(c request, boolean streamed) {
            this.request = request;
            this.streamed = streamed;
        }

        @Override
        @SuppressWarnings("unchecked")
        public x<T> iH() throws Exception {
            // This stub lets iH run more than once on one call, sending the request again each
            // time, while Retrofit's execute throws IllegalStateException on a second run.
            return (x<T>) proceed(0, request);
        }

        private x<?> proceed(final int index, c current) throws Exception {
            if (index < INTERCEPTORS.size()) {
                return INTERCEPTORS.get(index).intercept(new com.bytedance.retrofit2.b.a.a_2() {
                    @Override
                    public c jq() {
                        return current;
                    }

                    @Override
                    public x<?> a(c next) throws Exception {
                        return proceed(index + 1, next);
                    }
                });
            }
            Request.Builder builder = new Request.Builder().url(current.getUrl());
            for (b header : current.jh()) {
                if (header.getName() != null && header.getValue() != null) {
                    builder.addHeader(header.getName(), header.getValue());
                }
            }
            builder.method(current.getMethod(), current.ji() == null ? null : toBody(current.ji()));
            if (canceled) {
                throw new IOException("Canceled");
            }
            okCall = CLIENT.newCall(builder.build());
            try (Response response = okCall.execute()) {
                if (!response.isSuccessful()) {
                    throw new HttpResponseException(response.code(), response.message());
                }
                List<b> headers = new ArrayList<>();
                Headers okHeaders = response.headers();
                for (int i = 0; i < okHeaders.size(); i++) {
                    headers.add(new b(okHeaders.name(i), okHeaders.value(i)));
                }
                // Streamed calls also read the whole body into memory here, while Retrofit's
                // @Streaming leaves the body unbuffered; this stub never reads @Streaming and
                // picks streaming by the return type alone.
                byte[] bytes = response.body().bytes();
                Object body = streamed
                        ? new com.bytedance.retrofit2.c.e(response.header("Content-Type"), bytes)
                        : new String(bytes, "UTF-8");
                return new x<>(current, response.code(), headers, body);
            }
        }

        @Override
        public void a(final com.bytedance.retrofit2.e<T> callback) {
            // The callback methods run on OkHttp's dispatcher thread here, while Retrofit on
            // Android sends them to the main thread through its callback executor.
            CLIENT.dispatcher().executorService().execute(() -> {
                x<T> response;
                try {
                    response = iH();
                } catch (Throwable t) {
                    callback.onFailure(this, t);
                    return;
                }
                if (callback instanceof com.bytedance.retrofit2.k) {
                    ((com.bytedance.retrofit2.k<T>) callback).onAsyncResponse(this, response);
                }
                callback.onResponse(this, response);
            });
        }

        @Override
        public void cancel() {
            canceled = true;
            Call call = okCall;
            if (call != null) {
                call.cancel();
            }
        }
    }
}
