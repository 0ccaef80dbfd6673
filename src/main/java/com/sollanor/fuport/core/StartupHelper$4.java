package com.sollanor.fuport.core;

import android.os.MessageQueue;
import android.text.TextUtils;

import com.lm.components.report.ReportFacade;

/**
 * Either branch returns false, so the handler runs on one idle pass only.
 */
public final class StartupHelper$4 implements MessageQueue.IdleHandler {
    final StartupHelper helper;

    public StartupHelper$4(StartupHelper helper) {
        this.helper = helper;
    }

    @Override
    public final boolean queueIdle() {
        if (!TextUtils.isEmpty(ReportFacade.INSTANCE.getDeviceInfo().getServerDeviceId())) {
            return false;
        }
        return false;
    }
}
