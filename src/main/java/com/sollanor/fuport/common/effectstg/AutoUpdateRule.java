/*
 * Plain data holder that fastjson fills from the JSON keys "version", "id" and "net".
 */
package com.sollanor.fuport.common.effectstg;

import com.alibaba.fastjson.annotation.JSONField;

public final class AutoUpdateRule {

    @JSONField(name = "version")
    public long version;
    @JSONField(name = "id")
    public Long effectId;
    @JSONField(name = "net")
    public int net;
}
