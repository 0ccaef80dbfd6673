/*
 * Tracks which camera panel is open and the collection state of the chosen effect for reporting.
 * It also copies detected face attributes into the shared photo and video reports. The two event
 * listeners keep currentTag in step with the effect/filter bar and the filter category.
 * onEffectSelected then fixes that value into committedTag and derives collectFlag from the
 * effect's collection time. Set mEffectId before calling onEffectSelected or setCollected.
 * reportFaceAttributes is static and uses no instance state.
 */
package com.sollanor.fuport.core.camera.report;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.events.EffectOrFilterBarShowEvent;
import com.sollanor.fuport.decorate.report.PhotoReport;
import com.sollanor.fuport.decorate.report.VideoReport;
import com.sollanor.fuport.filter.event.CategoryChangeEvent;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.detect.FaceResult;
import com.lm.components.thread.event.Event;
import com.lm.faceutil.FuCvDetector;

public final class CameraReportData {
    /**
     * The tag fixed at the last effect selection; currentTag keeps changing as bar and category
     * events arrive.
     */
    public String committedTag;
    String currentTag;
    public String collectFlag;
    /**
     * The last category seen, reused to rebuild the tag when the bar reopens in its category mode.
     */
    String lastCategory;
    /**
     * The effect being reported. DEFAULT_EFFECT_ID yields an empty collectFlag and skips the
     * effect lookup.
     */
    public long mEffectId;
    public com.lm.components.thread.event.EventListener barEventListener;
    public com.lm.components.thread.event.EventListener filterEventListener;

    public CameraReportData() {
        this.currentTag = this.committedTag = "";
        this.collectFlag = "";
        this.lastCategory = "";
        this.barEventListener = new com.lm.components.thread.event.EventListener() {
            @Override
            public final void onEvent(Event event) {
                // The cast is unchecked, so register this listener only for
                // EffectOrFilterBarShowEvent.
                EffectOrFilterBarShowEvent barEvent = (EffectOrFilterBarShowEvent)event;
                CameraReportData data = CameraReportData.this;
                boolean shown = barEvent.visible;
                int barType = barEvent.barMode;
                if (shown) {
                    // The sticker bar maps straight to "sticker", and the category mode rebuilds
                    // the tag from lastCategory. Any other mode leaves the tag as it was.
                    if (barType == EffectOrFilterBarShowEvent.defaultShow) {
                        data.currentTag = "sticker";
                    } else if (barType == EffectOrFilterBarShowEvent.defaultMode) {
                        data.currentTag = mapCategoryToTag(data.lastCategory);
                    }
                } else {
                    data.currentTag = "";
                    Logger.d("CameraReportData", "hide  bar -----");
                }
            }
        };
        this.filterEventListener = new com.lm.components.thread.event.EventListener() {
            @Override
            public final void onEvent(Event event) {
                // The tag and the remembered category are updated together, so reopening the bar
                // later gives this same tag.
                CategoryChangeEvent categoryEvent = (CategoryChangeEvent)event;
                CameraReportData data = CameraReportData.this;
                String category = categoryEvent.category;
                data.currentTag = mapCategoryToTag(category);
                data.lastCategory = category;
            }
        };
    }

    private void commitTag() {
        this.committedTag = this.currentTag;
    }

    /**
     * Maps a category to a report tag. For example, "beautify" gives "reshape", and "skin" and any
     * makeup category give "beauty". An unmatched category gives an empty tag.
     */
    static String mapCategoryToTag(String category) {
        String tag = "";
        if ("beautify".equals(category)) {
            tag = "reshape";
        } else if ("filter".equals(category)) {
            tag = "filter";
        } else if ("skin".equals(category)) {
            tag = "beauty";
        } else if (EffectUtils.isMakeupCategory(category)) {
            tag = "beauty";
        }

        return tag;
    }

    public final void onEffectSelected() {
        // Commits first, so the tag reflects the panel open at selection time even if the effect
        // lookup below finds nothing.
        this.commitTag();
        if (this.mEffectId != EffectInfo.DEFAULT_EFFECT_ID) {
            EffectInfo info = EffectStgManager.getInstance().getEffect(this.mEffectId);
            if (info != null) {
                // A positive collection time counts as collected. If the effect isn't found,
                // collectFlag keeps its previous value.
                this.setCollected(info.getCollectionTime() > 0L);
            }

        }
    }

    public final void setCollected(boolean isCollected) {
        // Empty for the default effect, otherwise "1" or "0".
        this.collectFlag = this.mEffectId == EffectInfo.DEFAULT_EFFECT_ID ? "" : (isCollected ? "1" : "0");
    }

    public static void reportFaceAttributes() {
        FaceResult faceAttributes = FuCvDetector.InstanceHolder.instance.getFaceAttributes();
        String genderStr = "none";
        // Each id becomes a word (0 gives female, 1 gives male, anything else gives other), joined
        // by commas. For example, ids {1,0,7} give "male,female,other". With no ids the value
        // stays "none".
        if (faceAttributes.ids != null && faceAttributes.ids.length > 0) {
            StringBuilder genderBuilder = new StringBuilder();

            String genderWord;
            for(int i = 0; i < faceAttributes.ids.length; ++i) {
                if (faceAttributes.ids[i] == 0) {
                    genderWord = "female";
                } else if (faceAttributes.ids[i] == 1) {
                    genderWord = "male";
                } else {
                    genderWord = "other";
                }

                genderBuilder.append(genderWord).append(",");
            }

            // Drops the trailing comma; the length check above guarantees at least one entry.
            genderStr = genderBuilder.substring(0, genderBuilder.length() - 1);
        }

        Logger.i("CameraReportData", "genderStr = " + genderStr);
        VideoReport.getInstance().gender = genderStr;
        PhotoReport.getInstance().gender = genderStr;
        String ageStr = "none";
        if (faceAttributes.confidences != null && faceAttributes.confidences.length > 0) {
            StringBuilder ageBuilder = new StringBuilder();

            for(int i = 0; i < faceAttributes.confidences.length; ++i) {
                // Each confidence is cut to an int toward zero. For example, {23.8, 31.2} gives
                // "23,31".
                ageBuilder.append((int)faceAttributes.confidences[i]).append(",");
            }

            ageStr = ageBuilder.substring(0, ageBuilder.length() - 1);
        }

        Logger.d("CameraReportData", "ageStr = " + ageStr);
        VideoReport.getInstance().age = ageStr;
        PhotoReport.getInstance().age = ageStr;
        Logger.d("CameraReportData", "takeNum = " + faceAttributes.faceCount);
        // The face count is copied as-is to both reports and is not checked against the array
        // lengths above.
        int takeNum = faceAttributes.faceCount;
        VideoReport.getInstance().faceNum = takeNum;
        PhotoReport.getInstance().faceNum = takeNum;
    }
}
