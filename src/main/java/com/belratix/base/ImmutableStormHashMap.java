/*
 * Read-only StormHashMap: each of the four mutators overridden here throws
 * UnsupportedOperationException, so a shared instance cannot be altered through them.
 */
package com.belratix.base;

import java.util.Map;

/**
 * A StormHashMap that can't be changed; every mutator throws.
 */
public class ImmutableStormHashMap extends StormHashMap {
    private static final long serialVersionUID = 1L;

    @Override
    public Object put(String key, Object value) {
        // Throwing rather than ignoring the call makes an accidental write fail at its call site.
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }
}
