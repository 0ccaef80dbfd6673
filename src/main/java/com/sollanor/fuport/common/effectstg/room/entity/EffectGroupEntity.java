/*
 * Maps an effect group both to Room columns and, through fastjson @JSONField names, to JSON keys,
 * so one object can be filled from parsed JSON and then stored. Most getters pass their field
 * through a ListUtils helper, and every setter stores its argument unchanged. getItems is the
 * exception and returns the raw list.
 */
package com.sollanor.fuport.common.effectstg.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

import com.alibaba.fastjson.annotation.JSONField;
import com.sollanor.fuport.common.room.util.ListUtils;

import java.util.List;

public class EffectGroupEntity {

    @JSONField(name = "id")
    @PrimaryKey
    @ColumnInfo(name = "id")
    protected Long groupId;

    @JSONField(name = "name")
    @ColumnInfo(name = "name")
    protected String groupName;

    @JSONField(name = "display_name")
    @ColumnInfo(name = "display_name")
    protected String disPlayName;

    /**
     * JSON key, column name and field name differ here: icon becomes icon_url. Below,
     * icon_selected becomes click_icon and checked_id becomes default_checked_id.
     */
    @JSONField(name = "icon")
    @ColumnInfo(name = "icon_url")
    protected String iconUrl;

    @JSONField(name = "icon_selected")
    @ColumnInfo(name = "click_icon")
    protected String selIconUrl;

    /**
     * The JSON key seconds fills items, which Room stores as group_items. The field starts null,
     * and storing a List column depends on a Room TypeConverter.
     */
    @JSONField(name = "seconds")
    @ColumnInfo(name = "group_items")
    protected List<Long> items = null;

    @JSONField(name = "filter_type")
    @ColumnInfo(name = "filter_type")
    protected Integer filterType;

    @JSONField(name = "filter_level")
    @ColumnInfo(name = "filter_level")
    protected Integer filterLevel;

    @JSONField(name = "icon_size")
    @ColumnInfo(name = "icon_size")
    protected Integer iconSize;

    @ColumnInfo(name = "group_insert_order")
    protected Integer insertOrder;

    @JSONField(name = "checked_id")
    @ColumnInfo(name = "default_checked_id")
    protected Long defaultId;

    @JSONField(name = "trace_id")
    @ColumnInfo(name = "trace_id")
    protected String traceId;

    public Long getGroupId() {
        return ListUtils.orZero(groupId);
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return ListUtils.orEmpty(groupName);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDisPlayName() {
        return ListUtils.orEmpty(disPlayName);
    }

    public void setDisPlayName(String disPlayName) {
        this.disPlayName = disPlayName;
    }

    public String getIconUrl() {
        return ListUtils.orEmpty(iconUrl);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSelIconUrl() {
        return ListUtils.orEmpty(selIconUrl);
    }

    public void setSelIconUrl(String selIconUrl) {
        this.selIconUrl = selIconUrl;
    }

    /**
     * Unlike the other getters, this returns the field itself, which stays null until setItems or
     * a read fills it, so callers must check for null.
     */
    public List<Long> getItems() {
        return items;
    }

    public void setItems(List<Long> items) {
        this.items = items;
    }

    public Integer getFilterType() {
        return ListUtils.orZero(filterType);
    }

    public void setFilterType(Integer filterType) {
        this.filterType = filterType;
    }

    public Integer getFilterLevel() {
        return ListUtils.orZero(filterLevel);
    }

    public void setFilterLevel(Integer filterLevel) {
        this.filterLevel = filterLevel;
    }

    public Integer getIconSize() {
        return ListUtils.orZero(iconSize);
    }

    public void setIconSize(Integer iconSize) {
        this.iconSize = iconSize;
    }

    public Integer getInsertOrder() {
        return ListUtils.orZero(insertOrder);
    }

    public void setInsertOrder(Integer insertOrder) {
        this.insertOrder = insertOrder;
    }

    public Long getDefaultId() {
        return ListUtils.orZero(defaultId);
    }

    public void setDefaultId(Long defaultId) {
        this.defaultId = defaultId;
    }

    public String getTraceId() {
        return ListUtils.orEmpty(traceId);
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }


}
