/*
 * Writes formatted log lines to a file through an AgileDelegate, configured by the nested Builder.
 * BaseLogger filters and splits each item, then calls appendMsg once per chunk. appendMsg rolls
 * over to a new file in the same directory when ShardingUtils says a shard is due, runs
 * Guarder.autoClean on the current path, writes the line, and reports its byte length back to
 * ShardingUtils for the next sharding check. flush and release run the base class first, then
 * forward to the delegate.
 */
package com.ss.android.agilelogger.logger;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ss.android.agilelogger.ALog;
import com.ss.android.agilelogger.AgileDelegate;
import com.ss.android.agilelogger.Guarder;
import com.ss.android.agilelogger.LogItem;
import com.ss.android.agilelogger.LogLevel;
import com.ss.android.agilelogger.constant.GlobalConfig;
import com.ss.android.agilelogger.interceptor.Interceptor;
import com.ss.android.agilelogger.utils.FileUtils;
import com.ss.android.agilelogger.utils.ShardingUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AgileLogger extends BaseLogger {

    private String mLogDir;
    private final int mCleanCycle;
    private AgileDelegate mDelegate;
    private final Context mContext;

    public AgileLogger(Builder builder) {
        mContext = builder.context;
        mCleanCycle = builder.cleanCycle;
        // Sharded files are created in this directory; a log path with no parent directory, such
        // as a bare "app.log", makes getParentFile return null and the constructor throws.
        mLogDir = new File(builder.logPath).getParentFile().getAbsolutePath();
        mDelegate = new AgileDelegate(builder.bufferPath, builder.bufferSize, builder.logPath, builder.compress, builder.encrypt);
        // The buffer size also caps characters per chunk in BaseLogger, so with the default 4096 a
        // 10000-character message is written as chunks of 4096, 4096 and 1808.
        setmMaxCharsPerLine(builder.bufferSize);
        setLevel(builder.level);
        // Builder interceptors run after the level interceptor that BaseLogger registers first.
        addInterceptors(builder.interceptorList);
    }

    @Override
    protected void appendMsg(LogItem item) {
        // The sharding check and cleanup run before the write, so a rollover takes effect for the
        // line being written now.
        if (ShardingUtils.need2LogSharding()) {
            changeLogPath(new File(mLogDir, FileUtils.getLogFileName(ALog.getContext())).getAbsolutePath());
        }
        Guarder.autoClean(mContext, mCleanCycle, mDelegate.getPresentLogPath());

        String log = getFormatMsg(item);
        mDelegate.write(log);
        // The counted length is the UTF-8 byte size of the whole formatted line, including the
        // prefix and the trailing newline, not just the message.
        ShardingUtils.calcLength(log.getBytes(Charset.forName("utf-8")).length);
    }

    private String getFormatMsg(LogItem item) {
        // Produces lines shaped like "[time][pid:tid*][level][tag][class, method, line]msg", where
        // the asterisk appears only for main-thread items.
        return String.format(Locale.ENGLISH, "[%s][%d:%d%s][%s][%s][%s, %s, %s]%s\n",
                mSimpleDateFormat.format(System.currentTimeMillis()),
                android.os.Process.myPid(),
                item.mThreadId, item.mMainThread ? "*" : "",
                LogLevel.getShortLevelName(item.mLevel),
                item.mTag,
                item.className,
                item.methodName,
                item.lineNum,
                item.mMsg
        );
    }

    public void changeLogPath(String path) {
        mDelegate.changeLogPath(path);
    }

    @Override
    public void flush() {
        super.flush();
        mDelegate.asyncFlush();
    }

    @Override
    public void release() {
        super.release();
        mDelegate.release();
    }

    /**
     * Defaults are a 4 KB buffer, VERBOSE level and a clean cycle of 3; only the log path is
     * required, checked in create.
     */
    public static class Builder {
        private int bufferSize = GlobalConfig.ORIGIN_BUFFER_SIZE;
        private Context context;
        private String bufferPath;
        private String logPath;
        private List<Interceptor> interceptorList;
        private int level = Log.VERBOSE;
        private int cleanCycle = 3;
        private boolean compress;
        private boolean encrypt;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder bufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder bufferFilePath(String bufferPath) {
            this.bufferPath = bufferPath;
            return this;
        }

        public Builder logFilePath(String logPath) {
            this.logPath = logPath;
            return this;
        }

        public Builder level(int level) {
            this.level = level;
            return this;
        }

        /**
         * Creates the list lazily, so interceptorList stays null when no interceptor is added,
         * which addInterceptors in BaseLogger treats as empty.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptorList == null) {
                interceptorList = new LinkedList<>();
            }
            interceptorList.add(interceptor);
            return this;
        }

        public Builder compress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder cleanCylce(int cleanCycle) {
            this.cleanCycle = cleanCycle;
            return this;
        }

        /**
         * Uses the external "alog" files directory when storage is mounted and that directory is
         * available, otherwise "alog" under internal files, and returns the path of a ".alog" file
         * inside it.
         */
        private String getDefaultBufferPath(Context context) {
            File dir;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED) && context.getExternalFilesDir("alog") != null) {
                dir = context.getExternalFilesDir("alog");
            } else {
                dir = new File(context.getFilesDir(), "alog");
            }
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            return new File(dir, ".alog").getAbsolutePath();
        }

        /**
         * Throws IllegalArgumentException when logPath is unset; fills in the default buffer path
         * only when none was given.
         */
        public AgileLogger create() {
            if (logPath == null) {
                throw new IllegalArgumentException("log path cannot be null!");
            }
            if (bufferPath == null) {
                bufferPath = getDefaultBufferPath(context);
            }
            return new AgileLogger(this);
        }
    }
}
