package com.ss.android.ad.splash;

import androidx.annotation.NonNull;

import com.ss.android.ad.splash.core.SplashAdCallBack;
import com.ss.android.ad.splash.realtime.RealTimeDeviceParams;

/**
 * @description: 不同业务线对于实时加载的特殊处理
 */
public interface SplashWorkOperation {


    /**
     * 基于http的数据请求方式
     */
    void loadAdRealTimeMessage(@NonNull String url, @NonNull SplashAdCallBack splashAdCallBack);

    /**
     * 基于http请求的数据方式，所需的必要参数
     */
    RealTimeDeviceParams getRealTimeNecessaryDeviceParams();
}
