/*
 * Builds analytics payloads for filter-panel interactions and hands each one to StatsReporter,
 * using string maps with reportEvent or object maps with reportEventWithParams. Many methods add
 * the same context fields. enter_from is camera in primary mode and edit_page otherwise. type is
 * unknown in primary mode; otherwise it is pic when GlobalConfig.code is 1001 and video for any
 * other code. Several methods send nothing when a required input is null or empty. Category
 * strings decide which event name, if any, is sent.
 */
package com.sollanor.fuport.filter.report;

import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DirUtils;

import java.util.HashMap;
import java.util.Map;

public final class FilterReport {
    /**
     * Passes a null map, so the event carries no parameters.
     */
    public static void reportEvent(String eventName) {
        StatsReporter.reportEvent(eventName, (Map) null);
    }

    /**
     * Reports a click on a category option. Nothing is sent when filterCategory is null, enterFrom
     * is empty, the category is empty, or the category is not one of the five recognised strings.
     * skin and complexion both map to the beauty option event.
     */
    public static void reportFilterClick(FilterCategory filterCategory, String enterFrom, boolean showTips) {
        if (filterCategory != null && !TextUtils.isEmpty(enterFrom)) {
            String category = filterCategory.getCategory();
            if (!DirUtils.isEmptyString(category) && !TextUtils.isEmpty(enterFrom)) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("enter_from", enterFrom);
                hashMap.put("tips", showTips ? "yes" : "no");
                if (!GlobalConfig.primaryMode) {
                    hashMap.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
                } else {
                    hashMap.put("type", "unknown");
                }
                String eventName = "";
                if ("filter".equals(category)) {
                    eventName = "click_special_effect_filter_option";
                } else if ("skin".equals(category)) {
                    eventName = "click_special_effect_beauty_option";
                } else if ("beautify".equals(category)) {
                    eventName = "click_special_effect_shape_option";
                } else if ("complexion".equals(category)) {
                    eventName = "click_special_effect_beauty_option";
                } else if ("body_reshape".equals(category)) {
                    eventName = "click_special_effect_body_option";
                }
                // This log line is written even when no name matched, so an unrecognised category
                // shows up here with an empty event name.
                Logger.d("FilterPageReport", "group.type = " + category + ",event Name = " + eventName);
                if (!TextUtils.isEmpty(eventName)) {
                    StatsReporter.reportEvent(eventName, hashMap);
                }
            }
        }
    }

    /**
     * Sends nothing when enterFrom is empty. Unlike reportFilterClick, the payload has no type
     * field.
     */
    public static void reportOpenOption(String enterFrom, boolean showTips) {
        if (!TextUtils.isEmpty(enterFrom)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("enter_from", enterFrom);
            hashMap.put("tips", showTips ? "yes" : "no");
            StatsReporter.reportEvent("open_special_effect_option", hashMap);
        }
    }

    /**
     * Uses the same event name as the filter branch of reportFilterClick, but tips is always no
     * and no type field is added.
     */
    public static void reportFilterOptionClick(String enterFrom) {
        if (!TextUtils.isEmpty(enterFrom)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("enter_from", enterFrom);
            hashMap.put("tips", "no");
            StatsReporter.reportEvent("click_special_effect_filter_option", hashMap);
        }
    }

    /**
     * enter_from here comes from primaryMode instead of the caller, and an empty reshapeType sends
     * nothing.
     */
    public static void reportReshapeCategory(String reshapeType) {
        if (!TextUtils.isEmpty(reshapeType)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("reshape_type", reshapeType);
            hashMap.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
            if (!GlobalConfig.primaryMode) {
                hashMap.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
            } else {
                hashMap.put("type", "unknown");
            }
            StatsReporter.reportEvent("click_special_effect_shape_category", hashMap);
        }
    }

    /**
     * Always reports: isContinue true sends click=continue and false sends click=cancel.
     */
    public static void reportBeautyRestorePopup(boolean isContinue) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("click", isContinue ? "continue" : "cancel");
        StatsReporter.reportEvent("click_special_effect_beauty_restore_popup", hashMap);
    }

    /**
     * Requires a non-empty category and a resource id of at least 1. When either fails, or the
     * category is not one of the four handled below, nothing is sent.
     */
    public static void reportFilterItemClick(FilterInfo filterInfo) {
        if (filterInfo != null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            if (!TextUtils.isEmpty(filterInfo.getCategory()) && filterInfo.getResourceId() >= 1) {
                String category = filterInfo.getCategory();
                int categoryIndex = -1;
                // Each hash constant is paired with the string its branch then confirms with
                // equals, so a hash match alone never sets categoryIndex. Any other category,
                // complexion included, leaves it at -1.
                int hashCode = category.hashCode();
                if (hashCode != -1274492040) {
                    if (hashCode != -802666575) {
                        if (hashCode != 3532157) {
                            if (hashCode == 1328919103 && category.equals("beautify")) {
                                categoryIndex = 0;
                            }
                        } else if (category.equals("skin")) {
                            categoryIndex = 1;
                        }
                    } else if (category.equals("body_reshape")) {
                        categoryIndex = 3;
                    }
                } else if (category.equals("filter")) {
                    categoryIndex = 2;
                }
                // The shape and beauty payloads carry only the resource id, while the filter and
                // body branches also add enter_from and type.
                if (categoryIndex == 0) {
                    hashMap.put("shape", Long.valueOf(filterInfo.getResourceId()));
                    StatsReporter.reportEventWithParams("click_special_effect_shape", hashMap);
                } else if (categoryIndex == 1) {
                    hashMap.put("beauty", Long.valueOf(filterInfo.getResourceId()));
                    StatsReporter.reportEventWithParams("click_special_effect_beauty", hashMap);
                } else if (categoryIndex == 2) {
                    hashMap.put("filter", Long.valueOf(filterInfo.getResourceId()));
                    hashMap.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
                    if (!GlobalConfig.primaryMode) {
                        hashMap.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
                    } else {
                        hashMap.put("type", "unknown");
                    }
                    StatsReporter.reportEventWithParams("click_special_effect_filter", hashMap);
                } else if (categoryIndex == 3) {
                    // body_name is the short code that toBodyTypeName returns, and it is empty
                    // when the display name matches none of the known labels.
                    hashMap.put("body_name", toBodyTypeName(filterInfo.getDisplayName()));
                    hashMap.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
                    if (!GlobalConfig.primaryMode) {
                        hashMap.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
                    } else {
                        hashMap.put("type", "unknown");
                    }
                    StatsReporter.reportEventWithParams("enter_special_effect_body_detail", hashMap);
                }
            }
        }
    }

    /**
     * Compares the display name against nine string resources in order and returns the code for
     * the first match. A null display name, or one that differs from the current resource text,
     * yields an empty string.
     */
    private static String toBodyTypeName(String displayName) {
        if (FuCore.mContext.getString(R.string.thin_body).equals(displayName)) {
            return "whole";
        }
        if (FuCore.mContext.getString(R.string.small_head).equals(displayName)) {
            return "head";
        }
        if (FuCore.mContext.getString(R.string.long_leg).equals(displayName)) {
            return "leg";
        }
        if (FuCore.mContext.getString(R.string.thin_leg).equals(displayName)) {
            return "thinleg";
        }
        if (FuCore.mContext.getString(R.string.thin_waist).equals(displayName)) {
            return "waist";
        }
        if (FuCore.mContext.getString(R.string.big_breast).equals(displayName)) {
            return "chest";
        }
        if (FuCore.mContext.getString(R.string.big_hip).equals(displayName)) {
            return "hip";
        }
        if (FuCore.mContext.getString(R.string.thin_arm).equals(displayName)) {
            return "arm";
        }
        return FuCore.mContext.getString(R.string.swan_neck).equals(displayName) ? "shoulder" : "";
    }

    /**
     * filterInfo must not be null because it is dereferenced immediately. filter_collection is 1
     * only when the collection time is positive, so 0 or -1 give 0. A null source is sent as an
     * empty string.
     */
    public static void reportFilterSelect(FilterInfo filterInfo, String source) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("filter_id", Long.valueOf(filterInfo.getResourceId()));
        hashMap.put("filter", filterInfo.getName());
        int collection = 1;
        if (filterInfo.getCollectionTime() <= 0) {
            collection = 0;
        }
        hashMap.put("filter_collection", Integer.valueOf(collection));
        if (source == null) {
            source = "";
        }
        hashMap.put("source", source);
        hashMap.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
        if (!GlobalConfig.primaryMode) {
            hashMap.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
        } else {
            hashMap.put("type", "unknown");
        }
        // Shares this event name with the filter branch of reportFilterItemClick, but with a
        // larger payload.
        StatsReporter.reportEventWithParams("click_special_effect_filter", hashMap);
    }

    /**
     * filterName is put as given, so a null name goes into the map as a null value.
     */
    public static void reportCollectFilter(long filterId, String filterName) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("filter_id", Long.valueOf(filterId));
        hashMap.put("filter", filterName);
        hashMap.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
        if (!GlobalConfig.primaryMode) {
            hashMap.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
        } else {
            hashMap.put("type", "unknown");
        }
        StatsReporter.reportEventWithParams("collect_filter", hashMap);
    }

    /**
     * Builds the same payload as reportCollectFilter and sends it under collect_filter_cancel.
     */
    public static void reportCollectFilterCancel(long filterId, String filterName) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("filter_id", Long.valueOf(filterId));
        hashMap.put("filter", filterName);
        hashMap.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
        if (!GlobalConfig.primaryMode) {
            hashMap.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
        } else {
            hashMap.put("type", "unknown");
        }
        StatsReporter.reportEventWithParams("collect_filter_cancel", hashMap);
    }

    /**
     * collection is the caller's value and is not derived from a collection time, as
     * reportFilterSelect does.
     */
    public static void reportSwitchFilterBySlide(long filterId, String filterName, int collection) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("filter_id", Long.valueOf(filterId));
        hashMap.put("filter", filterName);
        hashMap.put("filter_collection", Integer.valueOf(collection));
        hashMap.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
        if (!GlobalConfig.primaryMode) {
            hashMap.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
        } else {
            hashMap.put("type", "unknown");
        }
        StatsReporter.reportEventWithParams("switch_filter_with_slide", hashMap);
    }

    /**
     * hiddenState true sends hidden_type "0" and false sends "1".
     */
    public static void reportFilterHidden(long filterId, String filterName, boolean hiddenState) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("filter_id", Long.valueOf(filterId));
        hashMap.put("filter", filterName);
        hashMap.put("hidden_type", hiddenState ? "0" : "1");
        hashMap.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
        if (!GlobalConfig.primaryMode) {
            hashMap.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
        } else {
            hashMap.put("type", "unknown");
        }
        StatsReporter.reportEventWithParams("click_filter_hidden", hashMap);
    }
}
