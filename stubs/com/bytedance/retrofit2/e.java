// Stand-in for the vendor retrofit fork's Callback.
package com.bytedance.retrofit2;

public interface e<T> {
    void onResponse(b_2<T> call, x<T> response);

    void onFailure(b_2<T> call, Throwable t);
}
