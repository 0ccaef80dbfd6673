// Stand-in for the vendor retrofit fork's call that collects its own statistics (l).
package com.bytedance.retrofit2;

public interface l {
    void doCollect();
}
