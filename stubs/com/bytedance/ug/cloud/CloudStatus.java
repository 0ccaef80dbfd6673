// Stand-in for the UG cloud SDK's status of one tracked result: module, code (0 = success) and
// message.
package com.bytedance.ug.cloud;

public final class CloudStatus {
    public final String module;
    public final int code;
    public final String message;

    public CloudStatus(String module, int code, String message) {
        this.module = module;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return module + "#" + code + " " + message;
    }
}
