// Stand-in for the HTTP DNS SDK's record of one host: its addresses and when they expire. Made from
// the httpdns answer ({"host": .., "ips": [..], "ttl": seconds}), or, when that fails, from the host
// and a ttl with no addresses (the system resolver is used then).
package com.bytedance.common.httpdns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsRecord {
    public final String host;
    public final List<String> ips;
    public final long ttl;
    public final long expireAt;
    public final boolean refetchOnExpire;

    public DnsRecord(String json, boolean refetchOnExpire) throws JSONException {
        JSONObject answer = new JSONObject(json);
        JSONArray array = answer.optJSONArray("ips");
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        this.host = answer.optString("host");
        this.ips = Collections.unmodifiableList(list);
        this.ttl = answer.optLong("ttl", 60);
        this.expireAt = System.currentTimeMillis() + ttl * 1000;
        this.refetchOnExpire = refetchOnExpire;
    }

    public DnsRecord(String host, long ttl, boolean refetchOnExpire) {
        this.host = host;
        this.ips = Collections.emptyList();
        this.ttl = ttl;
        this.expireAt = System.currentTimeMillis() + ttl * 1000;
        this.refetchOnExpire = refetchOnExpire;
    }

}
