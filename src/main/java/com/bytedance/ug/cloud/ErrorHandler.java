/*
 * The callback that receives a CloudStatus. Here it is implemented by logging, toasting and
 * main-thread crashing handlers.
 */
package com.bytedance.ug.cloud;

public interface ErrorHandler {

    void handleError(CloudStatus cloudStatus);
}
