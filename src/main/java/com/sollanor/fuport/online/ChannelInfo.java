/*
 * Plain holder for one music channel: id, name, order and prefix.
 */
package com.sollanor.fuport.online;

public final class ChannelInfo {
    int mId;
    String mName;
    int order;
    String mPrefix;
}
