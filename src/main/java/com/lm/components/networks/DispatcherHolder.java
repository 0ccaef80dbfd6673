/*
 * Static slot for the dispatcher; RequestScheduler and NetworkRequest read it without a null
 * check.
 */
package com.lm.components.networks;

/**
 * 持有一个dispatcher单例
 **/
public final class DispatcherHolder {

    public static AbstractNetworkDispatcher dispatcher;
}
