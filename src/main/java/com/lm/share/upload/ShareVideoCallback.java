/*
 * Parses a server reply for a video share into a file name, upload token and share URL prefix, and
 * passes them to a listener. A missing required field or a request error reaches the listener as
 * four nulls.
 */
package com.lm.share.upload;

import com.lm.components.share.log.ShareLog;

import org.json.JSONException;
import org.json.JSONObject;

import com.lm.components.networks.request.NetworkRequest;

public final class ShareVideoCallback implements NetworkRequest.NetworkRequestCallback{
    ShareVideoListener listener;
    public JSONObject tokenData;

    public ShareVideoCallback(JSONObject tokenData, ShareVideoListener listener) {
        this.listener = listener;
        this.tokenData = tokenData;
    }

    @Override
    public final void onSuccess(NetworkRequest request, JSONObject result) {
        try {
            JSONObject data = result.getJSONObject("data");
            String fileName = data.getString("filename");
            String qiniuToken = data.getString("qiniutoken");
            // read only to require the field to be present
            data.getString("url");
            // Optional: optString yields an empty string when the key is absent, instead of
            // failing the parse.
            String shareUrlPre = data.optString("shareurlpre");
            if (listener != null) {
                listener.onVideoShared(fileName, qiniuToken, fileName, shareUrlPre);
            }
        } catch (JSONException e) {
            // Routes parse failures through the same path as a network error, so the listener sees
            // one failure shape.
            onError(null);
        }
    }

    @Override
    public final void onError(JSONObject error) {
        ShareLog.e("HttpSceneVideoShare", "onSceneFailed");
        if (listener != null) {
            listener.onVideoShared(null, null, null, null);
        }
    }

    public interface ShareVideoListener {
        void onVideoShared(String name, String qiniuToken, String url, String shareUrlPre);
    }
}
