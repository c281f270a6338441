/*
 * Tracks tutorial progress. setCurrentState stores the step index and caches that step's "allowed"
 * map, and isAllowed answers permission queries from the cache. Outside the tutorial, when there
 * is no flow or the index is out of range, every permission is granted.
 */
package com.belratix.dolphin.controllers.helpers;

import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/**
 * The tutorial's steps and the user's step in them; each step's "allowed" map says what the user
 * may use.
 */
public abstract class TutorialParserBase {
    public ArrayList<StormHashMap> tutorialFlow;
    public int currentState;
    protected StormHashMap allowed;

    public void setCurrentState(int state) {
        // tutorialFlow must be set before this call; the cached map is not refreshed when the flow
        // is replaced later.
        currentState = state;
        allowed = isUserInTutorial() ? tutorialFlow.get(state).getDictionary("allowed") : null;
    }

    public boolean isUserInTutorial() {
        return tutorialFlow != null && currentState >= 0 && currentState < tutorialFlow.size();
    }

    public boolean navigationAllowed() {
        return isAllowed("navigation");
    }

    public boolean toolsAllowed() {
        return isAllowed("tools");
    }

    public boolean homeButtonAllowed() {
        return isAllowed("homeButton");
    }

    protected boolean isAllowed(String key) {
        return !isUserInTutorial() || (allowed != null && allowed.getBoolean(key));
    }

    public abstract void refreshViews();

    public abstract boolean doneButtonAllowed();

    public abstract boolean canExitEditMode();

    public abstract boolean marketAllowed();
}
