package com.facebook.b;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class d {
    static String afF = "%%header";
    private static String afG = afF + "\\{(.*)\\}";
    private static Pattern afH = Pattern.compile(afG);
    private static String afI = ";";
    private static String afJ = ":";

    public static final class a {
        public String url;
        public Map<String, String> headers;

        public a(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }
    }

    /**
     * Strips "%%header{...}" from a URL and parses "k:v;k:v" inside it. "x%%header{a:1;b:2}" gives
     * url "x" with headers a=1, b=2.
     */
    public static a bS(String url) {
        try {
            Matcher matcher = afH.matcher(url);
            Map<String, String> headers = new HashMap<>();
            String newUrl = url;
            while (matcher.find()) {
                String headerMatch = matcher.group(0);
                String headersString = matcher.group(1);
                String[] pairs = headersString.split(afI);
                for (String pair : pairs) {
                    String[] keyValue = pair.split(afJ);
                    // Pairs without a colon are dropped. For "a:1:2" only "1" is kept as the
                    // value.
                    if (keyValue.length > 1) {
                        headers.put(keyValue[0], keyValue[1]);
                    }
                }

                newUrl = url.replace(headerMatch, "");
            }

            return new a(newUrl, headers);
        } catch (Exception exception) {
            return new a(url, new HashMap<String, String>());
        }
    }
}
