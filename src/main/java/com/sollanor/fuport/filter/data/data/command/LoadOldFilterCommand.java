/*
 * Loads the stored filter list off the calling thread and returns it as a Single. onResult must
 * bind the repository's store first; execute schedules the read on the io scheduler and returns at
 * once, and the Single later emits the list or the read's exception.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterDataRepository;
import com.sollanor.fuport.filter.data.data.storage.FilterStorage;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;

public final class LoadOldFilterCommand implements DataTask<io.reactivex.Single<List<FilterInfo>>>, DataCallback<FilterDataRepository> {
   FilterStorage oldFilterLoader;

   @Override
   public final void onResult(FilterDataRepository context) {
      this.oldFilterLoader = context.getStore();
   }

   @Override
   public io.reactivex.Single<List<FilterInfo>> execute() {
      // A replay subject keeps the emitted list or error, so a subscriber that arrives after the
      // background read has finished still receives it.
      final io.reactivex.subjects.Subject<List<FilterInfo>> subject = io.reactivex.subjects.ReplaySubject.<List<FilterInfo>>create().toSerialized();
      // The value 1 only triggers the work and is never read.
      io.reactivex.Observable.just(1).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((new io.reactivex.functions.Consumer<Object>() {
         @Override
         public final void accept(Object t) throws Exception {
            try {
               List<FilterInfo> oldList = oldFilterLoader.getFilterInfoList();
               List<FilterInfo> infoList = oldList;
               synchronized (this) {
                  subject.onNext(infoList);
               }
            } catch (Exception e) {
               Logger.e("GetSingleCommand", "failed to get old effctinfos", e);
               synchronized (this) {
                  subject.onError(e);
               }
            }

         }
      }));
      // firstOrError turns the first emission into the Single's success and an onError into its
      // failure.
      return subject.firstOrError();
   }
}
