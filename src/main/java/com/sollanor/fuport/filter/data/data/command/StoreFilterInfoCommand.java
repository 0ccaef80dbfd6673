/*
 * Records a selected filter in the filter cache and announces it. execute stores the info in the
 * main or alternate maps, by detail type and by category, depending on the cache's isMainSet, then
 * dispatches a FilterChangeEvent describing it; for the "beautify" category it also updates the
 * global primary flag and dispatches a UseOldBeautyZipEvent. onResult must bind the cache before
 * execute.
 */
package com.sollanor.fuport.filter.data.data.command;

import android.text.TextUtils;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.UseOldBeautyZipEvent;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterCache;
import com.sollanor.fuport.filter.event.FilterChangeEvent;
import com.lm.components.thread.event.EventBus;

public final class StoreFilterInfoCommand implements DataTask<Object>, DataCallback<FilterCache> {
   private FilterCache filterContext;
   private FilterInfo filterInfo;

   @Override
   public final void onResult(FilterCache context) {
      this.filterContext = context;
   }

   public StoreFilterInfoCommand(FilterInfo info) {
      this.filterInfo = info;
   }

   @Override
   public Object execute() {
      boolean isMain = this.filterContext.isMainSet;
      if(isMain) {
         // Each map holds one entry per key, so a newer filter of the same detail type or category
         // replaces the older one.
         this.filterContext.infoByIdMain.put(this.filterInfo.getDetailType(), this.filterInfo);
         this.filterContext.infoByCategoryMap().put(this.filterInfo.getCategory(), this.filterInfo);
      } else {
         this.filterContext.infoByIdAlt.put(this.filterInfo.getDetailType(), this.filterInfo);
         this.filterContext.infoByCategoryAlt.put(this.filterInfo.getCategory(), this.filterInfo);
      }

      FilterChangeEvent evt = new FilterChangeEvent();
      evt.category = this.filterInfo.getCategory();
      evt.resourceId = this.filterInfo.getResourceId();
      // visible carries which set the filter was stored in, not a visibility read from the filter.
      evt.visible = isMain;
      evt.version = this.filterInfo.getVersion();
      evt.path = this.filterInfo.getUnzipPath();
      evt.type = this.filterInfo.getDetailType();
      evt.md5 = this.filterInfo.getMd5();
      String sliderConfig = this.filterInfo.getSliderConfig();
      // Detail type 5 with a slider config: 101 for a makeup slider, 5 otherwise; every other case 0
      byte sliderMode;
      if(evt.type == 5 && !TextUtils.isEmpty(sliderConfig)) {
         // For detail type 5, a config of just "," splits into an empty array and keeps 0;
         // "makeup_x,1" gives 101 and "level,1" gives 5.
         String[] segments = sliderConfig.split(",");
         sliderMode = 0;
         if(segments.length > 0) {
            String firstSeg = segments[0];
            if(firstSeg != null && firstSeg.contains("makeup")) {
               sliderMode = 101;
            } else {
               sliderMode = 5;
            }
         }
      } else {
         sliderMode = 0;
      }

      // The slider mode travels in the event's sortIndex field.
      evt.sortIndex = sliderMode;
      EventBus.instance.dispatch(evt);
      String category = this.filterInfo.getCategory();
      String unzipPath = this.filterInfo.getUnzipPath();
      if("beautify".equals(category)) {
         boolean isold = EffectUtils.isBeautifyVersionZero(category, unzipPath);
         GlobalConfig.setPrimaryFlag(isold);
         UseOldBeautyZipEvent event = new UseOldBeautyZipEvent();
         event.keepOld = isold;
         // keepBackup is read after setPrimaryFlag, so it reflects the flag as that call left it.
         event.keepBackup = GlobalConfig.primaryFlag;
         EventBus.instance.dispatch(event);
      }

      return null;
   }
}
