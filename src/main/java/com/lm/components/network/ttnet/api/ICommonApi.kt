/*
 * Declares a Retrofit-style service with three calls, each returning a String result: a plain GET,
 * a POST with a prebuilt body, and a form-encoded POST. Every call takes a maximum length, a URL
 * relative to the service's base, an optional header list and a flag for adding common parameters.
 * NetworkClientImpl always passes -1 as the maximum length.
 */
package com.lm.components.network.ttnet.api

import com.bytedance.retrofit2.a.b
import com.bytedance.retrofit2.b_2
import com.bytedance.retrofit2.c.h
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Url

interface ICommonApi {

    @GET
    fun get(
        @MaxLength maxLength: Int,
        @Url baseUrl: String,
        @HeaderList extraHeaders: List<b>?,
        @AddCommonParam hasCommonParams: Boolean
    ): b_2<String>

    @POST
    fun postData(
        @MaxLength maxLength: Int,
        @Url baseUrl: String,
        @Body data: h,
        @HeaderList extraHeaders: List<b>?,
        @AddCommonParam hasCommonParams: Boolean
    ): b_2<String>

    /**
     * The field map may be null; NetworkClientImpl always passes a non-null map, which is empty
     * when there are no params.
     */
    @POST
    @FormUrlEncoded
    fun postForm(
        @MaxLength maxLength: Int,
        @Url baseUrl: String,
        @FieldMap(jl = true) fields: Map<String, String>?,
        @HeaderList extraHeaders: List<b>?,
        @AddCommonParam hasCommonParams: Boolean
    ): b_2<String>

}
