package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterDataRepository;
import com.sollanor.fuport.filter.data.data.storage.OldFilterLoader;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.List;

/**
 * Loads every old FilterInfo through the OldFilterLoader inside the callback, not in execute
 * itself.
 */
public final class LoadOldFilterCommand implements DataTask, DataCallback {
   OldFilterLoader oldFilterLoader;

   @Override
   public final void attach(DataSetterBase context) {
      this.oldFilterLoader = ((FilterDataRepository)context).getStore();
   }

   @Override
   public Object execute() {
      io.reactivex.subjects.c subject = new io.reactivex.subjects.a<>().aok();
      io.reactivex.n.aV(1).a(io.reactivex.d.a.h(io.reactivex.e.a.eGw)).d((new io.reactivex.b.e() {
         @Override
         public final void accept(Object t) throws Exception {
            try {
               List<FilterInfo> oldList = oldFilterLoader.getAllEffectInfos();
               List<FilterInfo> infoList = oldList;
               // This locks the anonymous callback instance, not the command.
               synchronized (this) {
                  subject.onNext(infoList);
               }
            } catch (Exception e) {
               Logger2.e("GetSingleCommand", "failed to get old effctinfos", e);
               synchronized (this) {
                  subject.onError(e);
               }
            }

         }
      }));
      return subject.anI().anG();
   }
}
