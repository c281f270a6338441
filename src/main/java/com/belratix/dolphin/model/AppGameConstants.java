/*
 * Fills public fields from a server map by reflection. It walks from the runtime class up to
 * Object, and for each non-static declared field whose name is a key in the map, it reads the
 * value with the getter matching the field's type. Fields of any other type, and names absent from
 * the map, are left untouched.
 */
package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The server's game constants; a subclass declares more fields, filled by name too.
 */
public class AppGameConstants {
    public int minimumLevelForItemMastery;

    public void setData(StormHashMap data) {
        for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !data.containsKey(field.getName()))
                    continue;
                // Needed for private or protected fields declared in subclasses; without it the
                // setters would throw IllegalAccessException.
                field.setAccessible(true);
                try {
                    Class<?> type = field.getType();
                    if (type == int.class)
                        field.setInt(this, data.getInt(field.getName()));
                    else if (type == float.class)
                        field.setFloat(this, data.getFloat(field.getName()));
                    else if (type == boolean.class)
                        field.setBoolean(this, data.getBoolean(field.getName()));
                    else if (type == String.class)
                        field.set(this, data.getString(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
