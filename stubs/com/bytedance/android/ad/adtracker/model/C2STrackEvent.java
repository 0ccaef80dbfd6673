// Stand-in for the ad tracker SDK's client-to-server track event: the track URLs of one ad
// event with its type, time and creative id.
package com.bytedance.android.ad.adtracker.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class C2STrackEvent extends AdEvent {
    private final long label;
    private final List<String> urls;
    private final int type;
    private final boolean needTag;
    private final long ts;
    private final String cid;
    private final JSONObject log;

    public C2STrackEvent(long label, List<String> urls, int type, boolean needTag, long ts, String cid,
                         JSONObject log) {
        this.label = label;
        this.urls = urls;
        this.type = type;
        this.needTag = needTag;
        this.ts = ts;
        this.cid = cid;
        this.log = log;
    }

    @Override
    public String getLabel() {
        return "track_url";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("label", label);
        json.put("urls", new JSONArray(urls));
        json.put("type", type);
        json.put("need_tag", needTag);
        json.put("ts", ts);
        json.put("cid", cid);
        json.putOpt("log_extra", log);
        return json;
    }
}
