/*
 * Applies a default effect for eight makeup-style categories, in a fixed order, by passing the
 * first filter of each category in the cache to the data center's applyFilter with both flags
 * false. onResult must bind the FilterCache first.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterCache;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.lm.components.utils.DirUtils;

public final class SelectDefaultEffectsCommand implements DataTask<Object>, DataCallback<FilterCache> {
   private FilterCache filterContext;

   @Override
   public final void onResult(FilterCache context) {
      this.filterContext = context;
   }

   private FilterInfo findFirstInfo(String category) {
      FilterCache context = this.filterContext;
      FilterInfo info = null;
      // Yields null when the category is missing or DirUtils reports its list empty; otherwise the
      // first entry, so list order decides the default.
      if(context.findCategory(category) != null && !DirUtils.isCollectionEmpty(context.findCategory(category).getFilterInfoList())) {
         info = context.findCategory(category).getFilterInfoList().get(0);
      }

      return info;
   }

   @Override
   public Object execute() {
      // A null result is passed to applyFilter as is; each category is looked up on its own, so a
      // missing category does not stop the rest.
      FilterDataCenter.getInstance().applyFilter(this.findFirstInfo("blusher"), false, false);
      FilterDataCenter.getInstance().applyFilter(this.findFirstInfo("eyebrows"), false, false);
      FilterDataCenter.getInstance().applyFilter(this.findFirstInfo("eyeliner"), false, false);
      FilterDataCenter.getInstance().applyFilter(this.findFirstInfo("eye shadow"), false, false);
      FilterDataCenter.getInstance().applyFilter(this.findFirstInfo("shadow"), false, false);
      FilterDataCenter.getInstance().applyFilter(this.findFirstInfo("hair coloring"), false, false);
      FilterDataCenter.getInstance().applyFilter(this.findFirstInfo("contacts"), false, false);
      FilterDataCenter.getInstance().applyFilter(this.findFirstInfo("lipstick"), false, false);
      return null;
   }
}
