/*
 * Static facade that adds the prefix "Upgrade-" to tags and forwards to a replaceable
 * UpgradeConfig.UpgradeLogger, which starts as a logger that discards everything.
 */
package com.sollanor.fuport.upgrade;

import androidx.annotation.NonNull;

import java.util.Map;

public final class UpgradeLog {
    /**
     * Public and mutable so the host can install its own logger; each call reads the current value
     * when it runs.
     */
    public static UpgradeConfig.UpgradeLogger logger = new NoOpLogger();
    public static void debug(String tag, String msg){
        logger.debug("Upgrade-"+tag, msg);
    }

    /**
     * Info messages go to the logger's debug method.
     */
    public static void info(String tag, String msg){
        logger.debug("Upgrade-"+tag, msg);
    }

    public static void error(String tag, String msg, Throwable t){
        logger.error("Upgrade-"+tag, msg, t);
    }

    static void trackEvent(String event, Map<String, String> paramsMap){
        logger.trackEvent(event, paramsMap);
    }

    static void reportMessage(String message){
        logger.reportMessage(message);
    }

    /**
     * Default logger; each method discards its input.
     */
    static final class NoOpLogger implements UpgradeConfig.UpgradeLogger{

        @Override
        public void trackEvent(String event, Map<String, String> paramsMap) {
            new StringBuilder().append(event).append(":").append(paramsMap.toString());
        }

        @Override
        public void debug(String tag, String msg) {

        }

        @Override
        public void error(String tag, String msg, Throwable t) {

        }

        @Override
        public void reportMessage(String message) {

        }

        @Override
        public void reportThrowable(@NonNull Throwable t) {

        }
    }
}
