/*
 * One request method taking a URL, a body and an empty Callback type, returning a NetResponse.
 */
package com.android.maya_faceu_android.net;

public interface NetApi {

    public interface Callback {
    }

    NetResponse request(String url, String body, Callback callback);
}
