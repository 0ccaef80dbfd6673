/*
 * Package-private adapter that forwards the boolean result to ResultCallback: true calls onSuccess
 * and false calls onFailure. callback must not be null, since it is called unchecked.
 */
package com.sollanor.fuport.common.ffmpeg;

final class ResultForwarderC implements FFmpegTaskManager.TaskCallback {
    final FFmpegTools tools;
    final FFmpegTools.ResultCallback callback;

    ResultForwarderC(FFmpegTools tools, FFmpegTools.ResultCallback callback) {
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
