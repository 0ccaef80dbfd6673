/*
 * Adapts an e<String> listener to a NetworkCallbacks.ResultCallback. A response passes
 * response.jf() to onSuccess, and a failure goes to onError.
 */
package com.lm.components.network.ttnet.api2;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.e;
import com.bytedance.retrofit2.x;
import com.lm.components.network.ttnet.callback.NetworkCallbacks;

final public class CommonCallbacksListener implements e<String> {

    final NetworkCallbacks.ResultCallback callback;

    public CommonCallbacksListener(NetworkCallbacks.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(b_2<String> call, x<String> response) {
        callback.onSuccess(response.jf());
    }

    @Override
    public final void onFailure(b_2<String> call, Throwable t) {
        // A Throwable that is not an Exception, such as an Error, is wrapped in a new Exception
        // that keeps its message and cause.
        final Exception e = t instanceof Exception ? (Exception) t : new Exception(t.getMessage(), t.getCause());
        callback.onError(e, t.getLocalizedMessage());
    }
}
