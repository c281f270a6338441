package com.belratix.dolphin.model;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.StormHashMap;

/**
 * The server's user map, with the figures the game changes cached in fields.
 */
public class UserInfo extends StormHashMap {
    private static final long serialVersionUID = 1L;

    public int cash, experience, level, happiness, population;

    public void cacheSettings() {
        cash = getInt("cash");
        experience = getInt("experience");
        level = getInt("level");
        happiness = getInt("happiness");
        population = getInt("population");
        TutorialParser.instance().setCurrentState(getInt("tutorialStep"));
    }

    /**
     * The stored items, item id to count.
     */
    public StormHashMap storage() {
        StormHashMap storage = getDictionary("storage");
        if (storage == null) {
            storage = new StormHashMap();
            put("storage", storage);
        }
        return storage;
    }
}
