package com.ss.android.ad.splash;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * SplashAd 网络加载的主要实现器
 * 处理场景：
 * 1. 提供广告请求/视频加载/追踪 URL上报
 */
public interface SplashNetWork {

    /**
     * 开屏广告请求入口
     *
     * @param url 请求的URL
     */
    @WorkerThread
    SplashAdResponse loadAdMessage(@NonNull String url);

    /**
     * 文件下载请求
     *
     * @param url               下载的url地址
     * @param targetFileAbsPath 文件保存的绝对路径
     * @param listener          下载的附加信息
     * @return 是否下载成功
     */
    @WorkerThread
    boolean downloadFile(@NonNull String url, @NonNull String targetFileAbsPath, @NonNull DownloadExtras listener);

    /**
     * 发送 ack url 的网络请求
     *
     * @param url     url
     * @param type    请求方式
     * @param headers 带的请求头
     * @param data    内容信息
     */
    @WorkerThread
    SplashAdResponse sendSplashAckUrl(@NonNull String url, int type, HashMap<String, String> headers, JSONObject data);

    /**
     * 发送追踪 URL向服务端进行发送请求
     *
     * @param url 追踪 URL
     */
    @WorkerThread
    boolean sendTrackUrl(@NonNull String url);

    /**
     * 二进制的 Ad 资源的下载
     * @param downloadExtras 资源下载的描述
     */
    @WorkerThread
    boolean downloadAdExtra(@NonNull DownloadExtras downloadExtras);

}
