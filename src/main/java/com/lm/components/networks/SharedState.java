package com.lm.components.networks;

/**
 * 持有当前app下的一些全局参数
 **/
public final class SharedState {
}
