package com.lm.components.network.ttnet.depend.debug;

/**
 * 默认的logger
 */
public final class NetMarkerImpl implements NetMarker {

}
