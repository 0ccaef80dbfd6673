/*
 * Keeps one PhotoReport for each value of GlobalConfig.primaryMode. Each is created lazily by
 * getInstance under that mode, and clearInstances drops both.
 */
package com.sollanor.fuport.decorate.report;

import com.sollanor.fuport.common.bitmap.GlobalConfig;

/**
 * 拍照上报类
 * 按当前模式分别保留两个单例。
 */
public final class PhotoReport extends ReportBase {

    public String extraOne2 = "";
    public String extraTwo2 = "";
    public String extraThree2 = "";
    public String extraFour2 = "";
    public String extraFive2 = "";
    public String extraSix2 = "";

    private static PhotoReport primaryInstance;
    private static PhotoReport secondaryInstance;

    /**
     * The mode flag is read on every call. If primaryMode changes between calls, a different
     * object comes back, and fields written on one object are not seen through the other.
     */
    public static synchronized PhotoReport getInstance() {
        if (GlobalConfig.primaryMode) {
            if (primaryInstance == null) {
                primaryInstance = new PhotoReport();
            }
            return primaryInstance;
        } else {
            if (secondaryInstance == null) {
                secondaryInstance = new PhotoReport();
            }
            return secondaryInstance;
        }
    }

    /**
     * Both methods lock on the class, so clearing cannot interleave with creation. The next
     * getInstance call builds a new report with every field back at its default.
     */
    public static synchronized void clearInstances() {
        primaryInstance = null;
        secondaryInstance = null;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private PhotoReport() {

    }
}
