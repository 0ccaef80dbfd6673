/*
 * Declares services the image code gets from its host: downloading an image to a local path with a
 * retry count and an IDownloadPublisher, checking for HTTP URLs, reading and storing a clear-cache
 * time, and requesting a cache size calculation for a BaseImageManager.
 */
package com.ss.android.image;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;

public interface IImageDepend {
    /**
     * The two overloads differ in that this one also takes a session string; both may throw any
     * Throwable.
     */
    boolean downloadImage(Context context, int retry, String url, String downLoadPath, String cookie, String url2, String extra, IDownloadPublisher<String> iDownloadPublisher, String session, TaskInfo taskInfo) throws Throwable;

    boolean downloadImage(Context context, int retry, String url, String downLoadPath, String cookie, String firstExtra, String secondExtra, IDownloadPublisher<String> iDownloadPublisher, TaskInfo taskInfo) throws Throwable;

    boolean isHttpUrl(String url);

    int getId(int index, boolean isUseDefaultId);

    long getClearCacheTime(Context context);

    void setClearCacheTime(Context context, long time);

    int requestCalcCacheSize(BaseImageManager baseImageManager);

}
