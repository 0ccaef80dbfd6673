/*
 * Maps an AB parameter object to entities through a name-to-class registry.
 */
package com.sollanor.fuport.core.ablib;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface AbLabParser {
    List<AbEntity> parseEntities(JSONObject abParams, Map<String, Class<? extends AbEntity>> map);
}
