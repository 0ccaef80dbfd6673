/*
 * Forwards analytics events to the reporter held by ReportFacade, after ParamFiller adds shared
 * fields to the map or JSON object. Each static report method fills params first and sends only
 * when the facade says it is initialised, so events raised before init still pass through the
 * filler but are dropped. onResume and onPause forward lifecycle calls under the same check.
 * reportStatus is the one instance method, so it is reached through the lazily created singleton,
 * and it sends a single-key JSON object.
 */
package com.sollanor.fuport.datareport.manager;

import android.content.Context;

import com.lm.components.report.ReportFacade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {

    private static volatile StatsReporter instance = null;


    private StatsReporter() {
        //no instance
    }

    public static StatsReporter getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that read it outside the lock.
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * event with params
     */
    public static void reportEvent(String event, Map<String,String> params) {
        ParamFiller.INSTANCE.fillMap(event, params);
        if (ReportFacade.INSTANCE.isInit()) {
            ReportFacade.INSTANCE.getReporter().reportParams(event, params);
        }
    }

    public static void reportEventCompat(String event, Map<String, String> params) {
        reportEvent(event,params);
    }

    /**
     * only event report,not param
     */
    public static void reportEventOnly(String event) {
        // params is null here, and that null goes to ParamFiller and to the reporter unchanged.
        reportEvent(event, (Map<String,String>) null);
    }

    public static void reportEventWithParams(String event, HashMap<String,Object> params) {
        ParamFiller.INSTANCE.fillMap(event, params);
        if (ReportFacade.INSTANCE.isInit()) {
            ReportFacade.INSTANCE.getReporter().reportParams(event, params);
        }
    }

    public static void reportEventJson(String event, JSONObject params) {
        ParamFiller.INSTANCE.fillJson(event, params);
        if (ReportFacade.INSTANCE.isInit()) {
            ReportFacade.INSTANCE.getReporter().reportJson(event, params);
        }
    }

    public static void onResume(Context context) {
        if (ReportFacade.INSTANCE.isInit()) {
            ReportFacade.INSTANCE.getReporter().onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (ReportFacade.INSTANCE.isInit()) {
            ReportFacade.INSTANCE.getReporter().onPause(context);
        }
    }

    /**
     * reports "status" as "on" or "off"
     */
    public final void reportStatus(String event,boolean on) {
        // For example, reportStatus("x", true) reports {"status":"on"} under event x.
        putAndReport(event,"status",on?"on":"off");
    }

    /**
     * wraps a single key-value pair into a json object and reports it
     */
    private static <T> void putAndReport(String event, String key, T value) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A failed put is swallowed, so nothing is reported for that event.
            jsonObject.put(key,value);
            reportEventJson(event,  jsonObject);
        }catch (JSONException e){
            //nothing
        }
    }
}
