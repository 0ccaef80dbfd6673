/*
 * Response shape that fastjson fills from JSON: a group list, a resource list, a URL prefix, a
 * checked id, a version, a max id, an online timer and AutoUpdateRule entries under
 * online_stickers.
 */
package com.sollanor.fuport.common.effectstg;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class EffectStruct {

    @JSONField(name = "firsts")
    public List<EffectGroupInfo> firsts;
    @JSONField(name = "checked_id")
    public long checkedId;
    @JSONField(name = "resources")
    public List<EffectInfo> effectInfos;
    @JSONField(name = "url_prefix")
    public String prefix;
    @JSONField(name = "online_timer")
    public int onlineTimer;
    @JSONField(name = "online_stickers")
    public List<AutoUpdateRule> onlineStickers;
    @JSONField(name = "version")
    public int version;
    @JSONField(name = "max_id")
    public long maxId;

    public final List<EffectGroupInfo> getFirsts() {
        return this.firsts;
    }
}
