/*
 * Builds AB entities from JSON strings with one lazily created Gson that all calls share; input
 * Gson cannot parse throws out of createEntity.
 */
package com.sollanor.fuport.core.ablib;

import com.google.gson.Gson;

/**
 * 实体工厂
 */
public final class EntityFactory {
    private static Gson gson;

    static AbEntity createEntity(Class<? extends AbEntity> clazz, String json) {
        return getGson().fromJson(json, clazz);
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
