/*
 * Lazily created singleton that, on first creation, clears the app's dbFiles data directory on a
 * background thread and prepares a heap dump path under external storage. getInstance throws until
 * sIsInit is set, and the constructor reads sContext, so both must be assigned first, as
 * CloudMessageModule.init does.
 */
package com.monitor.cloudmessage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.monitor.cloudmessage.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class CloudMessageManager {
    private static volatile String sReserved1 = "";

    private static volatile String sReserved2 = "";

    private static volatile String sReserved3 = "";

    private static volatile String dumpFilePath = "";

    private static volatile String[] sReservedPaths = null;

    private static volatile CloudMessageManager instance = null;

    private volatile HashMap<String, String> mCache = new HashMap<>();

    private static volatile boolean sReady = false;

    private final ExecutorService mExecutorService;

    static volatile boolean sIsInit = false;

    static volatile Context sContext = null;

    private CloudMessageManager() {
        // Uses AsyncTask's shared pool; the cast relies on that pool being an ExecutorService at
        // runtime.
        mExecutorService = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure here, including a null sContext, is swallowed, so the directory
                    // may remain.
                    FileUtils.deleteDirectory(sContext.getApplicationInfo().dataDir + File.separator + "dbFiles");
                } catch (Throwable t) {
                }
            }
        });
        try {
            StringBuilder sb = new StringBuilder();
            File outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/monitor");
            if (!outFile.exists()) {
                outFile.mkdir();
            }
            // Resolves to the monitor/dump.hprof path under external storage; it is set even if
            // mkdir failed, and stays empty only when an exception is thrown.
            dumpFilePath = sb.append(outFile.getAbsolutePath()).append("/dump.hprof").toString();
        } catch (Exception e) {
        }
    }

    public static CloudMessageManager getInstance() {
        if (instance == null) {
            // Double-checked locking; because instance is volatile, the unsynchronized first read
            // sees a fully built object.
            synchronized (CloudMessageManager.class) {
                if (instance == null) {
                    if (!sIsInit) {
                        throw new RuntimeException("call CloudMessageManager.init() first");
                    }
                    instance = new CloudMessageManager();
                }
            }
        }
        return instance;
    }
}
