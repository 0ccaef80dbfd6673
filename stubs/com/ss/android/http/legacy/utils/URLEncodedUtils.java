// Stand-in for the vendor's legacy URL-encoding helper: format() makes an
// application/x-www-form-urlencoded string (name=value&...) of the pairs in the given charset.
package com.ss.android.http.legacy.utils;

import com.ss.android.http.legacy.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class URLEncodedUtils {
    private URLEncodedUtils() {
    }

    public static String format(List<? extends BasicNameValuePair> pairs, String charset) {
        StringBuilder result = new StringBuilder();
        try {
            for (BasicNameValuePair pair : pairs) {
                if (result.length() > 0) {
                    result.append('&');
                }
                // A null charset makes URLEncoder.encode throw here, unlike the Apache HttpClient
                // format, which falls back to a default charset.
                result.append(URLEncoder.encode(pair.getName(), charset));
                if (pair.getValue() != null) {
                    result.append('=').append(URLEncoder.encode(pair.getValue(), charset));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return result.toString();
    }
}
