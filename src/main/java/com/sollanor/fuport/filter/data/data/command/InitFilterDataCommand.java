/*
 * Copies a freshly received FilterStruct into the shared FilterCache. onResult must hand over the
 * cache before execute runs, because execute dereferences it without a check.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterCache;

public final class InitFilterDataCommand implements DataTask<Object>, DataCallback<FilterCache>
{
    private FilterCache filterData;
    private FilterStruct filterStruct;

    @Override
    public final void onResult(FilterCache dataSetter)
    {
        filterData = dataSetter;
    }

    public InitFilterDataCommand(FilterStruct filterStruct)
    {
        this.filterStruct = filterStruct;
    }

    @Override
    public final Object execute()
    {
        // A null struct still reaches setFilterStruct and addComplexionCategory, but the prefix
        // and the category array then keep their earlier values.
        if(filterStruct != null)
            filterData.mPrefix = filterStruct.getUrlPrefix();
        filterData.setFilterStruct(filterStruct);
        filterData.addComplexionCategory();
        // The category array is replaced after addComplexionCategory has run, and it follows the
        // order of the struct's category list.
        if(filterStruct != null)
            filterData.categories = filterStruct.getFilterCategoryList().toArray(new FilterCategory[filterStruct.getFilterCategoryList().size()]);
        return null;
    }
}
