/*
 * Sets up the permission framework and connects its events to the app. A listener opens a guide
 * screen when the framework asks for one, and it reports each system permission prompt and each
 * answer as both a stats event and an APM event. The listener is built first and assigned only
 * after PermissionManager.init has run with the application. Both reporting callbacks post their
 * work to the shared thread pool, so the calling thread does no reporting itself.
 */
package com.sollanor.fuport.core.launch.init;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.libpermission_tips.PermissionGuideActivity;
import com.sollanor.fuport.performance.metrics.MapMetrics;
import com.bytedance.apm.b_2;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionEventListener;
import com.lm.components.permission.PermissionManager;
import com.lm.components.permission.PermissionRequestInfo;
import com.lm.components.threadpool.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 权限申请框架初始化
 */
public final class PermissionModuleInit extends ModuleInit {

    @Override
    protected final void onInit(Context context) {
        PermissionEventListener listener = new PermissionEventListener() {
            @Override
            public void showPermissionGuide(ArrayList<String> permissions, PermissionRequestInfo info) {
                // The intent is built on the app-wide context rather than an activity. Android
                // requires FLAG_ACTIVITY_NEW_TASK, added below, to start an activity from a
                // non-activity context.
                Intent intent = new Intent(FuCore.mContext, PermissionGuideActivity.class);
                intent.putStringArrayListExtra("permission_guide_permissions", permissions);
                intent.putExtra("permission_enter_from", info.scene);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // The guide launches only once the core state reports itself initialized. Any
                    // exception from startActivity is swallowed, so a failed guide does not break
                    // the permission flow.
                    if (FuCore.isInitialized() && FuCore.mContext != null) {
                        FuCore.mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    //ignore exception
                }
            }

            @Override
            public void onRequestShow(String permission, String enterFrom) {
                ThreadPools.post(new Runnable() {
                    @Override
                    public void run() {
                        // The capacity of 1 is only an initial size; the map grows to hold both
                        // entries.
                        HashMap<String, Object> params = new HashMap<>(1);
                        params.put("permission", PermissionChecker.getReportName(permission));
                        params.put("enter_from", enterFrom);
                        StatsReporter.reportEventWithParams("show_sys_access_permission_popup", params);
                        // 上报给APM监控
                        b_2.monitorDuration("show_permission", new MapMetrics().putAll(params).toJson(), null);
                    }
                }, "reportOnPermissionShow");
            }

            @Override
            public void onRequestResult(String permission, String enterFrom, boolean success, boolean noLongerShow) {
                ThreadPools.post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("permission", PermissionChecker.getReportName(permission));
                        params.put("enter_from", enterFrom);
                        // The click value follows the outcome: granted gives allow, denied gives
                        // refuse, and denied with noLongerShow set replaces it with
                        // no_longer_remind.
                        if (!success) {
                            params.put("click", "refuse");
                            if (noLongerShow) {
                                // 不再提醒弹框
                                params.put("click", "no_longer_remind");
                            }
                        } else {
                            params.put("click", "allow");
                        }
                        StatsReporter.reportEventWithParams("click_sys_access_permission_popup", params);
                        // 上报给APM监控
                        b_2.monitorDuration("click_permission", new MapMetrics().putAll(params).toJson(), null);
                    }
                }, "reportOnPermissionResult");
            }
        };
        // With no context, the framework is initialized from the application it already holds and
        // no listener is assigned, so this module then opens no guide and sends no reports.
        if (null == context) {
            PermissionManager.init(PermissionManager.getApplication());
        } else {
            PermissionManager.init((Application) context.getApplicationContext());
            PermissionManager.listener = listener;
        }

    }
}
