/*
 * A mutable public holder for the same settings as CloudOptions, where errorTipType starts at 1.
 */
package com.bytedance.ug.cloud;

import android.content.Context;

public final class CloudOptionsConfig {

    public Context context;
    public String cloudKey;
    public String channel;
    public boolean enableDebug;
    public int errorTipType = 1;
}
