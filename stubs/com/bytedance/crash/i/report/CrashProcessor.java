// Stand-in for the crash SDK's report processor base: the crash type, context and custom data
// that the steps of process(step, data) use; subclasses fill the report step by step.
package com.bytedance.crash.i.report;

import android.content.Context;

import com.bytedance.crash.CrashSdk;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.entity.CrashData;

import java.util.Map;

public abstract class CrashProcessor {
    protected final CrashType mType;
    protected final Context mContext;
    protected final ProcessorConfig mConfig;
    protected final ProcessorListener mListener;
    protected final Map<String, String> mCustomData;

    protected CrashProcessor(CrashType type, Context context, ProcessorConfig config, ProcessorListener listener) {
        mType = type;
        mContext = context;
        mConfig = config;
        mListener = listener;
        mCustomData = CrashSdk.config.getCustomInfo();
    }

    public CrashData process(int step, CrashData data) {
        CrashData result = data != null ? data : new CrashData();
        if (step == 0) {
            appendLogcat(result);
        }
        return result;
    }

    protected void appendCommonInfo(CrashData data) {
        data.put("crash_type", mType.name());
        data.put("crash_time", System.currentTimeMillis());
    }

    protected void appendLogcat(CrashData data) {
    }

    protected boolean needsFdInfo() {
        return true;
    }

    protected boolean needsHeader() {
        return true;
    }
}
