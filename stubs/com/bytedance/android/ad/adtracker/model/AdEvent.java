// Stand-in for the ad tracker SDK's event model base: an event that can write itself as JSON.
package com.bytedance.android.ad.adtracker.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdEvent {
    public abstract String getLabel();

    public abstract JSONObject toJson() throws JSONException;
}
