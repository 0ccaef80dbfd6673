/*
 * Filters each log item through an interceptor chain, splits long messages into chunks of at most
 * mMaxCharsPerLine characters, and passes each chunk to the subclass's appendMsg. The constructor
 * registers a LogLevelInterceptor first, so setLevel changes filtering for every logger.
 * Timestamps use a formatter fixed to the Asia/Shanghai zone rather than the device zone.
 */
package com.ss.android.agilelogger.logger;

import com.ss.android.agilelogger.LogItem;
import com.ss.android.agilelogger.interceptor.Interceptor;
import com.ss.android.agilelogger.interceptor.LogLevelInterceptor;
import com.ss.android.agilelogger.utils.Lists;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseLogger implements ILogger {

    protected List<Interceptor> mInterceptorList;

    protected int mMaxCharsPerLine;
    protected LogLevelInterceptor mLevelInterceptor;
    protected SimpleDateFormat mSimpleDateFormat;


    public BaseLogger() {
        mInterceptorList = new LinkedList<>();
        mLevelInterceptor = new LogLevelInterceptor();
        mSimpleDateFormat = new SimpleDateFormat(getPattern(), Locale.ENGLISH);
        // Subclasses that override getPattern still get this fixed zone, because the constructor
        // applies it after building the formatter.
        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        addInterceptor(mLevelInterceptor);
    }

    public void addInterceptors(List<Interceptor> interceptors) {
        if (!Lists.isEmpty(interceptors)) {
            mInterceptorList.addAll(interceptors);
        }
    }

    public void addInterceptor(Interceptor interceptor) {
        mInterceptorList.add(interceptor);
    }

    public void setLevel(int level) {
        mLevelInterceptor.setLevel(level);
    }

    public void setmMaxCharsPerLine(int mMaxCharsPerLine) {
        this.mMaxCharsPerLine = mMaxCharsPerLine;
    }

    @Override
    public void append(LogItem item) {
        boolean intercept = false;
        // Every interceptor runs even after one rejects the item; the item is dropped if any
        // interceptor returns false.
        for (Interceptor interceptor : mInterceptorList) {
            if (!interceptor.intercept(item)) {
                intercept = true;
            }
        }
        if (!intercept) {
            handleMsg(item);
        }
        // The item is recycled whether or not it was handled, so callers must not touch it after
        // append returns.
        item.recycle();
    }

    private void handleMsg(LogItem item) {
        if (item == null || item.mMsg == null) {
            return;
        }
        String msg = item.mMsg;
        if (msg.length() <= mMaxCharsPerLine) {
            appendMsg(item);
            return;
        }
        // Split long messages into chunks of at most mMaxCharsPerLine characters
        int len = msg.length();
        int index = 0;
        // Example with a limit of 4 and a 10-character message: chunks cover 0 to 4, 4 to 8 and 8
        // to 10; end is clamped to len so the last chunk is short.
        int end = mMaxCharsPerLine;
        while (index < len) {
            // The same item is reused for each chunk, so afterwards mMsg holds only the last
            // chunk.
            item.mMsg = msg.substring(index, end);
            appendMsg(item);
            int next = Math.min(mMaxCharsPerLine + end, len);
            index = end;
            end = next;
        }
    }

    protected abstract void appendMsg(LogItem item);

    @Override
    public void flush() {
    }

    @Override
    public void release() {
    }

    protected String getPattern() {
        return "yyyy-MM-dd z HH:mm:ss.SSS";
    }

}
