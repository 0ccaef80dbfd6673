// Stand-in for the vendor network library's download progress listener.
package com.bytedance.frameworks.baselib.network.http.util;

public interface IDownloadPublisher<T> {
    void publishProgress(int progress, T key);
}
