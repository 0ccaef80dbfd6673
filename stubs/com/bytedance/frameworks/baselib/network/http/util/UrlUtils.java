// Stand-in for the vendor network library's URL helper: parseUrl splits a URL into its base
// (scheme://host[:port]) and its path, and puts the query parameters into the given map.
package com.bytedance.frameworks.baselib.network.http.util;

import android.util.Pair;

import java.util.Map;

import okhttp3.HttpUrl;

public final class UrlUtils {
    private UrlUtils() {
    }

    public static Pair<String, String> parseUrl(String url, Map<String, String> queries) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return new Pair<>(url, "");
        }
        boolean defaultPort = parsed.port() == HttpUrl.defaultPort(parsed.scheme());
        String base = parsed.scheme() + "://" + parsed.host() + (defaultPort ? "" : ":" + parsed.port());
        if (queries != null) {
            for (String name : parsed.queryParameterNames()) {
                queries.put(name, parsed.queryParameter(name));
            }
        }
        return new Pair<>(base, parsed.encodedPath());
    }
}
