// Stand-in for the ALog SDK's ALogPrinter: hands each item whose tag is not blacklisted to every
// logger it was built with.
package com.ss.android.agilelogger.printer;

import com.ss.android.agilelogger.LogItem;
import com.ss.android.agilelogger.logger.ILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ALogPrinter implements Printer {
    private final List<ILogger> mLoggers;
    private volatile Set<String> mBlackTagSet;

    private ALogPrinter(List<ILogger> loggers) {
        mLoggers = loggers;
    }

    public List<ILogger> getLoggerList() {
        return mLoggers;
    }

    public void setBlackTagSet(Set<String> blackTagSet) {
        mBlackTagSet = blackTagSet;
    }

    public Set<String> getBlackTagSet() {
        return mBlackTagSet;
    }

    @Override
    public void println(LogItem item) {
        Set<String> black = mBlackTagSet;
        if (black != null && item.mTag != null && black.contains(item.mTag)) {
            return;
        }
        for (ILogger logger : mLoggers) {
            logger.append(item);
        }
    }

    @Override
    public void flush() {
        for (ILogger logger : mLoggers) {
            logger.flush();
        }
    }

    @Override
    public void release() {
        for (ILogger logger : mLoggers) {
            logger.release();
        }
    }

    public static class Builder {
        private final List<ILogger> mLoggers = new ArrayList<>();

        public Builder addLogger(ILogger logger) {
            mLoggers.add(logger);
            return this;
        }

        public ALogPrinter build() {
            return new ALogPrinter(mLoggers);
        }
    }
}
