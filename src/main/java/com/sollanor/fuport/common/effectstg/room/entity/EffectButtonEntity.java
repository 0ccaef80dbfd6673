/*
 * Holds the Room column mapping for an effect's button data: id, title and colours, material file,
 * a shown flag, a version and two film_btn values. Each getter passes its field through a
 * ListUtils helper (orZero, orEmpty or orFalse), while each setter stores its argument unchanged.
 * A null written through a setter therefore stays in the field, and only the read path decides
 * what callers see. The class carries no @Entity, so these column annotations take effect only
 * through a Room entity that extends it.
 */
package com.sollanor.fuport.common.effectstg.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

import com.sollanor.fuport.common.room.util.ListUtils;

public class EffectButtonEntity {

    /**
     * autoGenerate is left at its default, so the stored id is whatever set_effectId put in before
     * the insert.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    protected Long _effectId;

    @ColumnInfo(name = "btn_title")
    protected String btnTitle;

    @ColumnInfo(name = "btn_title_color")
    protected String btnTitleColor;

    @ColumnInfo(name = "btn_bg_color")
    protected String btnBgColor;

    @ColumnInfo(name = "material_file")
    protected String materialFile;

    @ColumnInfo(name = "has_shown")
    protected Boolean hasShown;

    @ColumnInfo(name = "effect_version")
    protected Integer effectVersion;

    /**
     * The non-null defaults, "0" here and the empty string below, apply only to objects built in
     * code; passing null to a setter replaces them.
     */
    @ColumnInfo(name = "film_btn_film_color")
    protected String filmBtnFilmColor = "0";

    @ColumnInfo(name = "film_btn_film_text")
    protected String filmBtnFilmText = "";


    public final Long get_effectId() {
        return ListUtils.orZero(_effectId);
    }

    public final void set_effectId(Long _effectId) {
        this._effectId = _effectId;
    }

    public final String getBtnTitle() {
        return ListUtils.orEmpty(btnTitle);
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public final String getBtnTitleColor() {
        return ListUtils.orEmpty(btnTitleColor);
    }

    public void setBtnTitleColor(String btnTitleColor) {
        this.btnTitleColor = btnTitleColor;
    }

    public final String getBtnBgColor() {
        return ListUtils.orEmpty(btnBgColor);
    }

    public void setBtnBgColor(String btnBgColor) {
        this.btnBgColor = btnBgColor;
    }

    public final String getMaterialFile() {
        return ListUtils.orEmpty(materialFile);
    }

    public void setMaterialFile(String materialFile) {
        this.materialFile = materialFile;
    }

    public final Boolean getHasShown() {
        return ListUtils.orFalse(hasShown);
    }

    public final void setHasShown(Boolean hasShown) {
        this.hasShown = hasShown;
    }

    public final Integer getEffectVersion() {
        return ListUtils.orZero(effectVersion);
    }

    public final String getFilmBtnFilmColor() {
        return ListUtils.orEmpty(filmBtnFilmColor);
    }

    public void setFilmBtnFilmColor(String filmBtnFilmColor) {
        this.filmBtnFilmColor = filmBtnFilmColor;
    }

    public final String getFilmBtnFilmText() {
        return ListUtils.orEmpty(filmBtnFilmText);
    }

    public void setFilmBtnFilmText(String filmBtnFilmText) {
        this.filmBtnFilmText = filmBtnFilmText;
    }

    public final void setEffectVersion(Integer effectVersion) {
        this.effectVersion = effectVersion;
    }
}
