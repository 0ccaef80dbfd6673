/*
 * Merges the latest remote filter list from a FilterStruct with the infos already stored, then
 * persists the result. onResult must supply the settings, effect storage and database before
 * execute runs. Each remote info is classed as changed or new, and each stored info absent from
 * the remote list is marked offline. InsertEffectInfosTask writes both lists on the calling
 * thread, and InsertFilterLabelInfosTask replaces the label table on an RxJava io thread.
 */
package com.sollanor.fuport.filter.data.data.command;

import android.util.LongSparseArray;

import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterDataRepository;
import com.sollanor.fuport.filter.data.data.storage.FilterStorage;
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.sdk.utils.Logger;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UpdateFilterInfoCommand implements DataTask<Object>, DataCallback<FilterDataRepository>
{
    com.sollanor.fuport.filter.db.FilterStorage database;
    FilterStorage effectStorage;
    private FilterStruct filterStruct;
    private Single<List<FilterInfo>> filterInfoSource;
    private SettingsStore settings;

    public UpdateFilterInfoCommand(FilterStruct filterStruct, Single<List<FilterInfo>> filterInfoSource)
    {
        this.filterStruct = filterStruct;
        this.filterInfoSource = filterInfoSource;
    }

    private Void updateFilterInfos()
    {
        ArrayList updatedInfos = new ArrayList();
        ArrayList newInfos = new ArrayList();
        List remoteInfos = filterStruct.getAllFilterInfoList();
        // blockingGet waits on the calling thread until the stored list arrives, and rethrows if
        // the Single fails.
        List storedInfos = (List)filterInfoSource.blockingGet();
        LongSparseArray storedById = new LongSparseArray();
        FilterInfo storedEntry;
        for(Iterator storedIterator = storedInfos.iterator(); storedIterator.hasNext(); storedById.put(storedEntry.getResourceId(), storedEntry))
            storedEntry = (FilterInfo)storedIterator.next();

        LongSparseArray remoteById = new LongSparseArray();
        if(remoteInfos != null)
        {
            Iterator remoteIterator = remoteInfos.iterator();
            while(remoteIterator.hasNext())
            {
                FilterInfo remoteInfo = (FilterInfo)remoteIterator.next();
                if(remoteInfo.isNone())
                    EffectUtils.putEffectId(remoteInfo.getCategory(), remoteInfo.getResourceId());
                remoteById.put(remoteInfo.getResourceId(), remoteInfo);
                // Detail type 5 marks the default filter that the selection commands fall back to;
                // if several remote infos carry it, the last one wins.
                if(remoteInfo.getDetailType() == 5)
                    settings.setLong("sys_default_filter_checked_id", remoteInfo.getResourceId());
                if(storedById.size() > 0 && storedById.indexOfKey(remoteInfo.getResourceId()) >= 0)
                {
                    boolean newerVersion;
                    if(((FilterInfo)storedById.get(remoteInfo.getResourceId())).getVersion() < remoteInfo.getVersion())
                        newerVersion = true;
                    else
                        newerVersion = false;
                    // An existing info is rewritten when the remote version is higher, or when
                    // setting 1012 equals 1, which forces every matching info through and is
                    // cleared at the end of the pass. Equal versions with the flag at 0 leave the
                    // stored row as it is.
                    if(newerVersion || settings.getInt(1012, 0) == 1)
                    {
                        FilterInfo storedInfo = (FilterInfo)storedById.get(remoteInfo.getResourceId());
                        // An unchanged zip URL with download status 3 keeps the local download
                        // state and unzip path; a different URL sets status 4 instead.
                        if(remoteInfo.getZipUrl().equals(storedInfo.getZipUrl()) && storedInfo.getDownloadStatus() == 3)
                        {
                            remoteInfo.setDownloadStatus(storedInfo.getDownloadStatus());
                            remoteInfo.setUnzipUrl(storedInfo.getUnzipPath());
                            Logger.i("UpdateFilterInfoCommand", "update info without url change");
                        }
                        if(!remoteInfo.getZipUrl().equals(storedInfo.getZipUrl()))
                            remoteInfo.setDownloadStatus(4);
                        // Visibility and the collection, download, use and update-fail times come
                        // from the stored copy, so a rewrite keeps them.
                        remoteInfo.setVisible(storedInfo.isVisible());
                        remoteInfo.setCollectionTime(storedInfo.getCollectionTime());
                        remoteInfo.setDownloadTime(storedInfo.getDownloadTime());
                        remoteInfo.setUseTime(storedInfo.getUseTime());
                        remoteInfo.setUpdateFailTime(storedInfo.getUpdateFailTime());
                        remoteInfo.setUseStatus(1);
                        updatedInfos.add(remoteInfo);
                    }
                    // Matched ids are removed whether or not they were rewritten, so only stored
                    // infos missing from the remote list remain for the offline pass.
                    storedById.remove(remoteInfo.getResourceId());
                    continue;
                }
                remoteInfo.setUseStatus(1);
                remoteInfo.setBitMask(remoteInfo.getAllBitMask());
                newInfos.add(remoteInfo);
            }
        }
        // Stored filters missing from the new data are marked offline
        for(int i = 0; i < storedById.size(); i++)
        {
            // Example: stored ids 10 (version 1) and 11, remote ids 10 (version 2) and 12. Id 10
            // is updated, 12 is inserted, and 11 ends here with use status 2. A null remote list
            // sends every stored info here.
            FilterInfo offlineInfo = (FilterInfo)storedById.valueAt(i);
            offlineInfo.setUseStatus(2);
            Logger.i("UpdateFilterInfoCommand", (new StringBuilder()).append(offlineInfo.getResourceId()).append(" is down line").toString());
            updatedInfos.add(offlineInfo);
        }

        io.reactivex.subjects.Subject insertResult = io.reactivex.subjects.ReplaySubject.create().toSerialized();
        // just(1) with no scheduler runs InsertEffectInfosTask synchronously here, so both info
        // lists are written before the label step starts; ReplaySubject keeps the outcome for any
        // later subscriber.
        io.reactivex.Observable.just(Integer.valueOf(1)).subscribe(new InsertEffectInfosTask(this, newInfos, updatedInfos, insertResult));
        io.reactivex.Completable.fromObservable(insertResult.hide());
        List<FilterLabelInfo> labelInfos = filterStruct.getAllFilterLabelInfoList();
        io.reactivex.subjects.Subject labelResult = io.reactivex.subjects.ReplaySubject.create().toSerialized();
        // observeOn(io) moves the label replacement onto an io thread, so this method can return,
        // and reset flag 1012, before the label table is rewritten.
        io.reactivex.Observable.just(Integer.valueOf(1)).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new InsertFilterLabelInfosTask(this, labelInfos, labelResult));
        io.reactivex.Completable.fromObservable(labelResult.hide());
        settings.setInt(1012, 0);
        return null;
    }

    @Override
    public final void onResult(FilterDataRepository dataSetter)
    {
        FilterDataRepository repository = dataSetter;
        settings = repository.getSettings();
        effectStorage = repository.getStore();
        database = repository.getFilterDb();
    }

    @Override
    public final Object execute()
    {
        return updateFilterInfos();
    }
}
