// Stand-in for the APM SDK's upload status: whether the last upload failed.
package com.bytedance.apm.status;

public final class UploadStatus {
    public static final class Holder {
        public static final UploadStatus INSTANCE = new UploadStatus();
    }

    public volatile boolean lastUploadFailed;
}
