/*
 * Writes the default checked filter id of the struct's "filter" category to settings under
 * "sys_default_filter_checked_id"; onResult must bind the repository settings before execute runs.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterDataRepository;

import java.util.Iterator;
import java.util.List;

public final class ResetFilterCheckedCommand implements DataTask<Object>, DataCallback<FilterDataRepository> {
   private SettingsStore settings;
   private FilterStruct filterStruct;

   @Override
   public final void onResult(FilterDataRepository context) {
      this.settings = context.getSettings();
   }

   public ResetFilterCheckedCommand(FilterStruct struct) {
      this.filterStruct = struct;
   }

   @Override
   public Object execute() {
      List<FilterCategory> categoryList = this.filterStruct.getFilterCategoryList();
      // A null category list, or one with no "filter" category, leaves the stored id unchanged.
      // Unlike the loop in MigrateFilterInfoCommand, this stops at the first match, so with two
      // "filter" categories the first one wins.
      if(categoryList != null) {
         Iterator<FilterCategory> categoryIter = categoryList.iterator();

         // Only the first "filter" category is taken
         while(categoryIter.hasNext()) {
            FilterCategory category = categoryIter.next();
            if("filter".equals(category.getCategory())) {
               long defaultId = category.getDefaultSelectId();
               this.settings.setLong("sys_default_filter_checked_id", defaultId);
               break;
            }
         }
      }

      return null;
   }
}
