/*
 * Fills a Java crash report in steps chosen by the type argument. Each call first runs the base
 * CrashProcessor step, then adds its own data to the returned CrashData. Step 0 creates the header
 * and custom data. Steps 1, 2 and 5 read data.getHeader(), so they expect a header already on that
 * object, as step 0 sets.
 */
package com.bytedance.crash.i.report;

import android.content.Context;

import com.bytedance.crash.CrashSdk;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.entity.CrashData;
import com.bytedance.crash.entity.CrashHeader;
import com.bytedance.crash.util.FdUtils;
import com.bytedance.crash.util.ReportUtils;

final class JavaCrashProcessor extends CrashProcessor {
    JavaCrashProcessor(Context context, ProcessorConfig processorConfig, ProcessorListener processorListener) {
        super(CrashType.JAVA, context, processorConfig, processorListener);
    }

    @Override
    public final CrashData process(int type, CrashData crashData) {
        CrashData data = super.process(type, crashData);

        switch (type) {
            case 0: {
                data.put("app_count", 1);
                data.put("magic_tag", "ss_app_log");

                appendCommonInfo(data);
                CrashHeader header = CrashHeader.create(mContext);
                header.setCustomInfo(CrashSdk.config.getCustomInfo());

                data.setHeader(header);
                ReportUtils.appendCustomData(data, header, mCustomData);

                break;
            }

            case 1: {
                CrashHeader header = data.getHeader();
                // The device ID comes from runtime data, which DeviceIdTask fills once a nonempty,
                // non-"0" ID appears. The user ID is written as 0 here.
                header.setDeviceId(CrashSdk.getRuntimeData().getDeviceId());
                header.setUserId(0L);

                break;
            }

            case 2: {
                // 记录惨案现场的FD信息
                CrashHeader.appendRuntimeInfo(data.getHeader());
                // The filter key embeds the count, so 128 open descriptors give key "fd:128" with
                // the list as its value. Both are read before the reset below.
                data.addFilter("fd:" + FdUtils.getFdCount(), FdUtils.getFdList());
                FdUtils.reset();
                break;
            }

            case 5: {
                CrashHeader.appendStaticInfo(data.getHeader());
                break;
            }

            default:
                break;
        }

        return data;
    }
}
