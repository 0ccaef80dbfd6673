/*
 * Host-supplied settings for the upgrade module: the application, identifiers, version data, and
 * optional logger and task executor hooks. Subclasses must supply the device and install ids.
 */
package com.sollanor.fuport.upgrade;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Settings supplied by the host app. buildVersionCode is compared with server version codes, and
 * versionName is sent with its dots removed.
 */
public abstract class UpgradeConfig {
    /**
     * UpgradeFileManager's constructor reads this to pick its files directory, so it must be set
     * before that manager is built.
     */
    public Application application;

    public String appId;
    public String appName;
    public String channel;

    public int buildVersionCode;
    public String versionName;
    public String platform = "android";

    public UpgradeLogger logger;
    public TaskExecutor taskExecutor;

    /**
     * An empty device id blocks every upgrade request.
     */
    protected abstract String getDeviceId();

    protected abstract String getInstallId();

    /**
     * Hooks for debug and error logs, crash and message reporting, and named events with string
     * parameters.
     */
    public interface UpgradeLogger{
        void debug(String tag, String msg);

        void error(String tag, String msg, @Nullable Throwable t);

        void reportThrowable(@NonNull Throwable t);

        void reportMessage(String message);

        void trackEvent(String event, Map<String, String> paramsMap);
    }

    /**
     * When set, background upgrade tasks run here instead of on TaskRunner.
     */
    public interface TaskExecutor{
        void post(Runnable runnable);
    }
}
