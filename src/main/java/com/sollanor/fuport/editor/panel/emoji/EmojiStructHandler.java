/*
 * Turns a network response describing the emoji structure into a Callback2 result. onSuccess
 * compares the version inside "data" with the version stored in camera preferences under key
 * 20021. It then either hands the fully parsed struct to the callback or reports that no update is
 * needed. Read failures and error responses go through onError, which chooses between a no-update
 * result and onFailure.
 */
package com.sollanor.fuport.editor.panel.emoji;

import com.sollanor.fuport.common.storage.EmojiInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.networks.request.NetworkRequest;
import com.lm.components.utils.DirUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmojiStructHandler implements NetworkRequest.NetworkRequestCallback {
    Callback2 callback;
    /**
     * When true, the struct is parsed and reported as updated even if both versions match.
     */
    boolean forceUpdate = false;

    public interface Callback2 {
        void onFailure();

        /**
         * When updated is false, every other argument is 0 or null.
         */
        void onResult(boolean updated, int version, String prefix, EmojiManager.FlavorItem[] flavors, List<EmojiInfo> pasters, String background);
    }

    public EmojiStructHandler(Callback2 callback) {
        this.callback = callback;
    }

    @Override // com.lm.components.networks.request.NetworkRequest.NetworkRequestCallback
    public final void onSuccess(NetworkRequest request, JSONObject response) {
        int ver = SettingsStore.CameraPrefs.INSTANCE.getInt(20021, 0);
        try {
            JSONObject data = response.getJSONObject("data");
            // An update is reported whenever the two versions differ in either direction, so a
            // lower server version also triggers one.
            int newVersion = DirUtils.parseIntOrDefault(data.getString("version"), 0);
            if (newVersion != ver || this.forceUpdate) {
                // The callback stores the version once the struct is saved.
                EmojiStructParser.ParsedStruct parsed = new EmojiStructParser(data).parse();
                this.callback.onResult(true, parsed.version, parsed.prefix, parsed.flavors, parsed.pasters, parsed.background);
                return;
            }
            Logger.i("HttpSceneGetEmojiStructInfo", "dont need update, newVer: %d, curVer: %d", Integer.valueOf(newVersion), Integer.valueOf(ver));
            this.callback.onResult(false, 0, null, null, null, null);
        } catch (JSONException e) {
            Logger.e("HttpSceneGetEmojiStructInfo", "parse emoji struct info failed, " + e.getMessage());
            // Passing null skips the ret check, so a malformed success body always ends in
            // onFailure.
            onError(null);
        }
    }

    @Override // com.lm.components.networks.request.NetworkRequest.NetworkRequestCallback
    public final void onError(JSONObject response) {
        try {
            // A missing "ret" key throws JSONException, which is swallowed, so the response falls
            // through to onFailure.
            if (response != null && "3502".equals(response.getString("ret"))) {
                this.callback.onResult(false, 0, null, null, null, null);
                return;
            }
        } catch (JSONException unused) {
        }
        this.callback.onFailure();
    }
}
