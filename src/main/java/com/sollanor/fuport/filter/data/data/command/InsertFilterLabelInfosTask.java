/*
 * Consumer that replaces the whole filter_label_info table with the label list carried by
 * UpdateFilterInfoCommand, inside one transaction on the owner's database, then signals completion
 * on a subject. A null or empty list leaves the table untouched and still reports true.
 */
package com.sollanor.fuport.filter.data.data.command;

import android.database.sqlite.SQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.sdk.utils.Logger;

import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;

final class InsertFilterLabelInfosTask
    implements Consumer
{

    final io.reactivex.subjects.Subject completer;
    final List labelInfos;
    final UpdateFilterInfoCommand owner;

    InsertFilterLabelInfosTask(UpdateFilterInfoCommand owner, List labelInfos, io.reactivex.subjects.Subject completer)
    {
        this.owner = owner;
        this.labelInfos = labelInfos;
        this.completer = completer;
    }

    @Override
    public final void accept(Object obj)
        throws Exception
    {
        try
        {
            com.sollanor.fuport.filter.db.FilterStorage filterStorage = owner.database;
            List list = labelInfos;
            if(list != null && list.size() != 0)
            {
                // Opening the writable database sits inside the outer try, so a failure here goes
                // to onError rather than being swallowed.
                SupportSQLiteDatabase writableDatabase = filterStorage.database.getOpenHelper().getWritableDatabase();
                writableDatabase.beginTransaction();
                try
                {
                    // Every existing row is deleted before the inserts, so labels absent from the
                    // new list disappear; the deletion only becomes permanent if the transaction
                    // is marked successful.
                    writableDatabase.delete("filter_label_info", null, null);
                    Logger.i("FilterStorageV2", "delete all data FromDb");
                    Iterator iterator = list.iterator();
                    int i = 0;
                    while(iterator.hasNext())
                    {
                        FilterLabelInfo labelInfo = (FilterLabelInfo)iterator.next();
                        // insertOrder follows list position, so three labels get 0, 1 and 2.
                        // CONFLICT_REPLACE overwrites a row that clashes on a unique key instead
                        // of failing.
                        labelInfo.setInsertOrder(i);
                        i++;
                        writableDatabase.insert("filter_label_info", SQLiteDatabase.CONFLICT_REPLACE, labelInfo.getDatabaseContentValues());
                    }
                    writableDatabase.setTransactionSuccessful();
                }
                catch(Exception exception)
                {
                    // An error here is logged and swallowed; endTransaction then runs without
                    // setTransactionSuccessful, so SQLite rolls back the delete and the inserts,
                    // and the subject still receives true.
                    Logger.i("FilterStorageV2", (new StringBuilder("insertLabelInfoList error:")).append(exception.toString()).toString());
                }
                finally
                {
                    writableDatabase.endTransaction();
                }
            }
            synchronized(this)
            {
                completer.onNext(Boolean.valueOf(true));
            }
            return;
        }
        catch(Exception exception)
        {
            Logger.e("UpdateFilterInfoCommand", "failed to insert filter label infos", exception);
            synchronized(this)
            {
                completer.onError(exception);
            }
        }
    }
}
