/*
 * Prints a log item to logcat. It first turns the item's payload into text according to its format
 * type and stores that text in mMsg. It then wraps the text in a bracketed line with pid, thread
 * id, level and call site, and passes it to Log.println under the item's level and tag. The
 * timestamp and tag slots inside the line are left empty, since the tag goes to Log.println
 * separately. flush and release do nothing.
 */
package com.ss.android.agilelogger.printer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ss.android.agilelogger.LogItem;
import com.ss.android.agilelogger.LogLevel;
import com.ss.android.agilelogger.utils.FormatUtils;
import com.ss.android.agilelogger.utils.StackTraceUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AndroidPrinter implements Printer {
    protected SimpleDateFormat mSimpleDateFormat;

    public AndroidPrinter() {
        mSimpleDateFormat = new SimpleDateFormat(getPattern(), Locale.getDefault());
    }

    @Override
    public void println(LogItem item) {
        // Format types not listed in the switch print an empty message.
        String msg = "";
        switch (item.mFormatType) {
            case MSG:
                // Each case casts mObj to the type its format type expects and throws
                // ClassCastException if the two do not match.
                msg = (String) item.mObj;
                break;
            case STACKTRACE_STR:
                // mObj2, when present, is prefixed directly to the stack trace text with no
                // separator.
                msg = item.mObj2 == null
                        ? StackTraceUtils.getStackTraceString((Throwable)item.mObj)
                        : item.mObj2 + StackTraceUtils.getStackTraceString((Throwable)item.mObj);
                break;
            case BORDER:
                msg = FormatUtils.format(item.mFormatType, (String) item.mObj);
                break;
            case JSON:
                msg = FormatUtils.format(item.mFormatType, (String) item.mObj);
                break;
            case BUNDLE:
                msg = FormatUtils.format(item.mFormatType, (Bundle) item.mObj);
                break;
            case INTENT:
                msg = FormatUtils.format(item.mFormatType, (Intent) item.mObj);
                break;
            case THROWABLE:
                msg = FormatUtils.format(item.mFormatType, (Throwable) item.mObj);
                break;
            case THREAD:
                msg = FormatUtils.format(item.mFormatType, (Thread) item.mObj);
                break;
            case STACKTRACE:
                msg = FormatUtils.format(item.mFormatType, (StackTraceElement[]) item.mObj);
                break;
            default:
                break;
        }
        // mMsg is overwritten with the formatted text, replacing whatever the item held before.
        item.mMsg = msg;
        // For pid 1234 on main thread 7 the line looks like "[][1234:7*][level][][class, method,
        // line]msg" followed by a newline.
        String log = String.format(Locale.getDefault(), "[%s][%d:%d%s][%s][%s][%s, %s, %s]%s\n",
                "",
                android.os.Process.myPid(),
                item.mThreadId, item.mMainThread ? "*" : "",
                LogLevel.getShortLevelName(item.mLevel),
                "",
                item.className,
                item.methodName,
                item.lineNum,
                item.mMsg
        );
        Log.println(item.mLevel, item.mTag, log);
    }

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
