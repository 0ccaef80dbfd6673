/*
 * Saves each category's current filter order: for every category with a filter list it builds the
 * list of resource ids and a comma-joined string, sets that order on the matching FilterManager
 * category and on the struct's own category, and writes the string to the manager's preferences
 * under the category name. The cache given to onResult is not used.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterManager;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterCache;

import java.util.ArrayList;
import java.util.List;

public final class SaveFilterOrderCommand implements DataTask<Object>, DataCallback<FilterCache> {
   private FilterStruct filterStruct;

   @Override
   public final void onResult(FilterCache context) {
   }

   @Override
   public Object execute() {
      return this.saveOrder();
   }

   public SaveFilterOrderCommand(FilterStruct struct) {
      this.filterStruct = struct;
   }

   private Void saveOrder() {
      List<FilterCategory> categoryList = this.filterStruct.getFilterCategoryList();
      FilterManager manager = FilterManager.Holder.instance;
      if(categoryList != null && !categoryList.isEmpty()) {
         for(FilterCategory category : categoryList) {
            List<Long> orderList = new ArrayList<>();
            List<FilterInfo> infoList = category.getFilterInfoList();
            // A null list skips the category; an empty list writes an empty order and an empty
            // string.
            if(infoList != null) {
               StringBuilder orderBuilder = new StringBuilder();

               for(int index = 0; index < infoList.size(); ++index) {
                  long id = infoList.get(index).getResourceId();
                  orderList.add(id);
                  // Ids 12, 7 and 30 build "12,7,30": a comma follows every id but the last.
                  orderBuilder.append(id);
                  if(index < infoList.size() - 1) {
                     orderBuilder.append(",");
                  }
               }

               // The lock on the manager covers only its category list; matching is by name, so
               // every manager category with that name gets the order.
               synchronized(manager) {
                  for(FilterCategory mgrCategory : manager.mFilterCategoryList) {
                     if(mgrCategory.getCategory().equals(category.getCategory())) {
                        mgrCategory.setFilterInfoOrderList(orderList);
                     }
                  }
               }

               category.setFilterInfoOrderList(orderList);
               manager.prefs.mSharedPreferences.edit().putString(category.getCategory(), orderBuilder.toString()).apply();
            }
         }
      }

      return null;
   }
}
