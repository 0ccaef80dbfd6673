/*
 * Adapts FFmpegTaskManager's boolean result to a ResultCallback: true calls onSuccess, false
 * onFailure. callback is called without a null check, so it must be set.
 */
package com.sollanor.fuport.common.ffmpeg;

public final class ResultForwarderA implements FFmpegTaskManager.TaskCallback {
    final FFmpegTools tools;
    final FFmpegTools.ResultCallback callback;

    public ResultForwarderA(FFmpegTools tools, FFmpegTools.ResultCallback callback) {
        this.tools = tools;
        this.callback = callback;
    }


    @Override
    public void onResult(boolean result) {
        if (result)
            callback.onSuccess();
        else
            callback.onFailure();
    }
}
