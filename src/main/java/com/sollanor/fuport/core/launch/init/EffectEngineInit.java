/*
 * Prepares the effect engine at startup. A setting chooses single or multiple engine instances,
 * then an IO task initializes the shared engine when in single mode. The same task copies engine
 * asset folders into app storage once per install, marks the engine enabled, and installs a
 * message handler. Error messages from the engine are reported as stats events, and every message
 * is debug-logged, from a pool thread.
 */
package com.sollanor.fuport.core.launch.init;

import android.content.Context;

import com.sollanor.fuport.AppBridge;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.thread.task.TaskRunner;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

public final class EffectEngineInit extends ModuleInit {
    @Override
    protected void onInit(Context context) {
        // Single-engine mode is on only when the setting is exactly 0. Its default of 1 selects
        // multiple engines.
        boolean singleEngine = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_code_multi_effect_engine", 1) == 0;
        SettingsStore.CameraPrefs.INSTANCE.getInt("sys_code_use_effect_engine_context", 0);
        AppBridge.singleInstance = singleEngine;
        Logger.info("EffectEngineHelper", "initEffectEngineHelper sIsSingle:" + AppBridge.singleInstance + ", sIsUseEngineContext:false");
        // Engine setup and asset copying run as an IO task. sEnabled becomes true only after
        // both finish.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (AppBridge.singleInstance) {
                    AppBridge.init(FuCore.getShareDir(), AppBridge.getSharedEngine());
                }
                // This flag makes the copy a one-time step: it is set to 1 only after all three
                // folders are copied. If the process dies mid-copy, the flag stays 0 and the copy
                // runs again next launch.
                int unzipFlag = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_is_unzip_engine_data_v2", 0);
                if (unzipFlag == 0) {
                    FileUtils.copyAssetDir("pires", FuCore.mContext.getFilesDir() + "/pires");
                    FileUtils.copyAssetDir("exposure", FuCore.getExposureDir());
                    FileUtils.copyAssetDir("blurzoom_android", FuCore.getBlurzoomDir());
                    SettingsStore.CameraPrefs.INSTANCE.setInt("sys_is_unzip_engine_data_v2", 1);
                }
                // sEnabled becomes true after the copy block whether or not copying was needed
                // this time. It is set before the message handler is installed.
                AppBridge.sEnabled = true;
                EffectEngineWrapper.setMessageHandler(new EffectEngineWrapper.MessageHandler() {
                    @Override
                    public boolean onMessage(final long msgId, final long errorCode, final long engineType, final String path) {
                        // The callback only posts work and returns false at once; reporting and
                        // logging happen on a pool thread.
                        ThreadPools.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the error message id produces a stats event; every message,
                                // error or not, gets the debug log below.
                                if (msgId == EffectEngineWrapper.EFFECT_ERROR_MSG) {
                                    Map<String, String> eventMap = new HashMap<>();
                                    eventMap.put("error_code", String.valueOf(errorCode));
                                    eventMap.put("engine_type", String.valueOf(engineType));
                                    eventMap.put("path", path);
                                    // The id field holds delayTime when primaryMode is true,
                                    // otherwise lastDelayTime. Concatenating with "" turns it into
                                    // text.
                                    eventMap.put("sticker_id", "" + (GlobalConfig.primaryMode ? GlobalConfig.delayTime : GlobalConfig.lastDelayTime));
                                    StatsReporter.reportEvent("effect_error_msg", eventMap);
                                }
                                Logger.debug("ModuleInit", "msg id is " + msgId + " error_code is " + errorCode + " engine_type is " + engineType +
                                        " path is " + path + " effect id is " + (GlobalConfig.primaryMode ? GlobalConfig.delayTime : GlobalConfig.lastDelayTime));
                            }
                        }, "report msg");
                        return false;
                    }
                });
                Logger.info("ModuleInit", "unzip engine data success");
            }
        }, "initEngine", TaskType.IO);
    }
}
