/*
 * Converts a list of b entries into TTTokenHeader objects so TTTokenManager can read response
 * headers.
 */
package com.ss.android.account.token;

import android.text.TextUtils;

import com.bytedance.retrofit2.a.b;
import com.ss.android.token.TTTokenHeader;

import java.util.ArrayList;
import java.util.List;

public class TTTokenUtils {
    public static List<TTTokenHeader> toHeaders(List<b> headers) {
        if (headers != null && !headers.isEmpty()) {
            List<TTTokenHeader> headersList = new ArrayList<>();
            for (b header : headers) {
                // Null entries and entries with an empty name or value are dropped, so the result
                // may be empty.
                if (header != null && !TextUtils.isEmpty(header.getName())
                        && !TextUtils.isEmpty(header.getValue())) {
                    headersList.add(new TTTokenHeader(header.getName(), header.getValue()));
                }
            }
            return headersList;
        }
        // A null or empty input gives null, not an empty list.
        return null;
    }
}
