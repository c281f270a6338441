/*
 * Converts an org.json tree into plain Java values recursively: parseHashMap and parseArray hand
 * each element to parseValue, which sends nested objects and arrays back to them and maps
 * JSONObject.NULL to null.
 */
package com.belratix.base;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's JSON into the game's maps and lists.
 */
public class ModelObjectManager {
    public StormHashMap parseHashMap(JSONObject json) throws JSONException {
        StormHashMap map = new StormHashMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, parseValue(json.get(key)));
        }
        return map;
    }

    protected ArrayList<Object> parseArray(JSONArray json) throws JSONException {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < json.length(); i++) {
            list.add(parseValue(json.get(i)));
        }
        return list;
    }

    protected Object parseValue(Object value) throws JSONException {
        if (value instanceof JSONObject)
            return parseHashMap((JSONObject) value);
        if (value instanceof JSONArray)
            return parseArray((JSONArray) value);
        // JSON null becomes Java null, so such a key is still present in the resulting map but
        // maps to null.
        if (value == JSONObject.NULL)
            return null;
        return value;
    }
}
