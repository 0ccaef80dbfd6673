/*
 * Groups the stored-side handles that commands read and write: the settings store captured at
 * construction, a list storage created on first use, and the filter database's singleton. The
 * package-private constructor limits creation to this package, where FilterDataCenter builds one.
 */
package com.sollanor.fuport.filter.data.data;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.data.storage.DbFilterStorage;
import com.sollanor.fuport.filter.data.data.storage.FilterStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stored side of the filter data: the settings store, the filter list storage and the filter
 * database, handed to the commands that read or write them.
 */
public final class FilterDataRepository extends DataSetterBase {

    public SettingsStore settings = SettingsStore.getInstance();
    /** Told when the filter struct is loaded or its update fails. */
    public List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private FilterStorage store;

    FilterDataRepository() {
    }

    public SettingsStore getSettings() {
        return settings;
    }

    /**
     * Synchronized so that concurrent first calls create only one DbFilterStorage.
     */
    public synchronized FilterStorage getStore() {
        if (store == null) {
            store = new DbFilterStorage();
        }
        return store;
    }

    /**
     * Not cached here; each call reads the holder's current instance.
     */
    public com.sollanor.fuport.filter.db.FilterStorage getFilterDb() {
        return com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance;
    }
}
