/*
 * Records the default checked filter, then, on an upgraded app, copies per-filter state from the
 * old effect records onto the new FilterInfo objects. onResult must bind the repository settings
 * before execute. The "sys_need_migrate_filter_info" flag defaults to 1 and is set to 0 on every
 * path after the first loop, so the copy runs at most once until that flag holds 1 again.
 */
package com.sollanor.fuport.filter.data.data.command;

import android.util.LongSparseArray;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterDataRepository;
import com.sollanor.fuport.filter.db.FilterStorage;

import java.util.List;

public final class MigrateFilterInfoCommand implements DataTask<Object>, DataCallback<FilterDataRepository> {
   private SettingsStore settings;
   private FilterStruct filterStruct;

   @Override
   public final void onResult(FilterDataRepository context) {
      this.settings = context.getSettings();
   }

   public MigrateFilterInfoCommand(FilterStruct struct) {
      this.filterStruct = struct;
   }

   @Override
   public Object execute() {
      List<FilterCategory> categoryList = this.filterStruct.getFilterCategoryList();
      if(categoryList != null) {
         // There is no break, so if several categories are named "filter", the last one's default
         // id is the one left stored.
         for(FilterCategory category : categoryList) {
            if("filter".equals(category.getCategory())) {
               long defaultId = category.getDefaultSelectId();
               this.settings.setLong("sys_default_filter_checked_id", defaultId);
            }
         }
      }

      // A fresh install, not an upgrade, only clears the flag.
      if(!FuCore.instance.upgraded) {
         this.settings.setInt("sys_need_migrate_filter_info", 0);
         return null;
      } else {
         int needMigrate = this.settings.getInt("sys_need_migrate_filter_info", 1);
         if(needMigrate != 1) {
            this.settings.setInt("sys_need_migrate_filter_info", 0);
            return null;
         } else {
            List<FilterInfo> list = this.filterStruct.getAllFilterInfoList();
            List<EffectInfo> oldList = FilterStorage.getAllEffectInfos();
            LongSparseArray<EffectInfo> oldMap = new LongSparseArray<>();
            int typeFourCount = 0;

            for(EffectInfo oldInfo : oldList) {
               // Keyed by effect id; a repeated id keeps the later record.
               oldMap.put(oldInfo.getEffectId(), oldInfo);
               if(oldInfo.getType() == 4) {
                  ++typeFourCount;
               }
            }

            boolean isOldVersion;
            // Legacy effects are flagged when the old version code is below 300 or more than one
            // old record has type 4; e.g. version 310 with two type-4 records still sets it. This
            // code only ever sets the flag to true.
            if(FuCore.instance.getOldVersionCode() < 300) {
               isOldVersion = true;
            } else {
               isOldVersion = false;
            }

            if(typeFourCount > 1 || isOldVersion) {
               EffectUtils.hasLegacyEffects = true;
            }

            // Carry visibility, use time and collection time over from the old effect records
            for(int i = 0; i < list.size(); ++i) {
               FilterInfo filterInfo1 = list.get(i);
               // A new filter matches an old record by its resource id; filters with no old record
               // keep their current values.
               EffectInfo newInfo = oldMap.get(filterInfo1.getResourceId());
               if(newInfo != null) {
                  filterInfo1.setVisible(newInfo.getIsVisible());
                  filterInfo1.setUseTime(newInfo.getUseTime());
                  filterInfo1.setCollectionTime(newInfo.getCollectionTime());
               }
            }

            this.settings.setInt("sys_need_migrate_filter_info", 0);
            return null;
         }
      }
   }
}
