/*
 * Consumer that writes the new and changed FilterInfo rows prepared by UpdateFilterInfoCommand
 * into the owner's effect storage and reports the outcome on a subject. The incoming value is only
 * a trigger and is ignored. effectStorage must already have been set by the owner's onResult when
 * this runs.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.lemon.faceu.sdk.utils.Logger;

import io.reactivex.functions.Consumer;

import java.util.List;

final class InsertEffectInfosTask
    implements Consumer
{

    final io.reactivex.subjects.Subject completer;
    final List insertList;
    final UpdateFilterInfoCommand owner;
    final List updateList;

    InsertEffectInfosTask(UpdateFilterInfoCommand owner, List insertList, List updateList, io.reactivex.subjects.Subject completer)
    {
        this.owner = owner;
        this.insertList = insertList;
        this.updateList = updateList;
        this.completer = completer;
    }

    @Override
    public final void accept(Object obj)
        throws Exception
    {
        try
        {
            // Inserts go first; if saving them throws, the update list is not written and the
            // subject receives the error instead of true.
            owner.effectStorage.saveFilterInfoList(insertList);
            owner.effectStorage.updateFilterInfoList(updateList);
            synchronized(this)
            {
                completer.onNext(Boolean.valueOf(true));
            }
            return;
        }
        catch(Exception exception)
        {
            Logger.e("UpdateFilterInfoCommand", "failed to insert effect infos", exception);
            synchronized(this)
            {
                completer.onError(exception);
            }
        }
    }
}
