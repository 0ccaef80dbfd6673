/*
 * Marks parameters and fields that carry a tolerance level, one of the four constants below with
 * values 0, 1, 2 and 4. With no @Retention given it has the default CLASS retention, so it can't
 * be read through reflection at runtime.
 */
package com.ss.android.ad.splash.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 开屏广告sdk能容忍的等级(type)
 */
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface SPLASH_TOLERATION_LEVEL {
    int SPLASH_TOLERATION_IGNORE = 0x00000000;        /** 外部严重依赖这个数据。不丢弃数据，使用缓存数据 */
    int SPLASH_TOLERATION_CALLBACK = 0x00000001;      /** 回调给外部，由外部决定能不能容忍数据丢失 */
    int SPLASH_TOLERATION_CLEAR_DATA = 0x00000002;    /** 以由错误码信息，删除数据，无广告 */
    int SPLASH_TOLERATION_CLOSE_SDK = 0x00000004;     /** 没有容忍度的功能点必须要找到问题才能正常工作 */
}
