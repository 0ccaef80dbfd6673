/*
 * Implements NetworkClient by splitting each URL into a scheme-host-port base and a
 * path-plus-query remainder, getting an ICommonApi for that base through e.a, and calling it with
 * the remainder. Header maps are turned into header lists, and a null map stays null. Common
 * parameters are added only when the ReqContext asks for them, and a null context means they are
 * not. Both post overloads convert any failure into CommonHttpException, but get lets exceptions
 * pass through unchanged.
 */
package com.lm.components.network.ttnet.api

import android.net.Uri
import android.util.Pair
import com.bytedance.common.utility.CommonHttpException
import com.bytedance.common.utility.NetworkClient
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException
import com.bytedance.retrofit2.a.b
import com.bytedance.ttnet.cache.e

class NetworkClientImpl : NetworkClient() {
    /**
     * 发起 Get 请求
     *
     * @param url            请求的 url
     * @param requestHeaders 请求的 headers
     *
     * @return 返回 response 的字符串内容
     */
    @Throws(Exception::class)
    override fun get(
        url: String,
        requestHeaders: Map<String, String>?,
        ctx: ReqContext?
    ): String {
        val result = parseUrl(url)
        val baseUrl = result.first as String
        val remainingUrl = result.second as String
        val cronetService = e.a(baseUrl, ICommonApi::class.java)
        return cronetService.get(
            -1, remainingUrl,
            toHeaderList(requestHeaders),
            ctx?.addCommonParams ?: false
        ).iH().jf()
    }

    /**
     * 发起 Post 请求, body 为 params
     *
     * @param params         post 携带的参数
     * @param requestHeaders 请求的 headers
     */
    @Throws(CommonHttpException::class)
    override fun post(
        url: String,
        params: List<Pair<String, String>>?,
        requestHeaders: Map<String, String>?,
        ctx: ReqContext?
    ): String {
        try {
            val result = parseUrl(url)
            val baseUrl = result.first as String
            val remainingUrl = result.second as String
            val cronetService = e.a(baseUrl, ICommonApi::class.java)
            // LinkedHashMap keeps the order of params; for a duplicate key the last value wins,
            // but the key stays at its first position.
            val fields: MutableMap<String, String> = LinkedHashMap()
            if (params != null) {
                for (pair in params) {
                    fields[pair.first] = pair.second
                }
            }
            return cronetService.postForm(
                -1,
                remainingUrl,
                fields,
                toHeaderList(requestHeaders),
                ctx?.addCommonParams ?: false
            ).iH()
                .jf()
        } catch (e: Exception) {
            // An HTTP error keeps its status code; any other failure, such as a parse or I/O
            // error, is reported with status 0.
            if (e is HttpResponseException) {
                throw CommonHttpException(e.statusCode, e.message)
            } else {
                throw CommonHttpException(0, e.message)
            }
        }
    }

    /**
     * 发起 Post 请求, body 为指定内容
     *
     * @param url            URL地址
     * @param data           data
     * @param requestHeaders 请求的 headers
     */
    @Throws(CommonHttpException::class)
    override fun post(
        url: String,
        data: ByteArray?,
        requestHeaders: MutableMap<String, String>?,
        ctx: ReqContext?
    ): String {
        try {
            val result = parseUrl(url)
            val baseUrl = result.first
            val remainingUrl = result.second
            val cronetService = e.a(baseUrl, ICommonApi::class.java)
            var contentType: String? = null
            // Content-Type is taken out of the caller's map, which is changed in place, and passed
            // with data into the body instead of being sent as a separate header.
            if (requestHeaders != null) {
                val v = requestHeaders["Content-Type"]
                if (v != null) {
                    contentType = v
                }
                requestHeaders.remove("Content-Type")
            }
            return cronetService.postData(
                -1,
                remainingUrl,
                com.bytedance.retrofit2.c.e(
                    contentType, data
                ),
                toHeaderList(requestHeaders),
                ctx?.addCommonParams ?: false
            ).iH()
                .jf()
        } catch (e: Exception) {
            if (e is HttpResponseException) {
                throw CommonHttpException(e.statusCode, e.message)
            } else {
                throw CommonHttpException(0, e.message)
            }
        }
    }

    /**
     * Keeps the map's iteration order and makes one entry per key.
     */
    private fun toHeaderList(headers: Map<String, String>?): List<b>? {
        if (headers == null) {
            return null
        }
        val list = ArrayList<b>()
        for (mutableEntry in headers) {
            val k = mutableEntry.key
            val v = mutableEntry.value
            list.add(b(k, v))
        }
        return list
    }

    private fun parseUrl(url: String): Pair<String, String> {
        val uri = Uri.parse(url)
        val baseUrl = StringBuilder()
        val scheme = uri.scheme
        val host = uri.host
        val port = uri.port
        // With no host, as in a relative URL, the base stays empty and only the path and query are
        // returned.
        if (host != null) {
            if (scheme != null) {
                baseUrl.append(scheme)
                baseUrl.append("://")
            }
            baseUrl.append(host)
            // Uri reports -1 when no port is written, so a port is appended only when the URL
            // gives one explicitly.
            if (port > 0) {
                baseUrl.append(':')
                baseUrl.append(port)
            }
        }
        val path = uri.path
        val query = uri.query
        val combine = if (query != null) "$path?$query" else path
        return Pair(baseUrl.toString(), combine)
    }
}
