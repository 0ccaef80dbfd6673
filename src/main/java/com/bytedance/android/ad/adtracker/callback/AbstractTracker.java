package com.bytedance.android.ad.adtracker.callback;

import com.bytedance.android.ad.adtracker.setting.BaseSetting;

/**
 * 追踪能力的抽象基类
 *
 * @param <SETTING> 该追踪器对应的Setting类型
 */
public abstract class AbstractTracker<SETTING extends BaseSetting> implements ViewTracker {
}
