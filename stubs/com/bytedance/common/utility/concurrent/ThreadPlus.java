// Stand-in for the vendor common-utility ThreadPlus: runs a Runnable on a new named thread.
package com.bytedance.common.utility.concurrent;

public class ThreadPlus {
    private final Thread mThread;

    public ThreadPlus(Runnable runnable, String name, boolean daemon) {
        mThread = new Thread(runnable, name);
        mThread.setDaemon(daemon);
    }

    public void start() {
        mThread.start();
    }
}
