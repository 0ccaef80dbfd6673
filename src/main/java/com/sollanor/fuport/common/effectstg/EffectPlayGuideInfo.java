/*
 * Maps a play-guide button record to the Room table effect_play_guide and records which fields
 * were changed. Each overriding setter, setEffectId, markShown and updateEffectVersion first OR
 * one bit into mBitMask and then delegate to EffectButtonEntity. getDatabaseContentValues then
 * emits only the columns whose bits are set. Callers can therefore build a partial update that
 * leaves the other columns out.
 */
package com.sollanor.fuport.common.effectstg;

import android.content.ContentValues;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.sollanor.fuport.common.effectstg.room.entity.EffectButtonEntity;

@Entity(tableName = "effect_play_guide")
public final class EffectPlayGuideInfo extends EffectButtonEntity {
    /**
     * One bit per column, values 1 through 256. getDatabaseContentValues repeats these shifts as
     * literals, so a new field needs both a constant here and a matching branch there.
     */
    private static final long BIT_MASK_ID = (1L);
    private static final long BIT_MASK_BTN_TITLE = (1L << 1);
    private static final long BIT_MASK_BTN_TITLE_COLOR = (1L << 2);
    private static final long BIT_MASK_BTN_BG_COLOR = (1L << 3);
    private static final long BIT_MASK_MATERIAL_FILE = (1L << 4);
    private static final long BIT_MASK_HAS_SHOWN = (1L << 5);
    private static final long BIT_MASK_EFFECT_VERSION = (1L << 6);
    private static final long BIT_MASK_FILM_BTN_COLOR = (1L << 7);
    private static final long BIT_MASK_FILM_BTN_TEXT = (1L << 8);

    /**
     * Ignored by Room and never cleared in this class, so bits only accumulate over the object's
     * life.
     */
    @Ignore
    private long mBitMask = 0L;

    public EffectPlayGuideInfo() {}

    @Ignore
    public final long getEffectId() {
        return super.get_effectId();
    }

    @Ignore
    public final void setEffectId(long id) {
        this.mBitMask |= BIT_MASK_ID;
        super.set_effectId(id);
    }

    @Override
    public final void setBtnTitle(String val) {
        this.mBitMask |= BIT_MASK_BTN_TITLE;
        super.setBtnTitle(val);
    }

    @Override
    public final void setBtnBgColor(String val) {
        this.mBitMask |= BIT_MASK_BTN_BG_COLOR;
        super.setBtnBgColor(val);
    }

    @Override
    public final void setBtnTitleColor(String val) {
        this.mBitMask |= BIT_MASK_BTN_TITLE_COLOR;
        super.setBtnTitleColor(val);
    }

    @Override
    public final void setMaterialFile(String val) {
        this.mBitMask |= BIT_MASK_MATERIAL_FILE;
        super.setMaterialFile(val);
    }

    @Override
    public final void setFilmBtnFilmColor(String val) {
        this.mBitMask |= BIT_MASK_FILM_BTN_COLOR;
        super.setFilmBtnFilmColor(val);
    }

    @Override
    public final void setFilmBtnFilmText(String val) {
        this.mBitMask |= BIT_MASK_FILM_BTN_TEXT;
        super.setFilmBtnFilmText(val);
    }

    /**
     * isShown and getEffectVersion2 only read the inherited values and leave the mask alone.
     */
    @Ignore
    public final boolean isShown() {
        return super.getHasShown();
    }

    /**
     * Nothing in this class clears hasShown again; once this is called the column is written as 1.
     */
    @Ignore
    public final void markShown() {
        this.mBitMask = this.mBitMask | BIT_MASK_HAS_SHOWN;
        super.setHasShown(true);
    }

    @Ignore
    public final int getEffectVersion2() {
        return super.getEffectVersion();
    }

    @Ignore
    public final void updateEffectVersion(int version) {
        this.mBitMask = this.mBitMask | BIT_MASK_EFFECT_VERSION;
        super.setEffectVersion(version);
    }

    /**
     * Example: setEffectId(5) then markShown() give mask 1 | 32 = 33, so the values hold id = 5
     * and has_shown = 1 and nothing else. An object with no setter calls yields empty values.
     */
    @Ignore
    public final ContentValues getDatabaseContentValues() {
        long infoMask = this.mBitMask;

        ContentValues values = new ContentValues();
        if (((1L) & infoMask) > 0) {
            values.put("id", this.get_effectId());
        }
        if (((1L << 1) & infoMask) > 0) {
            values.put("btn_title", this.getBtnTitle());
        }
        if (((1L << 2) & infoMask) > 0) {
            values.put("btn_title_color", this.getBtnTitleColor());
        }
        if (((1L << 3) & infoMask) > 0) {
            values.put("btn_bg_color", this.getBtnBgColor());
        }
        if (((1L << 4) & infoMask) > 0) {
            values.put("material_file", this.getMaterialFile());
        }
        if (((1L << 5) & infoMask) > 0) {
            // hasShown is stored as integer 1 or 0 rather than as a boolean.
            values.put("has_shown", super.getHasShown() ? 1 : 0);
        }
        if (((1L << 6) & infoMask) > 0) {
            values.put("effect_version", this.getEffectVersion());
        }
        if (((1L << 7) & infoMask) > 0) {
            values.put("film_btn_film_color", this.getFilmBtnFilmColor());
        }
        if (((1L << 8) & infoMask) > 0) {
            values.put("film_btn_film_text", this.getFilmBtnFilmText());
        }
        return values;
    }
}
