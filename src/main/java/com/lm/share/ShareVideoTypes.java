/*
 * Static state for the last share, starting as empty strings with page index 1, plus a helper that
 * maps video flags to a type name.
 */
package com.lm.share;

public final class ShareVideoTypes {
    public static String lastShareChannel;
    public static String lastShareId;
    public static String lastShareType;
    public static int sharePageIndex;

    public static String getVideoType(boolean isLongVideo, boolean isImitationVideo) {
        // Imitation wins over long, so both flags true gives imitation_video.
        if (isImitationVideo) {
            return "imitation_video";
        }
        return isLongVideo ? "long_video" : "video";
    }

    static {
        sharePageIndex = 1;
        lastShareChannel = "";
        lastShareType = "";
        lastShareId = "";
    }
}
