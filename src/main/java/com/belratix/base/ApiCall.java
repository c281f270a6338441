package com.belratix.base;

/**
 * One call to the game's server: the method, its parameters and who hears the answer.
 */
public class ApiCall {
    public String method;
    public StormHashMap parameters;
    public StormApiRequestDelegate delegate;
    public boolean synchronously;

    public ApiCall(String method, StormHashMap parameters, StormApiRequestDelegate delegate) {
        this.method = method;
        this.parameters = parameters;
        this.delegate = delegate;
    }
}
