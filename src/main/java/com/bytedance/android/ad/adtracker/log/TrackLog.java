/*
 * Prefixes a log message with the caller's source file and line when the SDK setting has debug on;
 * otherwise returns the message unchanged.
 */
package com.bytedance.android.ad.adtracker.log;

import com.bytedance.android.ad.adtracker.AdTrackerSdk;
import com.bytedance.android.ad.adtracker.setting.AdTrackerSetting;

public final class TrackLog {

    public static String decorateWithCaller(String value) {
        // Before a successful init setting is null, so messages come back undecorated.
        AdTrackerSetting adTrackerSetting = AdTrackerSdk.obtainInstance().setting;
        if (adTrackerSetting != null && adTrackerSetting.isDebug) {
            StackTraceElement[] array = Thread.currentThread().getStackTrace();
            try {
                // 跳过Thread与TrackLog自身的栈帧，取第一个外部调用方
                for (int i = 1; i < array.length; i++) {
                    StackTraceElement stackTraceElement = array[i];
                    if (!stackTraceElement.getClassName().equals(Thread.class.getCanonicalName()) && !stackTraceElement.getClassName().equals(TrackLog.class.getCanonicalName())) {
                        return "(" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")" + value;
                    }
                }
            } catch (Exception ignore) {
            }
            // Reached when no outside frame is found or reading the stack throws; the message is
            // then returned as is.
            return value;
        }
        return value;
    }
}
