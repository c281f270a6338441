/*
 * Adds lenient typed getters to a String-keyed HashMap that holds parsed server and game data. A
 * getter returns a default where the value is missing or unusable: 0 or false for numbers and
 * booleans, "" for strings, and null or a supplied default for lists and nested maps. Callers can
 * therefore read uncertain keys without checks of their own.
 */
package com.belratix.base;

import java.util.HashMap;
import java.util.List;

public class StormHashMap extends HashMap<String, Object> {
    private static final long serialVersionUID = -6716264854954954958L;

    public final static StormHashMap EMPTY_MAP = new ImmutableStormHashMap();

    /**
     * An Integer is returned directly and anything else is parsed from its toString(). A Long 5 or
     * the string "5" gives 5, while 2.5, "abc" or a value beyond int range gives 0.
     */
    public int getInt(String key) {
        Object num = get(key);
        int val = 0;
        if (num != null) {
            if (num instanceof Integer) {
                val = ((Integer) num).intValue();
            }
            else {
                try {
                    val = Integer.parseInt(num.toString());
                }
                catch (NumberFormatException e) {
                }
            }
        }
        
        return val;
    }
    
    /**
     * Accepts Integer and Long directly and parses anything else from its text, with 0 on failure.
     */
    public long getLong(String key) {
        Object num = get(key);
        long val = 0L;
        if (num != null) {
            if (num instanceof Integer)
                val = ((Integer)num).intValue();
            else if (num instanceof Long)
                val = ((Long)num).longValue();
            else {
                try {
                    val = Long.parseLong(num.toString());
                }
                catch (NumberFormatException e) { }
            }
        }
        return val;
    }
    
    /**
     * A Double matches no type test and is read through its text, so 1.5 gives 1.5f; unparseable
     * text gives 0.
     */
    public float getFloat(String key) {
        Object num = get(key);
        float val = 0;
        if (num != null) {
            if (num instanceof Integer)
                val = ((Integer)num).intValue();
            else if (num instanceof Long)
                val = ((Long)num).longValue();
            else if (num instanceof Float)
                val = ((Float) num).floatValue();
            else {
                try {
                    val = Float.parseFloat(num.toString());
                }
                catch (NumberFormatException e) {
                }
            }
        }
        
        return val;
    }
    
    /**
     * True for Boolean true, a non-zero Integer, "true" in any case, or text that parses to a
     * non-zero int such as "2". The last fallback, parseBoolean, accepts only "true", which is
     * already handled, so other text such as "yes" gives false.
     */
    public boolean getBoolean(String key) {
        Object boolVal = get(key);
        boolean val = false;
        if (boolVal != null) {
            if (boolVal instanceof Boolean)
                val = ((Boolean) boolVal).booleanValue();
            else if (boolVal instanceof Integer) {
                val = ((Integer) boolVal).intValue() != 0;
            }
            else if ("true".equalsIgnoreCase(boolVal.toString()))
                val = true;
            else {
                try {
                    val = Integer.parseInt(boolVal.toString()) != 0;
                }
                catch (NumberFormatException e) {
                    val = Boolean.parseBoolean(boolVal.toString());
                }
            }
        }
        
        return val;
    }

    /**
     * Never returns null; a missing key or a null value gives "".
     */
    public String getString(String key) {
        Object val = get(key);
        return val != null ? val.toString() : "";
    }
    
    /**
     * An empty or missing name becomes "No Name".
     */
    public String getName(String key) {
        String name = getString(key);
        if (name.length() == 0)
            name = "No Name";
        return name;
    }
    
    /**
     * Null when the key is missing or holds something other than a List; the overload below
     * returns def instead.
     */
    public List<?> getArray(String key) {
        Object val = get(key);
        List<?> list = null;
        if (val != null && val instanceof List)
           list = (List<?>)val;
        return list;
    }
    
    public List<?> getArray(String key, List<?> def) {
        Object val = get(key);
        List<?> list = null;
        if (val != null && val instanceof List)
           list = (List<?>)val;
        else
            list = def;
        return list;
    }
    
    /**
     * Only a nested StormHashMap counts; a plain HashMap or any other type gives null, or def in
     * the overload below.
     */
    public StormHashMap getDictionary(String key) {
        Object val = get(key);
        StormHashMap map = null;
        if (val != null && val instanceof StormHashMap)
           map = (StormHashMap)val;
        return map;
    }
    
    public StormHashMap getDictionary(String key, StormHashMap def) {
        Object val = get(key);
        StormHashMap map = null;
        if (val != null && val instanceof StormHashMap)
           map = (StormHashMap)val;
        else
            map = def;
        return map;
    }
    
    /**
     * Overloads equals(Object) instead of overriding it, so HashMap's own equals still applies
     * when the argument's static type is Object. Once sizes match, checking every key of this map
     * is enough, and a null value matches only a key that map2 also holds with null.
     */
    public boolean equals(StormHashMap map2) {
        if (this.size() != map2.size()) {
            return false;
        }
        for (String key : this.keySet()) {
            Object value1 = this.get(key);
            if (value1 == null && (map2.get(key) != null || !map2.containsKey(key))) {
                return false;
            }
            if (value1 != null && !value1.equals(map2.get(key))) {
                return false;
            }
        }
        return true;
        
    }
}
