/*
 * Declares the HTTP calls that a Retrofit-style client turns into requests. Annotations mark which
 * argument is the URL, query map, header list, body, length limit or extra info. Each method
 * returns b_2, typed with g for streamed downloads and with String for the others. Only the
 * downloads, doGet and postData take an AddCommonParam flag.
 */
package com.lm.components.network.ttnet

import com.bytedance.retrofit2.a.b
import com.bytedance.retrofit2.b_2
import com.bytedance.retrofit2.c.g
import com.bytedance.retrofit2.c.h
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.ExtraInfo
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.Multipart
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.PartMap
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.retrofit2.http.Streaming
import com.bytedance.retrofit2.http.Url
import com.google.gson.JsonObject as j

interface INetworkApi {

    /**
     * Streaming has the response body read as it arrives instead of buffered whole; this overload
     * also takes an extra-info object.
     */
    @Streaming
    @GET
    fun downloadFile(
            @AddCommonParam addCommonParam: Boolean,
            @MaxLength maxLen: Int,
            @Url url: String,
            @QueryMap(jl = true) params: Map<String, String>,
            @HeaderList header: List<b>,
            @ExtraInfo extraInfo: Any): b_2<g>

    /**
     * This overload has no extra info, and its header list comes before the query map, the reverse
     * of the first overload's order.
     */
    @Streaming
    @GET
    fun downloadFile(
            @AddCommonParam addCommonParam: Boolean,
            @MaxLength maxLen: Int,
            @Url url: String,
            @HeaderList header: List<b>,
            @QueryMap(jl = true) params: Map<String, String>): b_2<g>

    @GET
    fun doGet(
            @AddCommonParam addCommonParam: Boolean,
            @MaxLength maxLen: Int,
            @Url url: String,
            @QueryMap(jl = true) params: Map<String, String>,
            @HeaderList header: List<b>,
            @ExtraInfo extraInfo: Any?): b_2<String>

    /**
     * Sends a Gson JsonObject as the request body; unlike doGet, its extraInfo is non-null and its
     * queryMap carries no jl flag.
     */
    @POST
    fun doPost(
            @MaxLength maxLen: Int,
            @Url urlStr: String,
            @Body body: j,
            @QueryMap queryMap: Map<String, String>,
            @HeaderList header: List<b>,
            @ExtraInfo extraInfo: Any): b_2<String>

    /**
     * In this form-encoded overload, fieldMap entries become the body fields, while queryMap still
     * goes on the URL.
     */
    @FormUrlEncoded
    @POST
    fun doPost(@MaxLength maxLen: Int, @Url url: String, @QueryMap queryMap: Map<String, String>, @FieldMap(jl = true) fieldMap: Map<String, String>, @HeaderList headerList: List<b>, @ExtraInfo extraInfo: Any): b_2<String>

    /**
     * Each PartMap entry becomes one multipart part, named by its map key.
     */
    @Multipart
    @POST
    fun postMultiPart(@MaxLength maxLen: Int, @Url url: String, @QueryMap(jl = true) queryMap: Map<String, String>, @PartMap partMap: Map<String, h>, @HeaderList headerList: List<b>): b_2<String>

    @POST
    fun postData(@MaxLength maxLen: Int, @Url urlStr: String, @Body body: h, @HeaderList header: List<b>, @AddCommonParam addCommonParam: Boolean): b_2<String>

    @POST
    fun postBody(@MaxLength maxLen: Int, @Url url: String, @QueryMap(jl = true) queryMap: Map<String, String>,
                 @Body body: h, @HeaderList headerList: List<b>): b_2<String>

}
