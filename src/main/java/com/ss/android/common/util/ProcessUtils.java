/*
 * Works out which of the app's processes the code runs in, and says whether that is the main
 * process or the one ending in MESSAGE_PROCESS_SUFFIX. Both checks go through
 * getCurrentProcessName, which keeps the name in a static field after a successful lookup. The
 * lookup first asks ActivityManager for the running process with this pid. If that finds nothing
 * or throws, it reads the kernel's command line for the pid.
 */
package com.ss.android.common.util;

import android.app.ActivityManager;
import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ProcessUtils {
    public static final String MESSAGE_PROCESS_SUFFIX=":push";
    /**
     * A null or empty value makes the next getCurrentProcessName call repeat the whole lookup, so
     * a failed fallback is retried instead of remembered.
     */
    private static String sCurrentProcessName;

    public static boolean isMessageProcess(Context context) {
        String processName = getCurrentProcessName(context);
        return processName != null && processName.endsWith(MESSAGE_PROCESS_SUFFIX);
    }

    public static boolean isMainProcess(Context context) {
        String processName = getCurrentProcessName(context);
        // A colon marks a secondary process such as pkg:push, so such a name is never the main
        // one; the main process must equal the package name exactly.
        if(processName != null && processName.contains(":")) {
            return false;
        }
        return processName != null && processName.equals(context.getPackageName());
    }

    public static String getCurrentProcessName(Context context) {
        String processName= sCurrentProcessName;
        if(!StringUtils.isEmpty(processName)){
            return processName;
        }

        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    if (Logger.debug()) {
                        Logger.d("Process", "processName = " + appProcess.processName);
                    }
                    sCurrentProcessName = appProcess.processName;
                    return appProcess.processName;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        sCurrentProcessName=getCurProcessNameFromProc();
        return sCurrentProcessName;
    }

    private static String getCurProcessNameFromProc() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            StringBuilder nameBuffer = new StringBuilder();
            int c;
            // The command line holds NUL-separated arguments, and read returns -1 at end of
            // stream; stopping at the first value of 0 or below keeps only the process name.
            while ((c = reader.read()) > 0) {
                nameBuffer.append((char) c);
            }
            if (Logger.debug()) {
                Logger.d("Process", "get processName = " + nameBuffer.toString());
            }
            return nameBuffer.toString();
        } catch (Throwable e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
