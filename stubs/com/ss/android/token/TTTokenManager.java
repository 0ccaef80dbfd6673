// Stand-in for the account token SDK (a sign-in service): no account is signed in here, so no
// token headers are added to requests and response headers carry nothing to keep.
package com.ss.android.token;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class TTTokenManager {
    private TTTokenManager() {
    }

    public static Map<String, String> addRequestHeader(String url) {
        return Collections.emptyMap();
    }

    public static void processResponseHeader(String url, List<TTTokenHeader> headers) {
    }
}
