/*
 * Fetches one page of online songs for a type and turns the JSON reply into SongInfo objects for a
 * LoadCallback. start sends the type and page numbers to the audio list URL and registers this
 * object as the request callback. The reply then arrives in onSuccess, which parses it, or in
 * onError. The LoadCallback gets a list, possibly empty, when the reply parses, and null on a
 * request or parse error.
 */
package com.sollanor.fuport.online;

import android.os.Looper;

import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.audiodb.SongInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.request.NetworkRequest;
import com.lm.components.networks.request.NetworkRequest.NetworkRequestCallback;
import com.lm.components.utils.DirUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OnlineSongLoader implements NetworkRequestCallback {
    String mPrefix;
    String genre;
    int type;
    int page;
    LoadCallback callback;

    /**
     * genre is not sent with the request; it is copied into each parsed song's type name.
     */
    public OnlineSongLoader(String prefix, String genre, int type, int page, LoadCallback callback) {
        this.callback = callback;
        this.mPrefix = prefix;
        this.genre = genre;
        this.type = type;
        this.page = page;
    }

    public final void start() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("page", page);
        // The main looper is handed to the request, and the reply comes back through this object's
        // onSuccess or onError.
        NetworkRequest request = new NetworkRequest(UrlHostManagerV2.audioListInfoUrl, params, Looper.getMainLooper());
        NetworkManager.getInstance().request(request, this);
    }

    @Override
    public final void onSuccess(NetworkRequest request, JSONObject res) {
        String TAG = "HttpSceneGetAudioListInfoV2";

        try {
            if (this.callback != null) {
                // Expects data.music as an array of objects with keys i (id), n (name) and f
                // (url); a missing key throws JSONException.
                JSONArray ja = res.getJSONObject("data").getJSONArray("music");
                List<SongInfo> list = new ArrayList<>();
                if (ja.length() != 0) {
                    for (int i = 0; i < ja.length(); ++i) {
                        JSONObject o = ja.getJSONObject(i);
                        SongInfo item = new SongInfo();
                        // A non-numeric id becomes 0, the same id the adapter uses for its head
                        // row selection.
                        item.setId(DirUtils.parseIntOrDefault(o.getString("i"), 0));
                        item.setName(o.getString("n"));
                        item.setUrl(o.getString("f"));
                        item.setTypeName(this.genre);
                        // New songs start unused and with an empty path.
                        item.setUsed(0);
                        item.setPath("");
                        list.add(item);
                    }
                }

                // An empty array still yields an empty list, not null.
                this.callback.onAudioListLoaded(list);
            }

            Logger.i(TAG, "get audio list success");
        } catch (JSONException e) {
            Logger.e(TAG, "failed, " + e.getMessage());
            // A parse error drops any songs already read and reports null through onError.
            this.onError(res);
        }

    }

    @Override
    public final void onError(JSONObject res) {
        String TAG = "HttpSceneGetAudioListInfoV2";
        Logger.i(TAG, "get audio info failed");
        if (this.callback != null) {
            // null tells the callback the load failed, as opposed to an empty page.
            this.callback.onAudioListLoaded(null);
        }

    }

    public interface LoadCallback {
        void onAudioListLoaded(List<SongInfo> list);
    }
}
