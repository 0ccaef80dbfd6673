/*
 * Saves the response's groups to group storage on an io thread and reports the outcome on the
 * subject: true on success, or the exception on failure. EffectUpdateExecutor waits on this, then
 * on EffectInfoInserter, before ApplyFinisher runs.
 */
package com.sollanor.fuport.effect.executor;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;

final class GroupInserter implements io.reactivex.functions.Consumer<Object> {
   final EffectUpdateExecutor executor;
   final List groups;
   final io.reactivex.subjects.Subject<Object> subject;

   GroupInserter(EffectUpdateExecutor executor, List groups, io.reactivex.subjects.Subject<Object> subject) {
      this.executor = executor;
      this.groups = groups;
      this.subject = subject;
   }

   @Override
   public final void accept(Object value) throws Exception {
      try {
         this.executor.groupStorage.saveGroupInfos(this.groups);

         synchronized(this) {
            this.subject.onNext(Boolean.valueOf(true));
         }
      } catch (Exception e) {
          Logger.e("EffectUpdateExecutor", "failed to insert group infos", e);
         synchronized(this) {
            this.subject.onError(e);
         }
      }

   }
}
