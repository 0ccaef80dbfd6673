package com.ss.android.ad.splash;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

/**
 * @description: 开屏广告的基本配置
 */
public interface SplashAdUIConfigure {

    /**
     * 设置底部 title view 的高度
     *
     * @param bannerHeight 长度 单位 : dp
     */
    SplashAdUIConfigure setBottomBannerHeight(int bannerHeight);

    /**
     * 设置广告跳过按钮的底部margin
     *
     * @param bannerHeight 长度 单位：dp
     */
    SplashAdUIConfigure setSplashSkipButtomBottomHeight(int bannerHeight);

    /**
     * 设置跳过按钮的资源 id
     *
     * @param resourceId 资源 id
     */
    SplashAdUIConfigure setSkipResourceId(@StringRes int resourceId);

    /**
     * 设置正在加载做跳过的按钮资源
     *
     * @param resourceId
     */
    SplashAdUIConfigure setSkipLoadingResourceId(@DrawableRes int resourceId);

    /**
     * 设置文案位置
     *
     * @param skipPositionStyle skipPositionStyle
     */
    SplashAdUIConfigure setSkipPositionStyle(int skipPositionStyle);


    /**
     * 设置当图片还未加载完成则显示的文案（如立即体验）
     *
     * @param isWifiNetWork 当前是否是WIFI网络
     * @param resourceId    资源 id
     */
    SplashAdUIConfigure setWifiLoadedResourceId(boolean isWifiNetWork, @StringRes int resourceId);

    /**
     * 设置"立即打开"按钮在打开地址为空的情况下默认落地页要加载的文案 id
     *
     * @param resourceId 资源 id
     */
    SplashAdUIConfigure setOpenAppBarDefaultResourceId(@StringRes int resourceId);

    /**
     * 设置 Splash 伪 Logo Icon 的资源 id
     *
     * @param resourceId logo icon 资源 id
     */
    SplashAdUIConfigure setLogoDrawableId(@DrawableRes int resourceId);

    /**
     * 设置开屏UI的主题
     * @param themeId 开屏广告样式
     */
    SplashAdUIConfigure setSplashTheme(@StyleRes int themeId);

    /**
     * 设置开屏广告跳过按钮的资源图片
     *
     * @param resourceId 资源 id
     */
    SplashAdUIConfigure setSkipButtonDrawableId(@DrawableRes int resourceId);

    /**
     * 设置开屏广告渲染的是否允许裁剪(图像展示)
     *
     * @param scaleType 缩放类型
     */
    SplashAdUIConfigure setSplashImageScaleType(int scaleType);

    /**
     * 设置开屏广告渲染的是否允许裁剪(视频展示)
     *
     * @param scaleType 缩放类型
     */
    SplashAdUIConfigure setSplashVideoScaleType(int scaleType);
}
