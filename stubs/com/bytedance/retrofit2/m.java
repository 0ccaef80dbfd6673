// Stand-in for the vendor retrofit fork's call that holds its request info (m).
package com.bytedance.retrofit2;

public interface m {
    Object getRequestInfo();
}
