package com.belratix.base;

/**
 * Hears every callResult of the api, before and after the call's own delegate.
 */
public interface StormApiDelegate {
    public void willReceiveResult(StormHashMap callResult);

    public void didReceiveResult(StormHashMap callResult);
}
