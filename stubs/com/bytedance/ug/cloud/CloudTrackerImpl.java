// Stand-in for the UG cloud SDK's tracker. The cloud service is not called: each result goes to
// the error handler that the options' error tip type picks (1 toast, 2 crash, else log).
package com.bytedance.ug.cloud;

import org.json.JSONObject;

final class CloudTrackerImpl implements CloudTracker {
    private final ErrorHandler mErrorHandler;

    CloudTrackerImpl(CloudOptions options) {
        switch (options.errorTipType) {
            case 1:
                mErrorHandler = new ToastErrorHandler(options.context, options.cloudKey);
                break;
            case 2:
                mErrorHandler = new MainThreadCrasher();
                break;
            default:
                mErrorHandler = new LogErrorHandler(options.cloudKey);
                break;
        }
    }

    @Override
    public void track(String module, int code, String message, JSONObject extra) {
        mErrorHandler.handleError(new CloudStatus(module, code, message));
    }
}
