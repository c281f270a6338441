/*
 * Decides which game-screen controls show while the user is in the tutorial, and whether the
 * current step permits the done button, leaving edit mode and opening the market. instance()
 * creates one shared parser on first use. refreshViews reads the inherited tutorial state
 * (isUserInTutorial, the allowed map and the tutorialFlow entry at currentState) and pushes
 * visibility changes to the game activity. Outside the tutorial each check in this class answers
 * true and every control is shown.
 */
package com.belratix.app.controllers.helpers;

import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;

public class TutorialParser extends TutorialParserBase {
    protected static TutorialParser instance = null;
    protected static int RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET = 30;

    /**
     * Creates the one shared parser on the first call; later calls return the same object.
     */
    public static TutorialParser instance() {
        if (instance == null) {
            instance = new TutorialParser();
        }
        return instance;
    }

    @Override
    public void refreshViews() {
        GameActivity gameActivity = CallCenter.getGameActivity();

        // Outside the tutorial all controls come back and both stat arrows are hidden.
        if (!isUserInTutorial()) {
            gameActivity.hideActionModeMenu();
            gameActivity.showMainMenuButton();
            gameActivity.showTools();

            gameActivity.showNavigationView();

            gameActivity.setPopulationArrowHidden(View.INVISIBLE);
            gameActivity.setHappinessArrowHidden(View.INVISIBLE);

        } else {
            if (navigationAllowed()) {
                gameActivity.showMainMenuButton();
                gameActivity.showNavigationView();
            } else {
                gameActivity.hideNavigationView();
                gameActivity.hideMainMenuButton();
            }

            gameActivity.showExitMarketModeButtonForTutorial(doneButtonAllowed());

            if (toolsAllowed()) {
                gameActivity.showTools();
            } else {
                gameActivity.hideTools();
            }

            if (homeButtonAllowed()) {
                gameActivity.visitorHomeButton.setVisibility(View.VISIBLE);
            } else {
                gameActivity.visitorHomeButton.setVisibility(View.INVISIBLE);
            }

            // The current step's overlay string picks at most one arrow. Both arrows are hidden
            // first, then "population" or "happiness" reveals its own, and an empty or other value
            // leaves both hidden.
            String overlay = tutorialFlow.get(currentState).getString("overlay");

            gameActivity.setPopulationArrowHidden(View.INVISIBLE);
            gameActivity.setHappinessArrowHidden(View.INVISIBLE);

            if (overlay.length() > 0) {
                if (overlay.equals("population")) {
                    gameActivity.setPopulationArrowHidden(View.VISIBLE);
                } else if (overlay.equals("happiness")) {
                    gameActivity.setHappinessArrowHidden(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public boolean doneButtonAllowed() {
        if (!isUserInTutorial()) {
            return true;
        }
        // Inside the tutorial the done button needs a true doneButton entry in the current step's
        // allowed map; a missing map gives false.
        if (allowed != null && allowed.getBoolean("doneButton"))
            return true;
        return false;
    }

    @Override
    public boolean canExitEditMode() {
        // During the tutorial, leaving edit mode follows the done-button rule.
        return (!isUserInTutorial() || doneButtonAllowed());
    }

    @Override
    public boolean marketAllowed() {
        if (!isUserInTutorial() ) {
            return true;
        }

        if (allowed == null)
            return false;

        // The step must name a non-empty market entry. Category 5, the value of
        // ITEM_CATEGORY_CONTRACT, also requires the item in GameController's selected cell to be a
        // factory.
        StormHashMap market = (StormHashMap)allowed.get("market");

        if(market == null || market.size() < 1)
            return false;

        if(StormHashMap.class.isInstance(market) && market.getInt("categoryId") == 5) {
            //Factory
            return GameController.instance().selectedCell.getItem().isFactory();
        }

        return true;
    }


}
