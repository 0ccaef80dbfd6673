/*
 * Holds real-time splash ad data parsed from two JSON arrays, plus a tolerance level set through
 * its setter. parseSplash fills an insertion-ordered map from splash id to log extra, and
 * parseCallBack fills a list of callback ids. Each parse call replaces its earlier result, leaves
 * it unchanged when given null, and sets it to null if parsing throws. The getters return the
 * stored collections themselves, which stay null until the matching parse method runs.
 */
package com.ss.android.ad.splash.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashRealTimeAdInfo {

    private static final String KEY_RT_SPLASH_ID = "splash_id";
    private static final String KEY_RT_SPLASH_LOG_EXTRA = "log_extra";

    // 实时开屏广告数据
    private LinkedHashMap<Long,String> mShowAdIdMap = null;
    private List<Long> mRTCallbackIdList = null;
    private int mToleranceLevel = 0;

    public List<Long> getRTCallbackIdList() {
        return mRTCallbackIdList;
    }

    public LinkedHashMap<Long, String> getShowAdIdMap() {
        return mShowAdIdMap;
    }

    /**
     * @param splashArray 解析拿到Splash信息
     */
    public void parseSplash(JSONArray splashArray) {
        if (splashArray == null) {
            return;
        }
        try {
            // A new map on each call discards ids from any earlier parse, and LinkedHashMap keeps
            // the array order.
            mShowAdIdMap = new LinkedHashMap<>();
            if (splashArray.length() > 0) {
                for (int splashJsonIndex = 0; splashJsonIndex < splashArray.length(); splashJsonIndex++) {
                    JSONObject splashJson = splashArray.optJSONObject(splashJsonIndex);
                    if (splashJson == null) {
                        continue;
                    }
                    // A missing or non-positive id defaults to or stays at 0 or below and is
                    // dropped. For a duplicate id, the later log extra wins but keeps the first
                    // position.
                    Long id = splashJson.optLong(KEY_RT_SPLASH_ID, 0l);
                    String logExtra = splashJson.optString(KEY_RT_SPLASH_LOG_EXTRA, "");
                    if (id > 0l) {
                        mShowAdIdMap.put(id, logExtra);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mShowAdIdMap = null;
        }
    }

    /**
     * @param callbackArray 解析拿到Callbacks信息
     */
    public void parseCallBack(JSONArray callbackArray) {
        if (callbackArray == null) {
            return;
        }
        try {
            mRTCallbackIdList = new ArrayList<>();
            if (callbackArray.length() > 0) {
                for (int callbackJsonIndex = 0; callbackJsonIndex < callbackArray.length(); callbackJsonIndex++) {
                    // Unlike parseSplash, nothing is filtered here, and non-numeric entries become
                    // 0; for example, [5, "x", 7] gives [5, 0, 7].
                    mRTCallbackIdList.add(callbackArray.optLong(callbackJsonIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mRTCallbackIdList = null;
        }
    }

    public int getToleranceLevel() {
        return mToleranceLevel;
    }

    public void setToleranceLevel(int toleranceLevel) {
        this.mToleranceLevel = toleranceLevel;
    }
}
