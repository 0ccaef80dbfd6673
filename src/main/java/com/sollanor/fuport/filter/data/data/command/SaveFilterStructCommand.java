/*
 * Persists struct-level values in the repository settings and then starts cleanup on the filter
 * storage; onResult must bind the storage and settings before execute.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterDataRepository;
import com.sollanor.fuport.filter.data.data.CleanDownLineAction;
import com.sollanor.fuport.filter.db.FilterStorage;

import kotlin.jvm.functions.Function1;

/**
 * Writes the struct-level settings of a FilterStruct and then hands the filter storage to
 * CleanDownLineAction (drops used filters and their files). onResult needs a FilterDataRepository.
 */
public final class SaveFilterStructCommand implements DataTask<Object>, DataCallback<FilterDataRepository> {
   private FilterStorage filterDatabase;
   private SettingsStore settings;
   private FilterStruct filterStruct;

   @Override
   public final void onResult(FilterDataRepository context) {
      FilterDataRepository dataStore = context;
      this.filterDatabase = dataStore.getFilterDb();
      this.settings = dataStore.getSettings();
   }

   public SaveFilterStructCommand(FilterStruct struct) {
      this.filterStruct = struct;
   }

   @Override
   public Object execute() {
      Long.valueOf(System.currentTimeMillis());
      // RequestDiskFilterStructCommand reads key 20206 back as the URL prefix and builds no struct
      // from disk while it is empty.
      this.settings.setString(20206, this.filterStruct.getUrlPrefix());
      this.settings.setInt("initialized_effect_visible_status", 1);
      // Key 1013 takes the struct's config version and key 1012 is reset to 0.
      this.settings.setInt(1013, this.filterStruct.getConfigVersion());
      this.settings.setInt(1012, 0);
      FilterStorage storage = this.filterDatabase;
      // The storage is passed both directly and inside the CleanDownLineAction built on it.
      org.jetbrains.anko.b.a(storage, (Function1)(new CleanDownLineAction(storage)));
      return null;
   }
}
