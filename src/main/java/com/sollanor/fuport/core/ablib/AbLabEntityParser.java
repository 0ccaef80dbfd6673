/*
 * Turns an AB parameter object into entities: for each registered name found in it, the value's
 * string form goes to EntityFactory with the mapped class.
 */
package com.sollanor.fuport.core.ablib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AbLabEntityParser implements AbLabParser {
    @Override
    public final List<AbEntity> parseEntities(JSONObject abParams, Map<String, Class<? extends AbEntity>> map) {
        List<AbEntity> entities = new ArrayList<>();
        Set<Map.Entry<String, Class<? extends AbEntity>>> entrySet = map.entrySet();
        // An empty registry returns null rather than an empty list; AbLibManager treats both the
        // same way.
        if (entrySet.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, Class<? extends AbEntity>> entry : entrySet) {
            String key = entry.getKey();
            try {
                // JSONObject.get throws for a missing name, so names absent from the response are
                // skipped by the empty catch.
                Object obj = abParams.get(key);
                if (obj != null) {
                    entities.add(EntityFactory.createEntity(entry.getValue(), obj.toString()));
                }
            } catch (JSONException e) {
            }
        }
        return entities;
    }
}
