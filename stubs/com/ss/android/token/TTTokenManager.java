// Stand-in for the account SDK's TTTokenManager (outside SDK, not served; the sign-in service is not
// rebuilt): no account is ever signed in, so requests get no token headers and responses set none.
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
