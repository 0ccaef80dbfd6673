/*
 * Uploads code-coverage data in the background when the app's channel is "debug" and a coverage
 * class can be loaded at runtime. The result of that check is cached in the static
 * coverageEnabled, so later calls skip it. When enabled, each call posts a task that loads the
 * class by reflection, creates an instance and calls its upload method. The arguments are the
 * internal app directory, fixed identifiers and the first seven characters of a fixed string.
 */
package com.sollanor.fuport.common.coverage;

import android.content.Context;

import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.utlis.ChannelUtils;
import com.lm.components.threadpool.ThreadPools;

import java.lang.reflect.Method;

public final class CodeCoverageUploader {
    private static Boolean coverageEnabled;

    public static void uploadCoverage(Context context) {
        ChannelUtils.init(context);
        boolean coverageChannel = ChannelUtils.CHANNEL.equalsIgnoreCase("debug");
        if (coverageEnabled == null) {
            if (coverageChannel) {
                try {
                    Class.forName("com.bytedance.test.codecoverage.codeCoverage");
                    coverageEnabled = true;
                } catch (Throwable t) {
                    coverageEnabled = false;
                }
            } else {
                coverageEnabled = false;
            }
        }

        if (!coverageEnabled) {
            return;
        }

        ThreadPools.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    String commit = "a8b8f52ab0cf868eb4f4fecbb12bc22a57248820".substring(0, 7);
                    Class<?> clazz = Class.forName("com.bytedance.test.codecoverage.codeCoverage");
                    Object instance = clazz.newInstance();
                    Method method = clazz.getMethod("covDataUpload", String.class, String.class, String.class, String.class, String.class);
                    method.invoke(instance, FileStorage.getAppInternalDir(), "ttfaceu", "5544", "release-overseas/release-5.5.4", commit);
                } catch (Throwable e) {
                }
            }
        }, "upload_coverage_data");
    }
}
