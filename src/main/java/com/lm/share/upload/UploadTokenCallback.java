/*
 * Reads a file name, upload token and URL from a server reply's data object and hands them to a
 * listener. If any of the three is missing or the request fails, the listener gets three nulls.
 */
package com.lm.share.upload;

import org.json.JSONException;
import org.json.JSONObject;

import com.lm.components.networks.request.NetworkRequest;

public final class UploadTokenCallback implements NetworkRequest.NetworkRequestCallback {
    TokenListener listener;

    public UploadTokenCallback(TokenListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(NetworkRequest request, JSONObject result) {
        try {
            JSONObject data = result.getJSONObject("data");
            String name = data.getString("filename");
            String token = data.getString("qiniutoken");
            String url = data.getString("url");
            // A null listener makes both success and failure silent.
            if (listener != null) {
                listener.onTokenReceived(name, token, url);
            }
        } catch (JSONException e) {
            onError(null);
        }
    }

    @Override
    public final void onError(JSONObject error) {
        if (listener != null) {
            listener.onTokenReceived(null, null, null);
        }
    }

    public interface TokenListener {
        void onTokenReceived(String name, String token, String url);
    }
}
