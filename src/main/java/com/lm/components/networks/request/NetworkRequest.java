/*
 * Represents one JSON POST request and acts as its OkHttp callback. appInfo must be set first;
 * RequestScheduler then sets listener and finishListener and enqueues it, and OkHttp calls
 * onResponse or onFailure. The body is parsed, abvers goes to the shared dispatcher, and success
 * needs HTTP 200 plus a ret of 0. Listener callbacks are posted to the given looper or run inline,
 * and finishListener is called on every path.
 */
package com.lm.components.networks.request;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.lm.components.networks.DispatcherHolder;
import com.lm.components.networks.EffectBottomBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkRequest implements Callback {
    public String url;
    public JSONObject body;
    Call call;
    EffectBottomBar appInfo;

    /**
     * Parsed response body; stays null until a body parses as JSON.
     */
    JSONObject responseJson;
    private Map<String, Object> params;
    RequestScheduler.FinishListener finishListener;

    public NetworkRequestCallback listener;

    IOException failure;

    private Looper looper;

    public com.android.maya_faceu_android.net.NetCallback uploadCallback;

    /**
     * This constructor leaves looper null, so callbacks run on the OkHttp thread.
     */
    public NetworkRequest(String url, JSONObject body) {
        this.call = null;
        this.appInfo = null;
        this.params = new HashMap();
        this.url = url;
        this.body = body;
        this.looper = null;
    }

    /**
     * Copies the non-null entries of params into a new JSON body, so {"a":1,"b":null} becomes
     * {"a":1}; a JSONException stops the copy but keeps the entries already added.
     */
    public NetworkRequest(String url, Map<String, Object> params, Looper handlerLooper) {
        this.call = null;
        this.appInfo = null;
        this.params = new HashMap();
        this.params = params;
        this.url = url;
        this.body = new JSONObject();
        this.looper = handlerLooper;

        try {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    this.body.put(key, value);
                }
            }
        } catch (JSONException e) {
            String.format("copy data failed: %s", e.getMessage());
        }

    }

    /**
     * Posts to a new Handler on the stored looper, or runs the task on the current thread when
     * there is none.
     */
    private void postToLooper(Runnable runnable) {
        if (this.looper != null) {
            (new Handler(this.looper)).post(runnable);
        } else {
            runnable.run();
        }

    }

    /**
     * failure is set inside the posted task, so it is stored only when a listener exists; onError
     * receives the last parsed response, which may be null.
     */
    @Override
    public void onFailure(@NonNull Call call, @NonNull final IOException e) {
        if (this.listener != null) {
            this.postToLooper(new Runnable() {
                @Override
                public final void run() {
                    NetworkRequest.this.failure = e;
                    NetworkRequest.this.listener.onError(NetworkRequest.this.responseJson);
                }
            });
        }

        // The scheduler is told right away, without waiting for the posted callback.
        this.finishListener.onFinished(this, this.listener);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // A null or non-JSON body leaves responseJson null; a missing abvers key still keeps the
        // parsed JSON. Either failure is only logged.
        try {
            System.currentTimeMillis();
            String result = null;
            if (response.body() != null) {
                result = response.body().string();
            }

            this.responseJson = new JSONObject(result);
            String abvers = this.responseJson.getString("abvers");
            DispatcherHolder.dispatcher.setAbvers(abvers);
            String.format("url:%s;abvers:%s", this.url, abvers);
        } catch (Exception e) {
            String.format("JSONException while get abvers, %s", new Object[]{e.getMessage()});
        }

        try {
            // Non-200 statuses fail before the JSON is checked; for example, 404 becomes "Response
            // error, error code = 404".
            if (response.code() != 200) {
                String.format("http status: %d", new Object[]{response.code()});
                this.onFailure(call, new IOException("Response error, error code = " + response.code()));
            } else {
                if (this.responseJson != null) {
                    String errMsg = this.responseJson.optString("errmsg");
                    String.format("reqUrl: %s, errMsg: %s", new Object[]{this.url, errMsg});

                    try {
                        // A missing or non-int ret throws JSONException and is reported as a
                        // failure that includes errmsg; any non-zero ret fails with its value.
                        int errCode = this.responseJson.getInt("ret");
                        if (errCode != 0) {
                            this.onFailure(call, new IOException("Response error, error code = " + this.responseJson.getInt("ret")));
                            return;
                        }

                        if (this.listener != null) {
                            this.postToLooper(new Runnable() {
                                @Override
                                public final void run() {
                                    NetworkRequest.this.listener.onSuccess(NetworkRequest.this, NetworkRequest.this.responseJson);
                                }
                            });
                        }

                        this.finishListener.onFinished(this, this.listener);
                    } catch (JSONException e) {
                        this.onFailure(call, new IOException("Error message = " + errMsg + ", exception = " + e.toString()));
                    }

                    return;
                }

                // Reached when a 200 response had no parseable JSON.
                this.onFailure(call, new IOException("Response body is null"));
            }

        } finally {
            // Closes the response on every path, after its body has been read.
            response.close();
        }
    }

    /**
     * Callers implement this; RequestScheduler also uses each instance as the key that groups its
     * running requests.
     */
    public interface NetworkRequestCallback {
        @UiThread
        void onError(JSONObject response);

        @UiThread
        void onSuccess(NetworkRequest request, JSONObject response);
    }
}
