/*
 * Holds the AB service URL for a request, together with the callback type for its JSON response.
 */
package com.sollanor.fuport.core.ablib;

import androidx.annotation.NonNull;

import org.json.JSONObject;

final class AbLibRequest {
    String url;

    interface AbLibResponseListener {
        void onResponse(JSONObject response);
    }

    public AbLibRequest(@NonNull String url) {
        this.url = url;
    }
}
