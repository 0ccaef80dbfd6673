/*
 * Resolves one host through an HTTPS query to a configurable DNS-over-HTTP domain and wraps the
 * response body in a DnsRecord. If the request fails, a fallback record is built from the host and
 * the default ttl. The record is cached in the shared HostManager only while it holds fewer than
 * 100 records. The pending-resolve mark for the host is cleared whether or not the lookup
 * succeeded.
 */
package com.bytedance.common.httpdns;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Runs as a Callable, so an executor can run it and the caller can take the record from the
 * Future. The HostManager passed in is shared with other calls.
 */
class ResolveCall implements Callable<DnsRecord> {

    private final String mHost;
    private final Context mContext;
    private final int mAppId;
    private final HostManager hostManager;
    private final long ttl;
    private final String mTTHttpdnsDomain;

    ResolveCall(String host, Context context, int appId, HostManager hostManager, long ttl, String ttHttpdnsDomain) {
        mHost = host;
        mContext = context;
        mAppId = appId;
        this.hostManager = hostManager;
        this.ttl = ttl;
        mTTHttpdnsDomain = ttHttpdnsDomain;
    }

    @Override
    public DnsRecord call() {
        DnsRecord record = null;
        // resolve ip from tt httpdns
        HttpURLConnection conn = null;
        InputStream cin = null;
        BufferedReader reader = null;

        try {
            // The traffic tag call is guarded because it only exists from this SDK level on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // tag this thread's network traffic
                TrafficStats.setThreadStatsTag(0xa005);
            }
            // Host and app id go into the query unencoded.
            String url = "https://" + mTTHttpdnsDomain + "/q?host=" + mHost + "&aid=" + mAppId + "&p=android&tt-httpdns=1";
            if (LogUtil.debug()) {
                LogUtil.d(url);
            }
            URL connUrl = new URL(url);
            conn = (HttpURLConnection) connUrl.openConnection();
            // Connect and read each time out after 15 seconds; a timeout lands in the catch block
            // and produces the fallback record.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtil.e("response code is " + code + " expect 200");
            } else {
                cin = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(cin, "UTF-8"));

                StringBuilder sb = new StringBuilder();
                String str;
                // readLine strips line terminators, so a multi-line body is joined with no
                // separators before it reaches DnsRecord.
                while (null != (str = reader.readLine())) {
                    sb.append(str);
                }
                LogUtil.d("resolve host: " + mHost + ", return: " + sb.toString());
                record = new DnsRecord(sb.toString(), hostManager.isNeedRefetchOnExpire());
            }

        } catch (Exception e) {
            LogUtil.d("resolve fail: " + e);
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
            // A close failure is only logged, so it never replaces the record already built.
            try {
                if (cin != null)
                    cin.close();
                if (null != reader)
                    reader.close();
            } catch (IOException e) {
                LogUtil.logException(e);
            }
        }

        // Record is still null after a non-200 status or any exception. Both cases get a record
        // built from the host and the ttl passed to the constructor.
        if (null == record) {
            record = new DnsRecord(mHost, ttl, hostManager.isNeedRefetchOnExpire());
        }

        // store the record and clear the pending resolve
        if (hostManager.getRecordSize() < 100) {
            // With 100 or more records already held, the record is still returned to the caller
            // but is not cached.
            hostManager.addRecord(mHost, record);
        } else {
            LogUtil.d("the total number of hosts is exceed 100");
        }
        // Runs even when the record is not stored, so a later request for the host can start a new
        // resolve.
        hostManager.removeResolve(mHost);

        return record;
    }

}
