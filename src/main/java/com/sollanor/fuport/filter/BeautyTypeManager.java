/*
 * Holds the face-reshape selection: the current decorate entry among four, the skin id and level,
 * the reshape type and an expand flag, all kept in a FaceReshapeInfo. When persistent, the
 * decorate params come from FaceDecorateStore and typeData comes from saved prefs, and every
 * setter writes typeData back. When not persistent, in-memory defaults are built and nothing is
 * saved. The constructor fills state only when the decorate category has entries; otherwise
 * getTypeData and getCurrentDecorate fall back to defaults.
 */
package com.sollanor.fuport.filter;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.facedecorate.FaceAdjustRecordConfig;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateParams;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateStore;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public final class BeautyTypeManager {

    FaceReshapeInfo typeData;
    FaceDecorateParams currentDecorate;
    List<FaceDecorateParams> decorateInfos;
    List<FilterInfo> filterInfos;
    /**
     * Gates every save and every FaceDecorateStore lookup in this class.
     */
    boolean persistent;
    /** Whether the face styles are applied at all (the whole-face switch). */
    boolean beautyEnabled = true;

    public BeautyTypeManager(boolean persistent, FilterCategory decorateCategory, FilterCategory skinCategory) {
        this.persistent = persistent;
        this.filterInfos = decorateCategory.getFilterInfoList();
        FaceAdjustRecordConfig.getInstance().load(this.filterInfos);
        List<FilterInfo> skinInfos = skinCategory.getFilterInfoList();
        this.decorateInfos = new ArrayList();
        if (this.filterInfos != null && !this.filterInfos.isEmpty()) {
            // Always builds exactly four entries. Slots past the end of filterInfos use their
            // index as the id; for example, two infos with ids A and B give ids A, B, 2, 3.
            for (int i = 0; i < 4; ++i) {
                long id = i < this.filterInfos.size() ? filterInfos.get(i).getResourceId() : i;
                FaceDecorateParams info;
                if (persistent) {
                    // Reuses the stored params for this id, or creates one and adds it, so the
                    // store and this list share the same object.
                    info = FaceDecorateStore.Holder.INSTANCE.findById(id);
                    if (info == null) {
                        info = new FaceDecorateParams(id, true);
                        FaceDecorateStore.Holder.INSTANCE.add(info);
                    }

                    decorateInfos.add(info);
                } else {
                    this.decorateInfos.add(new FaceDecorateParams(id, false));
                }
            }

            if (persistent) {
                this.typeData = FaceReshapeInfo.load();
            } else {
                // The byte constructor gives unsaved defaults with a skinLevel of 0.
                this.typeData = new FaceReshapeInfo((byte) 0);
            }

            // A decorateId of 0 means no decorate has been chosen yet, so the first decorate and
            // first skin are seeded and the record is saved.
            if (this.typeData.decorateId == 0L) {
                this.typeData.decorateId = filterInfos.get(0).getResourceId();
                if (skinInfos != null && !skinInfos.isEmpty()) {
                    this.typeData.skinId = skinInfos.get(0).getResourceId();
                }

                // For the location "vn" in primary mode, the seeded skin level is 50 instead of
                // the value already present.
                if ("vn".equalsIgnoreCase(FuCore.instance.getLocation()) && GlobalConfig.primaryMode) {
                    this.typeData.skinLevel = 50;
                }

                this.saveTypeData(this.typeData);
            }

            // Falls back to a new non-persistent params object when the saved id matches none of
            // the four entries.
            this.currentDecorate = this.findDecorate(this.typeData.decorateId);
        } else {
            // typeData and currentDecorate stay null here; the two getters fall back to
            // defaults.
            Logger.e("BeautyTypeManager", "decorate info or skin info is null");
        }
    }

    public final boolean isBeautyEnabled() {
        return this.beautyEnabled;
    }

    public final void setBeautyEnabled(boolean enabled) {
        this.beautyEnabled = enabled;
    }

    /**
     * Created lazily with the public constructor's defaults, which set skinLevel to 70 and saved
     * to true.
     */
    public final FaceReshapeInfo getTypeData() {
        if (this.typeData == null) {
            this.typeData = new FaceReshapeInfo();
        }
        return this.typeData;
    }

    /**
     * When unset, a new default object is returned on each call, so changes made to it are not
     * kept.
     */
    public final FaceDecorateParams getCurrentDecorate() {
        if (this.currentDecorate == null) {
            return new FaceDecorateParams(0L, false);
        }
        return this.currentDecorate;
    }


    /**
     * Linear search on mId. When nothing matches, it returns a new object that is not added to
     * decorateInfos.
     */
    private FaceDecorateParams findDecorate(long targetDId) {
        for (FaceDecorateParams info : this.decorateInfos) {
            if (info.mId == targetDId) {
                return info;
            }
        }

        Logger.e("BeautyTypeManager", "without info");
        return new FaceDecorateParams(targetDId, false);
    }

    public final void setType(int type) {
        this.getTypeData().type = type;
        if (this.persistent) {
            // typeData is non-null here because getTypeData on the line above fills it when it is
            // missing.
            this.typeData.save();
        }
    }

    public final void setFaceStyleExpand(boolean expand) {
        // Stored as 1 or 0 to match the int field that is written to JSON.
        this.getTypeData().faceStyleExpand = expand ? 1 : 0;
        if (this.persistent) {
            this.typeData.save();
        }
    }

    public final boolean isFaceStyleExpand() {
        return this.getTypeData().faceStyleExpand == 1;
    }

    /**
     * Saves the instance passed in, which need not be this.typeData, and does so only when
     * persistent.
     */
    public final void saveTypeData(FaceReshapeInfo typeData) {
        if (this.persistent) {
            typeData.save();
        }
    }

    public final void setDecorateId(long decorateId) {
        this.getTypeData().decorateId = decorateId;
        if (this.persistent) {
            this.typeData.save();
        }

        // currentDecorate is updated even when nothing is persisted.
        this.currentDecorate = this.findDecorate(decorateId);
    }
}
