/*
 * Builds a JSON extra object for each finished request and reports it through MonitorReporter. On
 * failure, monitorApiError adds the exception class, optionally its message, error codes parsed
 * from that message, context indices and timing. It then derives a status code from the throwable
 * and passes the path of failed requests to a.Z(mContext).bp. On success, monitorApiOk adds the
 * indices and timing and reports status 200. Errors while building or sending a report are
 * printed, not thrown.
 */
package com.lm.components.network.ttnet.impl;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.ttnet.b.b;
import com.bytedance.ttnet.b.e;
import com.bytedance.ttnet.b_2;
import com.bytedance.ttnet.config.a;
import com.bytedance.ttnet.cache.f;
import com.lm.components.network.ttnet.CronetHelper;
import com.lm.components.network.ttnet.depend.NetworkDepend;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkMonitorHook implements NetworkParams.MonitorProcessHook {

    /**
     * Used for a.Z lookups and for the network type in monitorApiError. It is set only by the
     * constructor.
     */
    private Context mContext;

    @Override
    public void monitorApiError(long aid, long startTime, String apiPath, String method, BaseHttpRequestInfo info, Throwable tr) {
        // info must be null or a b, because this cast runs outside the try and any other type
        // throws out of the method.
        final b requestInfo = (b) info;
        try {
            // A one-element array is given to checkHttpRequestException. If slot 0 is still empty
            // after the call, the IP stored on requestInfo is used instead.
            String[] remoteIpRef = new String[1];
            int statusCode = CronetHelper.checkHttpRequestException(tr, remoteIpRef);

            JSONObject extraInfo = new JSONObject();
            if (tr != null && !StringUtils.isEmpty(tr.getClass().getName())) {
                // 异常类型
                extraInfo.put("ex_name", tr.getClass().getName());
                // Java precedence groups this as (statusCode == 1 && ex_message_open) ||
                // debug_ex_message_open, so the debug switch alone adds the messages for any
                // status code.
                if (statusCode == 1 && MonitorReporter.getLogTypeSwitch("ex_message_open") || MonitorReporter.getLogTypeSwitch("debug_ex_message_open")) {
                    String message = f.j(tr);
                    if (!StringUtils.isEmpty(message)) {
                        extraInfo.put("ex_message", message);
                    }

                    // The second message comes from b_2.jB(), not from tr, and is also added only
                    // when it is non-empty.
                    message = b_2.jB();
                    if (!StringUtils.isEmpty(message)) {
                        extraInfo.put("cronet_init_ex_message", message);
                    }
                }
            }
            // Runs even when no exception name was added. It returns early for a null throwable or
            // an empty message.
            putErrorCodes(tr, extraInfo);

            if (StringUtils.isEmpty(remoteIpRef[0]) && requestInfo != null) {
                remoteIpRef[0] = requestInfo.remoteIp;
                if (requestInfo.reqContext != null) {
                    // Only positive WO and WN values are written, so zero or negative values leave
                    // index and httpIndex out of the JSON.
                    if (((e) requestInfo.reqContext).WO > 0) {
                        extraInfo.put("index", ((e) requestInfo.reqContext).WO);
                    }

                    if (((e) requestInfo.reqContext).WN > 0) {
                        extraInfo.put("httpIndex", ((e) requestInfo.reqContext).WN);
                    }
                }
            }

            putRequestTiming(requestInfo, extraInfo);

            int networkType = NetworkUtils.getNetworkType(mContext).getValue();

            // Any code outside 200 to 399 counts as a failure, for example 1 or 404, and only
            // those codes pass apiPath to a.Z(mContext).bp.
            if (statusCode >= 400 || statusCode < 200) {
                if (NetworkDepend.getHeaderBase().isDebug() && tr != null) {
                    String thr = tr.getMessage();
                    StringBuilder builder = new StringBuilder("status = ");
                    builder.append(statusCode);
                    builder.append(" tr = ");
                    builder.append(thr);
                }

                a.Z(mContext).bp(apiPath);
            }

            // For downloads, each report has its own switch: downloadFileError gates reportEvent
            // and downloadFileSuccess gates reportEventIfReady. Other requests always go to both.
            if (requestInfo != null && requestInfo.downloadFile) {
                if (MonitorReporter.getLogTypeSwitch("downloadFileError")) {
                    MonitorReporter.reportEvent(aid, startTime, apiPath, remoteIpRef[0], method, statusCode, networkType, extraInfo);
                }
                if (MonitorReporter.getLogTypeSwitch("downloadFileSuccess")) {
                    MonitorReporter.reportEventIfReady(aid, startTime, apiPath, remoteIpRef[0], method, statusCode, networkType, extraInfo);
                }
            } else {
                MonitorReporter.reportEvent(aid, startTime, apiPath, remoteIpRef[0], method, statusCode, networkType, extraInfo);
                MonitorReporter.reportEventIfReady(aid, startTime, apiPath, remoteIpRef[0], method, statusCode, networkType, extraInfo);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void monitorApiOk(long aid, long startTime, String apiPath, String method, BaseHttpRequestInfo info) {
        final b requestInfo = (b) info;

        try {
            String[] remoteIpRef = new String[1];
            JSONObject extraInfo = new JSONObject();

            // The marker is matched as a plain substring anywhere in apiPath.
            if (apiPath.contains("&config_retry=b")) {
                extraInfo.put("log_config_retry", 1);
            }

            // remoteIpRef is always empty here, so whenever requestInfo is non-null its remoteIp
            // is used.
            if (StringUtils.isEmpty(remoteIpRef[0]) && requestInfo != null) {
                remoteIpRef[0] = requestInfo.remoteIp;

                if (requestInfo.reqContext != null) {
                    if (((e) requestInfo.reqContext).WO > 0) {
                        extraInfo.put("index", ((e) requestInfo.reqContext).WO);
                    }

                    if (((e) requestInfo.reqContext).WN > 0) {
                        extraInfo.put("httpIndex", ((e) requestInfo.reqContext).WN);
                    }
                }
            }

            putRequestTiming(requestInfo, extraInfo);

            int networkType = NetworkUtils.getNetworkType(null).getValue();

            if (requestInfo != null && requestInfo.downloadFile) {
                // A download is reported only when the downloadFileSuccess switch is on. Every
                // other request is always reported.
                if (!MonitorReporter.getLogTypeSwitch("downloadFileSuccess")) {
                    return;
                }
            }

            // Success always reports the fixed status code 200.
            MonitorReporter.reportEventIfReady(aid, startTime, apiPath, remoteIpRef[0], method, 200, networkType, extraInfo);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public NetworkMonitorHook(Context context) {
        mContext = context;
    }

    /**
     * Adds bandwidth and cronet flags, then the request's lifecycle stamps, and for httpClientType
     * 0 the per-phase timings. A null requestInfo adds nothing.
     */
    private void putRequestTiming(b requestInfo, JSONObject extraInfo) {
        if (requestInfo == null) {
            return;
        }
        try {
            if (extraInfo != null) {
                extraInfo.put("nt_band_width", com.bytedance.frameworks.baselib.network.connectionclass.c.fP().fR());
                extraInfo.put("cdn_nt_band_width", com.bytedance.frameworks.baselib.network.connectionclass.a.fN().fR());
                extraInfo.put("cronet_open", a.Z(mContext).jE());
                // These two flags are constants here: true and false.
                extraInfo.put("cronet_plugin_install", true);
                extraInfo.put("cronet_crash", false);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        // This is a separate try, so a failure in the bandwidth or a.Z lookups above still lets
        // the timing fields be written.
        try {
            extraInfo.put("appLevelRequestStart", requestInfo.appLevelRequestStart);
            extraInfo.put("beforeAllInterceptors", requestInfo.beforeAllInterceptors);
            extraInfo.put("requestStart", requestInfo.requestStart);
            extraInfo.put("responseBack", requestInfo.responseBack);
            extraInfo.put("completeReadResponse", requestInfo.completeReadResponse);
            extraInfo.put("requestEnd", requestInfo.requestEnd);
            extraInfo.put("recycleCount", requestInfo.recycleCount);

            // Per-phase timings, byte counts, socket reuse and request_log are added only for
            // httpClientType 0. Other client types get just the lifecycle stamps.
            if (requestInfo.httpClientType == 0) {
                // dns解析时间
                extraInfo.put("timing_dns", requestInfo.dnsTime);
                // 连接耗时
                extraInfo.put("timing_connect", requestInfo.connectTime);
                // ssl耗时
                extraInfo.put("timing_ssl", requestInfo.sslTime);
                extraInfo.put("timing_send", requestInfo.sendTime);
                extraInfo.put("timing_waiting", requestInfo.ttfbMs);
                extraInfo.put("timing_receive", requestInfo.receiveTime);
                // 总耗时
                extraInfo.put("timing_total", requestInfo.totalTime);
                // 是否复用连接
                extraInfo.put("timing_isSocketReused", requestInfo.isSocketReused);
                // 总发送字节数
                extraInfo.put("timing_totalSendBytes", requestInfo.sentByteCount);
                // 总接收字节数
                extraInfo.put("timing_totalReceivedBytes", requestInfo.receivedByteCount);
                // 远端ip
                extraInfo.put("timing_remoteIP", requestInfo.remoteIp);
                extraInfo.put("request_log", requestInfo.requestLog);
            }

            // The request's own extra info is nested under req_info only when it is present.
            if (requestInfo.extraInfo != null) {
                extraInfo.put("req_info", requestInfo.extraInfo);
            }

            extraInfo.put("download", requestInfo.downloadFile);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls the numbers that follow ErrorCode= and InternalErrorCode= out of the exception message
     * and stores them as strings.
     */
    private static void putErrorCodes(Throwable tr, JSONObject extraInfo) {
        if (tr == null) {
            return;
        }

        try {
            String message = tr.getMessage();

            if (StringUtils.isEmpty(message)) {
                return;
            }

            char c;

            int len = message.length();
            int startIndex = message.indexOf("ErrorCode=");
            if (startIndex != -1) {
                StringBuilder sb = new StringBuilder();
                // Starts just past the 10-character "ErrorCode=", skips space characters, and
                // keeps '-' and digits until any other character appears. For example, "ErrorCode=
                // -101, x" yields "-101".
                for (int i = startIndex + 10; i < len; ++i) {
                    c = message.charAt(i);
                    if (Character.isSpaceChar(c)) {
                        continue;
                    }
                    if (c != '-' && !Character.isDigit(c)) {
                        break;
                    }
                    sb.append(c);
                }

                // Nothing is stored when no digit or minus follows the key, as in "ErrorCode=abc".
                if (sb.length() > 0) {
                    extraInfo.put("cronet_error_code", sb.toString());
                }
            }

            startIndex = message.indexOf("InternalErrorCode=");
            if (startIndex != -1) {
                StringBuilder sb = new StringBuilder();
                // 18 is the length of "InternalErrorCode=", and the scan follows the same rules as
                // the one above.
                for (int i = startIndex + 18; i < len; ++i) {
                    c = message.charAt(i);
                    if (Character.isSpaceChar(c)) {
                        continue;
                    }
                    if (c != '-' && !Character.isDigit(c)) {
                        break;
                    }
                    sb.append(c);
                }

                if (sb.length() > 0) {
                    extraInfo.put("cronet_internal_error_code", sb.toString());
                }
            }

        } catch (Throwable tr2) {
            tr2.printStackTrace();
        }
    }
}
