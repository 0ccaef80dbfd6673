// Stand-in for the ALog SDK facade (com.ss.android.agilelogger.ALog), not served by any registry.
// Queues LogItems to the tree's AlogThread (file logging through AgileLogger) after init, and in
// debug mode also prints each line to android.util.Log through the tree's AndroidPrinter.
package com.ss.android.agilelogger;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.ss.android.agilelogger.constant.GlobalConfig;
import com.ss.android.agilelogger.printer.AndroidPrinter;
import com.ss.android.agilelogger.utils.FileUtils;
import com.ss.android.agilelogger.utils.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ALog {
    private static Context sContext;
    private static volatile AlogThread sThread;
    private static volatile boolean sDebug;
    private static volatile String sPackageClassName = "";
    private static final AndroidPrinter sAndroidPrinter = new AndroidPrinter();

    private ALog() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /** Frames of classes whose name starts with this prefix are skipped when the caller is looked up. */
    public static void setsPackageClassName(String packageClassName) {
        sPackageClassName = packageClassName == null ? "" : packageClassName;
    }

    public static synchronized void init(ALogConfig config) {
        if (sThread != null || config == null) {
            return;
        }
        GlobalConfig.DEFAULT_SHARDING_SIZE = config.getPerSize();
        GlobalConfig.MAX_DIR_SIZE = config.getMaxDirSize();
        AlogThread thread = new AlogThread("alog", config);
        sThread = thread;
        thread.start();
    }

    public static synchronized void release() {
        AlogThread thread = sThread;
        sThread = null;
        if (thread != null) {
            thread.quit();
        }
    }

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void flush() {
        enqueue(operation(2));
    }

    public static void forceLogSharding() {
        enqueue(operation(4));
    }

    /** Log files of the configured directory whose span touches [startTime, endTime], in seconds. */
    public static List<String> getALogFiles(long startTime, long endTime) {
        List<String> result = new ArrayList<>();
        AlogThread thread = sThread;
        if (thread == null || startTime > endTime) {
            return result;
        }
        File[] files = new File(thread.getAlogConfig().getLogDirPath()).listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            long created = FileUtils.getCreateTime(file.getName());
            if (created >= 0 && created / 1000 <= endTime && file.lastModified() / 1000 >= startTime) {
                result.add(file.getAbsolutePath());
            }
        }
        return result;
    }

    private static LogItem operation(int type) {
        LogItem item = new LogItem();
        item.oprationType = type;
        return item;
    }

    private static void write(int level, String tag, String msg) {
        if (!sDebug && sThread == null) {
            return;
        }
        LogItem item = operation(1);
        item.mLevel = level;
        item.mTag = tag;
        item.mFormatType = FormatUtils.TYPE.MSG;
        item.mObj = msg;
        Thread current = Thread.currentThread();
        item.mThreadId = current.getId();
        item.mMainThread = Looper.myLooper() == Looper.getMainLooper();
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String cls = element.getClassName();
            if (!cls.equals(ALog.class.getName())
                    && (sPackageClassName.isEmpty() || !cls.startsWith(sPackageClassName))) {
                item.className = cls;
                item.methodName = element.getMethodName();
                item.lineNum = element.getLineNumber();
                break;
            }
        }
        if (sDebug) {
            sAndroidPrinter.println(item);
        }
        enqueue(item);
    }

    private static void enqueue(LogItem item) {
        AlogThread thread = sThread;
        if (thread != null) {
            thread.getCacheLogQueue().add(item);
            thread.notifyRun();
        }
    }
}
