// Stand-in for the vendor retrofit fork's Interceptor and its Chain (a_2: jq() = request,
// a(request) = proceed), run by com.bytedance.ttnet.e.e before each call goes out.
package com.bytedance.retrofit2.b;

import com.bytedance.retrofit2.a.c;
import com.bytedance.retrofit2.x;

public interface a {
    x<?> intercept(a_2 chain) throws Exception;

    interface a_2 {
        c jq();

        x<?> a(c request) throws Exception;
    }
}
