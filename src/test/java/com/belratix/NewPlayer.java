package com.belratix;

import com.belratix.app.model.Cell;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.GameContext;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Puts the server stand-in's new player into GameContext, as a login does, with the cells started
 * now.
 */
public class NewPlayer {
    public static GameContext load() throws Exception {
        byte[] json = NewPlayer.class.getResourceAsStream("/gameserver/new_player.json").readAllBytes();
        StormHashMap gameData = new ModelObjectManager().parseHashMap(new JSONObject(new String(json, StandardCharsets.UTF_8)));
        GameContext context = GameContext.instance();
        context.foreignBoard = null;
        context.mergeChanges(gameData);
        context.userInfo.cacheSettings();
        for (Cell cell : context.board.cells)
            cell.startTime = context.now();
        return context;
    }
}
