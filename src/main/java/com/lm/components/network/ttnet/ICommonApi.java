/*
 * Declares three HTTP calls that take a complete URL rather than a fixed path and return a b_2 of
 * String: a GET, a POST with a raw h body, and a form-encoded POST whose fields come from a string
 * map. Every call also takes a maximum length, a list of b headers and a flag that asks for the
 * common parameters to be added.
 */
package com.lm.components.network.ttnet;

import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.c.h;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Url;

import java.util.List;
import java.util.Map;

public interface ICommonApi {

    @GET
    b_2<String> get(@MaxLength int maxLength, @Url String url,
                                    @HeaderList List<b> headers,
                                    @AddCommonParam boolean addCommonParam);

    @POST
    b_2<String> postData(
            @MaxLength int maxLength, @Url String url, @Body h body,
            @HeaderList List<b> headers, @AddCommonParam boolean addCommonParam);

    /**
     * Each map entry becomes one form field, and jl = true is passed to FieldMap as written.
     */
    @FormUrlEncoded
    @POST
    b_2<String> postForm(
            @MaxLength int maxLength, @Url String url, @FieldMap(jl = true) Map<String, String> networkParams,
            @HeaderList List<b> headers, @AddCommonParam boolean addCommonParam);
}
