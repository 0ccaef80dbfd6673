/*
 * Abstract holder for the three filter data objects, filled through setters. Only effectData can
 * be read back, and the package-private constructor limits subclasses to this package.
 */
package com.sollanor.fuport.filter.data.data;

public abstract class DataSetterBase {
    private FilterDataRepository effectData;
    private FilterNetworkCache filterData;
    private FilterCache groupData;

    DataSetterBase() {
    }

    public void setGroupData(FilterCache groupData) {
        this.groupData = groupData;
    }

    public FilterDataRepository getEffectData() {
        return effectData;
    }

    public void setEffectData(FilterDataRepository effectData) {
        this.effectData = effectData;
    }

    public void setFilterData(FilterNetworkCache filterData) {
        this.filterData = filterData;
    }

}
