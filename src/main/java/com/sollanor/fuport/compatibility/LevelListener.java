/*
 * Gives every config section one reflective reader. Only fields declared on the runtime class are
 * scanned, static ones included, which is how SvrDeviceInfo's static sections are reached through
 * INSTANCE. Converters are looked up by name on LevelListener itself. A failure on one field is
 * caught inside the loop, so it never stops the remaining fields.
 */
package com.sollanor.fuport.compatibility;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * One section of the device compatibility config. {@link #parse(JSONObject)} sets each field
 * marked with {@link SvrDeviceInfo.ConfigHandler} from the value under its key: a field that is
 * itself a section reads the nested object, a named converter turns the raw value first, and a
 * missing or unreadable value leaves the field as it was.
 */
public abstract class LevelListener {

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        for (Field field : getClass().getDeclaredFields()) {
            SvrDeviceInfo.ConfigHandler handler = field.getAnnotation(SvrDeviceInfo.ConfigHandler.class);
            // A key holding JSON null counts as present and reaches the converters. A boolean
            // field becomes false, an int field keeps its value, and a String field becomes
            // "null".
            if (handler == null || !json.has(handler.key())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object raw = json.get(handler.key());
                Class<?> type = field.getType();
                // Sections are filled in place, so a nested object only overwrites the keys it
                // carries.
                if (LevelListener.class.isAssignableFrom(type)) {
                    LevelListener section = (LevelListener) field.get(this);
                    if (section != null && raw instanceof JSONObject) {
                        section.parse((JSONObject) raw);
                    }
                } else if (!handler.converter().isEmpty()) {
                    // Only convertEnable and convertNum can be named here. Any other name throws
                    // NoSuchMethodException, and the field keeps its value.
                    Method converter = LevelListener.class.getDeclaredMethod(handler.converter(), Object.class);
                    field.set(this, converter.invoke(this, raw));
                } else if (type == boolean.class) {
                    field.setBoolean(this, convertEnable(raw));
                } else if (type == int.class) {
                    field.setInt(this, convertNum(raw));
                } else if (type == String.class) {
                    field.set(this, String.valueOf(raw));
                }
            } catch (Exception e) {
                // a value of the wrong kind keeps the default
            }
        }
    }

    /** true, "true" and any non-zero number (also as text) are on. */
    Boolean convertEnable(Object raw) {
        if (raw instanceof Boolean) {
            return (Boolean) raw;
        }
        String text = String.valueOf(raw).trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        try {
            // For example, "0.0" gives false, "2" gives true, and "yes" fails to parse and gives
            // false.
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A number, or a number in text; a fraction is cut. */
    Integer convertNum(Object raw) {
        if (raw instanceof Number) {
            return ((Number) raw).intValue();
        }
        // Truncates toward zero, so "3.9" gives 3 and -2.5 gives -2. Text that is not a number
        // throws NumberFormatException, which parse catches.
        return (int) Double.parseDouble(String.valueOf(raw).trim());
    }
}
