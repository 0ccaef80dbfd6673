// Stand-in for the vendor common-utility NetworkClient: the process-wide HTTP client slot that
// the app fills with its own implementation (NetworkClientImpl) and the SDKs post through.
package com.bytedance.common.utility;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public abstract class NetworkClient {
    private static volatile NetworkClient sDefault;

    public static NetworkClient getDefault() {
        return sDefault;
    }

    public static void setDefault(NetworkClient client) {
        sDefault = client;
    }

    public abstract String get(String url, Map<String, String> requestHeaders, ReqContext ctx) throws Exception;

    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> requestHeaders,
            ReqContext ctx) throws CommonHttpException;

    public abstract String post(String url, byte[] data, Map<String, String> requestHeaders, ReqContext ctx)
            throws CommonHttpException;

    /**
     * Posts data with the given Content-Type, gzipped first when compress is set; hands on to the
     * implementation's post(url, data, headers, ctx).
     */
    public String post(String url, byte[] data, boolean compress, String contentType, boolean addCommonParams)
            throws CommonHttpException {
        Map<String, String> headers = new LinkedHashMap<>();
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
        if (compress) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            } catch (IOException e) {
                throw new CommonHttpException(0, e.getMessage());
            }
            data = out.toByteArray();
            headers.put("Content-Encoding", "gzip");
        }
        ReqContext ctx = new ReqContext();
        ctx.addCommonParams = addCommonParams;
        return post(url, data, headers, ctx);
    }

    public static class ReqContext {
        public boolean addCommonParams;
    }
}
