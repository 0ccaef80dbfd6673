/*
 * Turns e<String> events into ResultCallback calls. A response passes response.jf() to onSuccess,
 * and a failure goes to onError.
 */
package com.lm.components.network.ttnet.api2;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.e;
import com.bytedance.retrofit2.x;
import com.lm.components.network.ttnet.callback.NetworkCallbacks;

final class JsonRequesterListener implements e<String> {
    final NetworkCallbacks.ResultCallback callback;

    JsonRequesterListener(NetworkCallbacks.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(b_2<String> call, x<String> response) {
        callback.onSuccess(response.jf());
    }

    @Override
    public final void onFailure(b_2<String> call, Throwable t) {
        // An Error or any other non-Exception Throwable is wrapped in a new Exception with the
        // same message and cause.
        final Exception e = t instanceof Exception ? (Exception) t : new Exception(t.getMessage(), t.getCause());
        callback.onError(e, t.getLocalizedMessage());
    }
}
