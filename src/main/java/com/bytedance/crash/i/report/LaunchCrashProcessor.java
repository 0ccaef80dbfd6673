/*
 * Builds a launch crash report with a nested payload. Whatever JSON the base CrashProcessor step
 * produced is moved into an object, and that object ends up as the only element of a "data" array
 * on the returned CrashData. Steps 0, 1, 2 and 5 fill the header as in the other processors, and
 * step 2 also records a launch device ID.
 */
package com.bytedance.crash.i.report;

import android.content.Context;

import com.bytedance.crash.CrashSdk;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.entity.CrashData;
import com.bytedance.crash.entity.CrashHeader;
import com.bytedance.crash.device.DeviceUtils;
import com.bytedance.crash.util.ReportUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class LaunchCrashProcessor extends CrashProcessor {

    LaunchCrashProcessor(Context context, ProcessorConfig processorConfig, ProcessorListener processorListener) {
        super(CrashType.LAUNCH, context, processorConfig, processorListener);
    }

    @Override
    public final CrashData process(int type, CrashData crashData) {
        CrashData data = super.process(type, crashData);
        JSONObject object;
        // With non-empty JSON, data is replaced by a fresh CrashData, so {"a":1} ends as
        // {"data":[{"a":1}]}. Otherwise the original data is kept and an empty object is wrapped.
        if (data.getJson().length() > 0) {
            object = data.getJson();

            data = new CrashData();
        } else {
            object = new JSONObject();
        }

        switch (type) {
            case 0: {
                CrashHeader header = CrashHeader.create(mContext);

                header.setCustomInfo(CrashSdk.config.getCustomInfo());

                data.setHeader(header);
                // Custom data goes into the nested object rather than the top level, unlike the
                // Java and native processors.
                ReportUtils.appendCustomData(object, header, mCustomData);

                break;
            }

            case 1: {
                CrashHeader header = data.getHeader();
                header.setDeviceId(CrashSdk.getRuntimeData().getDeviceId());
                header.setUserId(0L);

                break;
            }

            case 2: {
                CrashHeader.appendRuntimeInfo(data.getHeader());
                try {
                    // Any throw from the device ID lookup is swallowed, so the report is still
                    // built, just without the launch_did filter.
                    data.getHeader().filters.put("launch_did", DeviceUtils.getDeviceId(mContext));
                } catch (Throwable t) {
                    //Don't throw.
                }

                break;
            }

            case 5: {
                CrashHeader.appendStaticInfo(data.getHeader());
                break;
            }

            default:
                break;
        }

        data.put("data", new JSONArray().put(object));

        return data;
    }
}
