package com.ss.android.ad.splash;

import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * @description: 提供给 Splash Ad 的图像加载器
 */
public interface SplashAdResourceLoader {

    /**
     * 执行开屏控件的加载处理
     *
     * @param targetView            目标承载开屏广告的 View
     * @param localFilePath         资源绝对路径 eg:   "/development/image/0xsdjfasdjlasds"
     *                              or network url eg: "http://www.google.com"
     * @param loadedScenesType      场景标识，根据场景标识加载器在执行加载时进行逻辑判定
     *                              其实就是对应加载本地文件 OR 执行网络图片下载
     * @param loadedCallBack        资源加载流程轮询的监听回调器
     */
    @MainThread
    void setSplashAdImageDrawable(@NonNull ImageView targetView, String localFilePath, int loadedScenesType, @NonNull SplashAdImageLoadedCallBack loadedCallBack);

}
