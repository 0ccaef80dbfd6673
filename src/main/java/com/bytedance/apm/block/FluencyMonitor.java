/*
 * Singleton that turns the block_monitor_mode setting into a collector configuration and pushes
 * that configuration to the collectors. Construction registers the instance as a config listener,
 * so onRefresh runs when settings arrive. Each refresh maps the mode to a full-mode flag, a sample
 * interval and a block threshold, applies the result, then stores it in
 * CollectorManager.currentConfig, which the next refresh compares against.
 */
package com.bytedance.apm.block;

import androidx.annotation.IntDef;

import com.bytedance.apm.util.JsonUtils;
import com.bytedance.monitor.collector.BaseCollector;
import com.bytedance.monitor.collector.CollectorConfig;
import com.bytedance.monitor.collector.CollectorManager;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.services.slardar.config.IConfigListener;
import com.bytedance.services.slardar.config.IConfigManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class FluencyMonitor implements IConfigListener {
  @IntDef({ 0, 11, 101, 1001 })
  @Retention(RetentionPolicy.SOURCE)
  public @interface RunMode {
  }

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully constructed instance.
   */
  private volatile static FluencyMonitor instance;
  // 默认采样间隔200ms, 阈值 1000ms
  @RunMode private int mMode = 0;

  private FluencyMonitor() {
    IConfigManager configManager = ServiceManager.getService(IConfigManager.class);
    configManager.registerConfigListener(this);
  }

  public static FluencyMonitor getInstance() {
    if (instance == null) {
      synchronized (FluencyMonitor.class) {
        if (instance == null) {
          instance = new FluencyMonitor();
        }
      }
    }
    return instance;
  }

  @Override public void onReady() {

  }

  @Override public void onRefresh(JSONObject localSetting, boolean isUserRefresh) {
    mMode =
        JsonUtils.getNestedInt(localSetting, "performance_modules", "smooth",
                "block_monitor_mode");
    // Any value other than 11, 101 or 1001 is normalized to mode 0.
    switch (mMode) {
      case 11:
        mMode = 11;
        break;
      case 101:
        mMode = 101;
        break;
      case 1001:
        mMode = 1001;
        break;
      case 0:
      default:
        mMode = 0;
        break;
    }
   // 根据不同模式分配不同的配置
    CollectorManager collector = CollectorManager.getInstance();
    CollectorConfig.Builder baseBuilder = new CollectorConfig.Builder();

    // Modes 11 and 101 produce identical settings of 400 and 500. Mode 1001 sets only full mode,
    // so interval and threshold keep the builder's own values.
    switch (mMode) {
      case 11:{
        baseBuilder.enableFullMode = false;
        baseBuilder.sampleInterval = 400;
        baseBuilder.blockThreshold = 500;
        }
        break;

      case 101:{
        baseBuilder.enableFullMode = false;
        baseBuilder.sampleInterval = 400;
        baseBuilder.blockThreshold = 500;
      }
        break;
      case 1001:{
        baseBuilder.enableFullMode = true;
      }
      break;
      case 0:
      default:{
        baseBuilder.enableFullMode = false;
        baseBuilder.sampleInterval = 200;
        baseBuilder.blockThreshold = 1000;
      }
       break;
    }

    CollectorConfig config = new CollectorConfig(baseBuilder);

    // 将新配置下发给各采集器
    for (BaseCollector module : collector.collectors) {
      // On the first refresh every collector receives the config. Afterwards only proc_monitor is
      // updated, and only when a compared field changed. For example, switching from mode 0 to
      // mode 11 goes from 200/1000 to 400/500 and applies; switching from 11 to 101 does not.
      if (collector.currentConfig != null) {
        // 如果本次新设置的配置与上次配置不同
        if (module.moduleName.equals("proc_monitor") && !checkIsEqual(config,
            collector.currentConfig)) {
          module.applyConfig(config);
        }
      }else{
        module.applyConfig(config);
      }
    }
    collector.currentConfig = config;
  }

  /**
   * True only when full mode, interval and threshold all match; any other config fields are
   * ignored.
   */
  private boolean checkIsEqual(CollectorConfig new1, CollectorConfig old) {
    boolean targetFlow = false;
    if (new1.enableFullMode == old.enableFullMode && new1.sampleInterval == old.sampleInterval
        && new1.blockThreshold == old.blockThreshold) {
      targetFlow = true;
    }
    return targetFlow;
  }
}
