// Stand-in for the ALog SDK's LogItem: one queued log operation (0 init, 1 write, 2 flush,
// 3 change level, 4 force sharding) and, for writes, what is written and where it was called.
package com.ss.android.agilelogger;

import com.ss.android.agilelogger.utils.FormatUtils;

public class LogItem {
    public int oprationType;
    public int mLevel;
    public String mTag;
    public FormatUtils.TYPE mFormatType = FormatUtils.TYPE.MSG;
    public Object mObj;
    public String mObj2;
    public String mMsg;
    public long mThreadId;
    public boolean mMainThread;
    public String className;
    public String methodName;
    public int lineNum;

    public void recycle() {
        mTag = null;
        mObj = null;
        mObj2 = null;
        mMsg = null;
        className = null;
        methodName = null;
    }
}
