/*
 * Keeps AB values by key, both in memory and in SettingsStore; AbLibManager reads the stored copy
 * back by name on its next construction.
 */
package com.sollanor.fuport.core.ablib;

import androidx.annotation.NonNull;

import com.sollanor.fuport.common.storage.SettingsStore;

import java.util.HashMap;
import java.util.Map;

final class AbLabStorage {
    private Map<String, String> entries = new HashMap<>();

    AbLabStorage() {
    }

    final void putValue(@NonNull String key, @NonNull String value) {
        this.entries.put(key, value);
        SettingsStore.getInstance().setString(key, value);
    }
}
