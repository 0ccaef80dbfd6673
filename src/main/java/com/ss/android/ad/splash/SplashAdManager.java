package com.ss.android.ad.splash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.ad.splash.core.model.SplashAd;

import java.util.List;

/**
 * Splash Ad 具体管理者接口定义器
 */
public interface SplashAdManager {

    /**
     * 设置一般属性的网络层通道实例
     *
     * @param netWork
     */
    SplashAdManager setNetWork(SplashNetWork netWork);

    /**
     * 设置资源加载的通道实例
     *
     * @param resourceLoader 加载通道实例
     */
    SplashAdManager setResourceLoader(SplashAdResourceLoader resourceLoader);

    /**
     * 设置资源加载的通道实例 (加强型)
     * @param resourceLoader  加载通道实例
     * @param listener 窗口大小改变监听回调器
     */
    SplashAdManager setResourceLoader(SplashAdResourceLoader resourceLoader, SplashAdImageWindowChangeListener listener);

    /**
     * 设置开屏广告本地缓存路径
     * @param localCachePath 缓存路径
     * @param autoDeleteOldFile 设置路径后，是否启用老文件自动删除的逻辑
     */
    SplashAdManager setSplashAdLocalCachePath(String localCachePath, boolean autoDeleteOldFile);

    /**
     * 设置开屏广告策略允许的过期时间
     * @param cacheExpireTime
     */
    SplashAdManager setSplashAdCacheExpireTime(long cacheExpireTime);

    /**
     * 设置开屏广告是否支持第一次被唤醒时直接进行广告数据的刷新
     * @param supportFirstRefresh
     */
    SplashAdManager setSupportFirstRefresh(boolean supportFirstRefresh);

    /**
     * 设置开屏广告是否支持 SDK 监控
     * @param supportSdkMonitor
     */
    SplashAdManager isSupportSdkMonitor(boolean supportSdkMonitor);

    /**
     * 设置事件监听回调
     * @param eventListener
     */
    SplashAdManager setEventListener(SplashAdEventListener eventListener);

    /**
     * 设置是否处于测试模式
     * @param testMode
     */
    SplashAdManager setTestMode(boolean testMode);

    /**
     * 设置Log的等级
     * @param logLevel
     */
    SplashAdManager setLoggerLevel(int logLevel);

    /**
     * Marked deprecated. A CommonParams instance can also be supplied through
     * SplashAdInitServiceBuilder.
     */
    @Deprecated
    SplashAdManager setCommonParams(CommonParams commonParams);

    /**
     * 设置开屏广告视图即将绘制的时候超时返回后，是否需要补充超时逻辑
     * @param supportAdViewPreDrawTimeOut
     */
    SplashAdManager isSupportAdViewOnPreDrawTimeOut(boolean supportAdViewPreDrawTimeOut);

    /**
     * 开屏广告回调，对外开放的接口
     */
    boolean callBack(long splashAdId);

    /**
     * 获取SplashAdNative，可以显示 Splash 广告
     *
     * @return 真正显示 Splash 广告实例视图
     */
    @NonNull
    SplashAdNative getSplashAdNative();

    /**
     * 获取Ad订阅的预览实例数据
     *
     * @return 预览的 Splash 广告列表
     */
    @Nullable
    List<SplashAd> getSplashPreviewList();

    /**
     * 从本地请求获取已下载的 Ad 数据
     *
     * @return 是否已下载可供给展示的 Ad 数据
     */
    boolean hasSplashAdNow();

    /**
     * 设置开屏广告本地回调
     *
     * @param listener 开屏广告本地回调
     */
    SplashAdManager setSplashAdLocalCallback(SplashAdLocalCallback listener);

    /**
     * 设置开屏广告 show_ack_url
     * @param showAckUrl
     */
    SplashAdManager setSplashAdShowAckUrl(String showAckUrl);

}
