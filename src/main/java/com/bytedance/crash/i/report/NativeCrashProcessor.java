/*
 * Builds a native crash report on top of the base CrashProcessor step. Steps 0, 1 and 2 create the
 * header, set the device ID and user ID, and record runtime and FD info; there is no step 5 for
 * static info. Logcat comes from the native crash's own record when available, and two base-class
 * hooks are answered with false.
 */
package com.bytedance.crash.i.report;

import android.content.Context;

import com.bytedance.crash.CrashSdk;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.entity.CrashData;
import com.bytedance.crash.entity.CrashHeader;
import com.bytedance.crash.runtime.LogcatCollector;
import com.bytedance.crash.util.FdUtils;
import com.bytedance.crash.util.ReportUtils;

import org.json.JSONArray;

final class NativeCrashProcessor extends CrashProcessor {
    NativeCrashProcessor(Context context, ProcessorConfig processorConfig, ProcessorListener processorListener) {
        super(CrashType.NATIVE, context, processorConfig, processorListener);
    }

    @Override
    protected final void appendLogcat(CrashData crashData) {
        // 优先使用native崩溃对应的logcat，取不到时使用默认逻辑
        JSONArray logcat = LogcatCollector.collectLogcat(crashData.crashInfo);
        // A null or empty array counts as unavailable and falls back to the base-class logcat
        // collection.
        if (logcat != null && logcat.length() > 0) {
            crashData.put("logcat", logcat);
        } else {
            super.appendLogcat(crashData);
        }
    }

    @Override
    public final CrashData process(int type, CrashData crashData) {
        CrashData data = super.process(type, crashData);

        switch (type) {
            case 0: {
                CrashHeader header = CrashHeader.create(mContext);

                header.setCustomInfo(CrashSdk.config.getCustomInfo());

                data.setHeader(header);
                ReportUtils.appendCustomData(data, header, mCustomData);

                break;
            }

            case 2: {
                // 记录惨案现场的FD信息
                CrashHeader.appendRuntimeInfo(data.getHeader());
                data.addFilter("fd:" + FdUtils.getFdCount(), FdUtils.getFdList());
                FdUtils.reset();
                break;
            }

            case 1: {
                CrashHeader header = data.getHeader();
                header.setDeviceId(CrashSdk.getRuntimeData().getDeviceId());
                header.setUserId(0L);

                break;
            }

            default:
                break;
        }

        return data;
    }

    @Override
    protected final boolean needsFdInfo() {
        // Answers false to the base class's FD query, even though step 2 here adds FD filters
        // itself.
        return false;
    }

    @Override
    protected final boolean needsHeader() {
        // Answers false to the base class's header query, while step 0 here creates and sets the
        // header itself.
        return false;
    }
}
