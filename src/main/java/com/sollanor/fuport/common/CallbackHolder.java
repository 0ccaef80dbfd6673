/*
 * Declares two callback interfaces: ResultCallback reports success, an info string and an int
 * code, plus changes in download state, and LongResultCallback reports success and info with a
 * long value.
 */
package com.sollanor.fuport.common;

/**
 *
 * 定义一些通用回调
 */
public final class CallbackHolder {

    /**
     * 通用执行结果回调
     */
    public interface ResultCallback {
        void onResult(boolean success, String info, int code);

        /**
         * 状态改变
         */
        void onStateChanged(boolean onDownloading, boolean success);
    }

    /**
     * 通用执行结果回调，附带 long 值
     */
    public interface LongResultCallback {

        /**
         * 执行结果
         */
        void onResult(boolean exeSuccess, String info, long time);
    }
}
