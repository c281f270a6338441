package com.belratix;

import com.belratix.base.ModelObjectManager;
import com.belratix.dolphin.model.GameContext;

import gameserver.GameServer;

/**
 * Puts the server stand-in's new player into GameContext, as a login does.
 */
public class NewPlayer {
    public static GameContext load() throws Exception {
        GameContext context = GameContext.instance();
        context.foreignBoard = null;
        context.mergeChanges(new ModelObjectManager().parseHashMap(GameServer.newPlayer()));
        context.userInfo.cacheSettings();
        return context;
    }
}
