package com.belratix.base;

/**
 * Hears the callResult of one api call, on the UI thread.
 */
public interface StormApiRequestDelegate {
    public void apiCalledWithResult(StormHashMap callResult);
}
