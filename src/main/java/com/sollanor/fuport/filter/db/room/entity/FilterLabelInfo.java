/*
 * Maps one row of the filter_label_info table to an object that can be filled from a Cursor, from
 * fastjson input through the annotated setters, or by Room, and turned back into ContentValues for
 * writing. Its getters pass each field through ListUtils, while toString prints the raw fields.
 */
package com.sollanor.fuport.filter.db.room.entity;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.sollanor.fuport.common.room.util.ListUtils;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;

/**
 * The row key is the single id column, so two labels with the same labelId cannot both be stored.
 */
@Entity(
        tableName = "filter_label_info",
        primaryKeys = {FilterLabelInfo.FIELD_LABEL_id}
)
public class FilterLabelInfo {

    // These column names are shared by the Room annotations, convertFrom and
    // getDatabaseContentValues, so renaming one changes all three places at once.
    public static final String FIELD_LABEL_id = "id";
    public static final String FIELD_REMARK_NAME = "remark_name";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_INSERT_ORDER = "insert_order";

    @ColumnInfo(name = FIELD_LABEL_id)
    protected Long labelId;
    @ColumnInfo(name = FIELD_REMARK_NAME)
    protected String remarkName;

    @ColumnInfo(name = FIELD_DISPLAY_NAME)
    protected String displayName;

    @ColumnInfo(name = FIELD_CATEGORY)
    protected String category;

    @ColumnInfo(name = FIELD_INSERT_ORDER)
    protected Integer insertOrder;

    // The cursor must already be on a row, and each column is looked up by name. Any exception
    // from a missing column or a failed read is rethrown as CursorConvertException with only the
    // original message, and fields set before the failure keep their new values.
    public void convertFrom(Cursor cursor) throws CursorConvertException {
        try {
            // getLong and getInt return primitives that are boxed here, so after a successful call
            // labelId and insertOrder are non-null, while the three string columns can still be
            // null.
            setLabelId(cursor.getLong(cursor.getColumnIndex(FIELD_LABEL_id)));
            setRemarkName(cursor.getString(cursor.getColumnIndex(FIELD_REMARK_NAME)));
            setDisplayName(cursor.getString(cursor.getColumnIndex(FIELD_DISPLAY_NAME)));
            setCategory(cursor.getString(cursor.getColumnIndex(FIELD_CATEGORY)));
            setInsertOrder(cursor.getInt(cursor.getColumnIndex(FIELD_INSERT_ORDER)));
        } catch (Exception e) {
            throw new CursorConvertException("CursorConvertException on EffectInfo, " + e.getMessage());
        }
    }

    // Reads through the getters rather than the fields, so unset fields are written as whatever
    // ListUtils substitutes for them. Keys match the column constants, so the result maps
    // straight onto filter_label_info.
    public ContentValues getDatabaseContentValues() {
        ContentValues values = new ContentValues();
        values.put(FIELD_LABEL_id, getLabelId());
        values.put(FIELD_CATEGORY, getCategory());
        values.put(FIELD_REMARK_NAME, getRemarkName());
        values.put(FIELD_DISPLAY_NAME, getDisplayName());
        values.put(FIELD_INSERT_ORDER, getInsertOrder());
        return values;
    }

    public Long getLabelId() {
        return ListUtils.orZero(labelId);
    }

    // JSON input names this field label_id even though its column is id; the getter carries no
    // annotation.
    @JSONField(name = "label_id")
    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }

    public String getRemarkName() {
        return ListUtils.orEmpty(remarkName);
    }

    // Only the setter is annotated, so this key applies when reading JSON and the getter is left
    // to fastjson's default naming.
    @JSONField(name = "remark_name")
    public void setRemarkName(String labelName) {
        this.remarkName = labelName;
    }

    @JSONField(name = "display_name")
    public String getDisplayName() {
        return ListUtils.orEmpty(displayName);
    }

    @JSONField(name = "display_name")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCategory() {
        return ListUtils.orEmpty(category);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getInsertOrder() {
        return ListUtils.orZero(insertOrder);
    }

    public void setInsertOrder(Integer insertOrder) {
        this.insertOrder = insertOrder;
    }

    // Unset fields show as null here, whereas the getters return ListUtils' substitutes.
    @Override
    public String toString() {
        return "FilterLabelInfo{" +
                "category='" + category + '\'' +
                ", labelId=" + labelId +
                ", remarkName='" + remarkName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", insertOrder=" + insertOrder +
                '}';
    }
}
