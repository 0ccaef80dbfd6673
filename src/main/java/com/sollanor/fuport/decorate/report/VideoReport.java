/*
 * Adds video-only report fields to ReportBase and keeps two lazily created instances, one for each
 * GlobalConfig.primaryMode state. reset drops both, so the next getInstance call starts from the
 * field defaults.
 */
package com.sollanor.fuport.decorate.report;

import com.sollanor.fuport.common.bitmap.GlobalConfig;

public final class VideoReport extends ReportBase {

    public String bgm = "";
    public String isOriginalSound = "";
    public String videoScale = "";
    public String gifEmoji = "";
    public boolean isReady = false;
    public String sourceTag = "default";
    public long duration;//视频时长
    public String musicId;//音乐id
    public String musicRank;//音乐榜单排名

    /**
     * Package-visible, so ReportRecorder can read or create the primary-mode instance directly.
     */
    static VideoReport sInstance;
    private static VideoReport sFallbackInstance;

    VideoReport(){

    }

    /**
     * Chooses the instance from the current GlobalConfig.primaryMode value. Toggling that mode
     * switches the instance that later writes go to.
     */
    public static synchronized VideoReport getInstance() {
        if (!GlobalConfig.primaryMode) {
            if(sFallbackInstance == null){
                sFallbackInstance = new VideoReport();
            }
            return sFallbackInstance;
        }

        if(sInstance == null){
            sInstance = new VideoReport();
        }
        return sInstance;
    }

    /**
     * After this call, earlier setter values are gone for both modes until they are written again.
     */
    public static synchronized void reset() {
        sInstance= null;
        sFallbackInstance = null;
    }


}
