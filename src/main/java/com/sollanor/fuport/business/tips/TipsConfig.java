/*
 * Gson maps a tip's project name, icon URL, arrow offset, daily count and tip type from snake_case
 * JSON keys.
 */
package com.sollanor.fuport.business.tips;

import com.google.gson.annotations.SerializedName;

public class TipsConfig {
    @SerializedName("project_name")
    String projectName;
    @SerializedName("icon_url")
    String iconUrl;
    @SerializedName("arrow_offset")
    int arrowOffset;
    @SerializedName("daily_count")
    int dailyCount;
    @SerializedName("effect_tips_type")
    int effectTipsType;
}
