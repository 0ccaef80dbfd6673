package com.bytedance.android.ad.adtracker.listener;

import org.json.JSONObject;

public interface EventListener {
    /**
     * 广告事件回调
     *
     * @param label 事件标签
     * @param json  广告事件
     **/
    public void onEventV3(String label, JSONObject json);
}
