// Stand-in for the vendor retrofit fork's async callback (k): a queued call hands its response to
// onAsyncResponse on the worker thread.
package com.bytedance.retrofit2;

public interface k<T> extends e<T> {
    void onAsyncResponse(b_2<T> call, x<T> response);

    void onAsyncPreRequest(q_2 request);
}
