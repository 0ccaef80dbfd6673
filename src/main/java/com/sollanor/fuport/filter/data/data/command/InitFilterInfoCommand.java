/*
 * Builds the grouped filter arrays for the filter cache and pushes the categories to the data
 * center. onResult must bind the FilterCache before execute, which reads the category array from
 * it, stores one FilterInfo array per non-empty category in infoGroups, then refreshes the filter
 * panel and applies the categories, in that order. RequestDiskFilterStructCommand queues it right
 * after InitFilterDataCommand.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterCache;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public final class InitFilterInfoCommand implements DataTask<Object>, DataCallback<FilterCache> {
   private FilterCache filterContext;
   private FilterStruct filterStruct;

   @Override
   public final void onResult(FilterCache context) {
      this.filterContext = context;
   }

   @Override
   public Object execute() {
      FilterStruct struct = this.filterStruct;
      // The struct is only checked for null here; the categories come from the cache.
      if(struct == null) {
         return null;
      } else {
         List<FilterInfo[]> infoList = new ArrayList();
         FilterCategory[] categories = this.filterContext.categories;
         if(categories.length == 0) {
            Logger.e("InitFilterInfoCommand", "filter groups info size is 0");
            return null;
         } else {
            FilterCategory[] categoryArray = categories;
            int count = categories.length;

            for(int index = 0; index < count; ++index) {
               FilterCategory category = categoryArray[index];
               // Categories with a null or empty list add no array, so infoGroups need not line up
               // with category positions: lists of 4, 0 and 2 items give two arrays, of 4 and 2.
               if(category.getFilterInfoList() != null && !category.getFilterInfoList().isEmpty()) {
                  List<FilterInfo> list = category.getFilterInfoList();
                  FilterInfo[] result = new FilterInfo[list.size()];
                  infoList.add(list.toArray(result));
               }
            }

            this.filterContext.infoGroups = infoList;
            // Both calls get the full array, empty categories included.
            FilterDataCenter.getInstance().refreshFilterPanel(categories);
            FilterDataCenter.getInstance().applyCategories(categories);
            return null;
         }
      }
   }

   public InitFilterInfoCommand(FilterStruct struct) {
      this.filterStruct = struct;
   }
}
