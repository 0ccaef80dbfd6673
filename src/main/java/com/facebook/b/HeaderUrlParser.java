/*
 * Lets a URL string carry request headers inline. parse finds the %%header{...} block, turns its
 * pairs into a map and returns the URL with the block removed.
 */
package com.facebook.b;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HeaderUrlParser {
    static String headerMark = "%%header";
    /**
     * (.*) is greedy and . stops at line ends, so on one line everything from the first
     * "%%header{" to the last "}" forms a single match.
     */
    private static String headerRegex = headerMark + "\\{(.*)\\}";
    private static Pattern headerPattern = Pattern.compile(headerRegex);
    private static String pairSeparator = ";";
    private static String keyValueSeparator = ":";

    public static final class UrlWithHeaders {
        public String url;
        public Map<String, String> headers;

        public UrlWithHeaders(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }
    }

    /**
     * Strips "%%header{...}" from a URL and parses "k:v;k:v" inside it. "x%%header{a:1;b:2}" gives
     * url "x" with headers a=1, b=2.
     */
    public static UrlWithHeaders parse(String url) {
        try {
            Matcher matcher = headerPattern.matcher(url);
            Map<String, String> headers = new HashMap<>();
            String newUrl = url;
            while (matcher.find()) {
                String headerMatch = matcher.group(0);
                String headersString = matcher.group(1);
                // An empty block or a stray ";" gives empty pairs, and the length check below
                // drops them.
                String[] pairs = headersString.split(pairSeparator);
                for (String pair : pairs) {
                    // "a:" splits to just ["a"] because trailing empty strings are removed, so it
                    // is dropped. ":1" keeps the value "1" under the empty key.
                    String[] keyValue = pair.split(keyValueSeparator);
                    // Pairs without a colon are dropped. For "a:1:2" only "1" is kept as the
                    // value.
                    if (keyValue.length > 1) {
                        // A repeated key keeps its last value.
                        headers.put(keyValue[0], keyValue[1]);
                    }
                }

                newUrl = url.replace(headerMatch, "");
            }

            // Without a block, the URL comes back unchanged with an empty map.
            return new UrlWithHeaders(newUrl, headers);
        } catch (Exception exception) {
            // Any exception, such as the NullPointerException from a null url, returns the input
            // as given with no headers.
            return new UrlWithHeaders(url, new HashMap<String, String>());
        }
    }
}
