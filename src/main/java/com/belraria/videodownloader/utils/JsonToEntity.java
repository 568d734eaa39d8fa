package com.belraria.videodownloader.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a new object's public fields from the same-named keys of a JSON object.
 */
public class JsonToEntity {

    /**
     * Copies every present, non-null key into the public non-static, non-final field of that
     * name; returns null when the object cannot be made or a field cannot be set.
     */
    public static Object jsonToEntity(JSONObject json, Class<?> cls) {
        try {
            // Needs a public no-argument constructor; without one the catch returns null.
            Object entity = cls.newInstance();
            for (Field field : cls.getFields()) {
                String name = field.getName();
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || !json.has(name) || json.isNull(name)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    // A value of the wrong kind gets the opt default (0, NaN for doubles, false)
                    // instead of being skipped.
                    field.set(entity, json.optInt(name));
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, json.optLong(name));
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, json.optDouble(name));
                } else if (type == float.class || type == Float.class) {
                    // Read as double, then narrowed, so digits beyond float precision are lost.
                    field.set(entity, (float) json.optDouble(name));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, json.optBoolean(name));
                } else if (type == String.class) {
                    // Non-string values come back as their text, e.g. 12 gives "12".
                    field.set(entity, json.optString(name));
                } else if (type.isInstance(json.opt(name))) {
                    field.set(entity, json.opt(name));
                }
            }
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
