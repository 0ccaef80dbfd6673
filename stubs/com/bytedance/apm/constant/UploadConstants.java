// Stand-in for the APM SDK's upload constants. The Slardar upload hosts are not named here: the
// default channel list is empty.
package com.bytedance.apm.constant;

import java.util.Collections;
import java.util.List;

public final class UploadConstants {
    public static final List<String> DEFAULT_CHANNELS = Collections.emptyList();

    private UploadConstants() {
    }
}
