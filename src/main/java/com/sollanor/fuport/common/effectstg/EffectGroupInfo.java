/*
 * Maps one effect group to the Room table effect_group and also converts it by hand to and from
 * Android database rows using the FIELD_GROUP_* column names. The alias accessors rename the
 * entity's group fields (id, name, icon, click icon, checked id). convertFrom and
 * getDatabaseContentValues both go through these aliases, so reading and writing touch the same
 * fields. The copy constructor rebuilds a group from a stored one, and effectInfos carries the
 * group's effects in memory only.
 */
package com.sollanor.fuport.common.effectstg;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.effectstg.room.entity.EffectGroupEntity;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;

import java.util.List;

@Entity(tableName = "effect_group")
public class EffectGroupInfo extends EffectGroupEntity {


    @Ignore
    public List<EffectInfo> effectInfos = null;


    public EffectGroupInfo() {
    }

    /**
     * A null source returns early, leaving every field at its default. Only the group fields and
     * trace id are copied: effectInfos stays null and insert order keeps its default, so a copy of
     * a stored group does not carry its effects.
     */
    @Ignore
    public EffectGroupInfo(EffectGroupInfo effectGroupInfoInDB) {
        if(effectGroupInfoInDB == null){
            return;
        }
        groupId = effectGroupInfoInDB.getId();
        groupName = effectGroupInfoInDB.getName();
        iconUrl = effectGroupInfoInDB.getIcon();
        selIconUrl = effectGroupInfoInDB.getClickIcon();
        defaultId = effectGroupInfoInDB.getCheckedId();
        filterType = effectGroupInfoInDB.getFilterType();
        filterLevel = effectGroupInfoInDB.getFilterLevel();
        disPlayName = effectGroupInfoInDB.getDisPlayName();
        iconSize = effectGroupInfoInDB.getIconSize();
        items = effectGroupInfoInDB.getItems();
        traceId = effectGroupInfoInDB.traceId;
    }

    public final static int ICON_SIZE_SMALL = 0;
    public final static int ICON_SIZE_LARGE = 1;

    /**
     * Column names shared by convertFrom and getDatabaseContentValues; changing one renames both
     * the column read and the column written.
     */
    public final static String FIELD_GROUP_ID = "id";
    public final static String FIELD_GROUP_NAME = "name";
    public final static String FIELD_GROUP_ICON = "icon_url";
    public static final String FIELD_GROUP_CLICK_ICON = "click_icon";
    public static final String FIELD_GROUP_FILTER_TYPE = "filter_type";
    public static final String FIELD_GROUP_CHECKED_ID = "default_checked_id";
    public static final String FIELD_GROUP_FILTER_LEVEL = "filter_level";
    public static final String FIELD_GROUP_DISPLAY_NAME = "display_name";
    public static final String FIELD_GROUP_ICON_SIZE = "icon_size";
    public static final String FIELD_GROUP_ITEMS = "group_items";
    public static final String FIELD_GROUP_INSERT_ORDER = "group_insert_order";
    public static final String FIELD_GROUP_TRACE_ID = "trace_id";


    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor onto a row
     * first. Any exception thrown while reading is rethrown as CursorConvertException, which
     * carries only the original message and not the exception itself. One source of such an
     * exception is group_items text that fastjson cannot parse.
     */
    @Ignore
    public void convertFrom(Cursor cursor) throws CursorConvertException {
        try {
            setId(cursor.getLong(cursor.getColumnIndex(FIELD_GROUP_ID)));
            setCheckedId(cursor.getLong(cursor.getColumnIndex(FIELD_GROUP_CHECKED_ID)));
            setName(cursor.getString(cursor.getColumnIndex(FIELD_GROUP_NAME)));
            setIcon(cursor.getString(cursor.getColumnIndex(FIELD_GROUP_ICON)));
            setClickIcon(cursor.getString(cursor.getColumnIndex(FIELD_GROUP_CLICK_ICON)));
            setFilterType(cursor.getInt(cursor.getColumnIndex(FIELD_GROUP_FILTER_TYPE)));
            setFilterLevel(cursor.getInt(cursor.getColumnIndex(FIELD_GROUP_FILTER_LEVEL)));
            setDisPlayName(cursor.getString(cursor.getColumnIndex(FIELD_GROUP_DISPLAY_NAME)));
            setIconSize(cursor.getInt(cursor.getColumnIndex(FIELD_GROUP_ICON_SIZE)));
            // group_items holds the item ids as JSON array text; for example "[3,7]" becomes a
            // List<Long> of 3 and 7.
            setItems(JSON.parseArray(cursor.getString(cursor.getColumnIndex(FIELD_GROUP_ITEMS)),Long.class));
            setInsertOrder(cursor.getInt(cursor.getColumnIndex(FIELD_GROUP_INSERT_ORDER)));
            traceId = cursor.getString(cursor.getColumnIndex(FIELD_GROUP_TRACE_ID));
        } catch (Exception e) {
            throw new CursorConvertException("CursorConvertException on EffectInfo, " + e.getMessage());
        }
    }

    /**
     * Every column is written on each call, with no change tracking, and items is serialized back
     * to JSON array text, so the result mirrors convertFrom column for column.
     */
    @Ignore
    public ContentValues getDatabaseContentValues() {
        ContentValues values = new ContentValues();
        values.put(FIELD_GROUP_ID, getId());
        values.put(FIELD_GROUP_NAME, getName());
        values.put(FIELD_GROUP_ICON, getIcon());
        values.put(FIELD_GROUP_CLICK_ICON, getClickIcon());
        values.put(FIELD_GROUP_CHECKED_ID, getCheckedId());
        values.put(FIELD_GROUP_FILTER_TYPE, getFilterType());
        values.put(FIELD_GROUP_FILTER_LEVEL, getFilterLevel());
        values.put(FIELD_GROUP_DISPLAY_NAME, getDisPlayName());
        values.put(FIELD_GROUP_ICON_SIZE, getIconSize());
        values.put(FIELD_GROUP_ITEMS, JSON.toJSONString(getItems()));
        values.put(FIELD_GROUP_INSERT_ORDER, getInsertOrder());
        values.put(FIELD_GROUP_TRACE_ID, traceId);
        return values;
    }

    /**
     * getId and setId expose the entity's groupId under the id column name; the alias pairs below
     * do the same for name, icon, click icon and checked id.
     */
    public Long getId() {
        return super.getGroupId();
    }

    public void setId(Long groupId) {
        super.setGroupId(groupId);
    }

    public String getName() {
        return super.getGroupName();
    }

    public void setName(String groupName) {
        super.setGroupName(groupName);
    }

    public String getIcon() {
        return super.getIconUrl();
    }

    public void setIcon(String iconUrl) {
        super.setIconUrl(iconUrl);
    }

    public String getClickIcon() {
        return super.getSelIconUrl();
    }

    public void setClickIcon(String selIconUrl) {
        super.setSelIconUrl(selIconUrl);
    }

    public Long getCheckedId() {
        return super.getDefaultId();
    }

    public void setCheckedId(Long defaultId) {
        super.setDefaultId(defaultId);
    }

    public List<EffectInfo> getEffectInfos() {
        return effectInfos;
    }

    @Ignore
    public void setEffectInfos(List<EffectInfo> effectInfos) {
        this.effectInfos = effectInfos;
    }
}
