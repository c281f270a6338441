package com.belratix.dolphin;

import com.belratix.base.ApiCall;
import com.belratix.base.StormApiBase;
import com.belratix.dolphin.model.GameContext;

/**
 * The game's api client: calls that change the game are queued in order, reads ("get...") run at
 * once.
 */
public class StormApi extends StormApiBase {
    @Override
    protected boolean isBlockingCall(String method) {
        return !method.startsWith("get");
    }

    @Override
    protected void addPiggyBackedParameters(ApiCall apiCall) {
        if (apiCall.parameters != null)
            apiCall.parameters.put("clientTime", GameContext.instance().now());
    }

    @Override
    protected String getApiContext() {
        return AppBase.instance().getPackageName();
    }
}
