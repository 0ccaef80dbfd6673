/*
 * Routes each upgrade-module callback to a single sink: text to Logger, unexpected throwables to
 * StackMonitor, and events to the StatsReporter singleton.
 */
package com.sollanor.fuport.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.upgrade.UpgradeConfig;
import com.bytedance.article.common.monitor.stack.StackMonitor;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Map;

/**
 * Sends upgrade logging to Logger and upgrade events to StatsReporter.
 */
final class UpgradeLoggerImpl implements UpgradeConfig.UpgradeLogger {
	@Override
	public final void debug(String tag, String text) {
		// Debug text is written at info level, not debug level.
		Logger.i(tag, text);
	}

	@Override
	public final void error(String tag, String msg, @Nullable Throwable throwable) {
		// A null throwable uses the two-argument Logger.e overload, so no stack trace is attached.
		if (throwable == null) {
			Logger.e(tag, msg);
		} else {
			Logger.e(tag, msg, throwable);
		}
	}

    @Override
    public void reportThrowable(@NonNull Throwable throwable) {
	    StackMonitor.ensureNotReachHere(throwable);
    }

    @Override
    public void trackEvent(String s, Map<String, String> map) {
	    StatsReporter.getInstance().reportEvent(s, map);
    }

    @Override
    public void reportMessage(String s) {
	    // A plain message is reported as an event name with a null parameter map.
	    StatsReporter.getInstance().reportEvent(s, (Map<String, String>) null);
    }
}
