// Stand-in for the vendor retrofit fork's Call: iH() runs it on the calling thread, a(cb) queues
// it (see com.bytedance.ttnet.e.e).
package com.bytedance.retrofit2;

public interface b_2<T> {
    x<T> iH() throws Exception;

    void a(e<T> callback);

    void cancel();
}
