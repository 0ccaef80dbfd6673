/*
 * Turns a status into text keyed by its module, with a tag built from the cloud key.
 */
package com.bytedance.ug.cloud;

public final class LogErrorHandler implements ErrorHandler {

    private final String tag;

    public LogErrorHandler(String cloudKey) {
        this.tag = "[UGCloud " + cloudKey + "]";
    }

    @Override
    public final void handleError(CloudStatus status) {
        // Code 0 counts as success. Any other code uses the failure wording, which appends the
        // whole status object through its toString.
        if (status.code == 0) {
            new StringBuilder().append(status.module).append(": success  ").append(status.message);
        } else {
            new StringBuilder().append(status.module).append(": ").append(status.message).append("  action = ").append(status);
        }
    }
}
