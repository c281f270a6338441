/*
 * Game screen activity. onCreate inflates the layout, caches each control view in a field, and
 * then sends an asynchronous "login" call with this activity as the delegate. When the result
 * arrives, apiCalledWithResult either shows a connection-error toast or asks the tutorial parser
 * to refresh the views, which it does through the show and hide methods here. The view fields are
 * null until onCreate has run, so those toggles must not be called before it.
 */
package com.belratix.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.misavik.citystory.R;

/**
 * The game screen: logs in when created, then shows the controls that the tutorial allows.
 */
public class GameActivity extends Activity implements StormApiRequestDelegate {
    public View visitorHomeButton;
    protected View mainMenuButton;
    protected View navigationView;
    protected View toolMenuView;
    protected View modeActionMenuView;
    protected View populationArrow;
    protected View happinessArrow;
    protected View exitMarketModeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity_misavik);
        mainMenuButton = findViewById(R.id.main_menu_button);
        navigationView = findViewById(R.id.navigation_view);
        toolMenuView = findViewById(R.id.tool_menu_view);
        modeActionMenuView = findViewById(R.id.mode_action_menu_view);
        populationArrow = findViewById(R.id.population_arrow);
        happinessArrow = findViewById(R.id.happiness_arrow);
        exitMarketModeButton = findViewById(R.id.exit_market_mode_button);
        visitorHomeButton = findViewById(R.id.visitor_home_button);

        // The login is sent only after every view field is assigned, so a result handler that
        // toggles controls finds them set.
        AppBase.instance().stormApi.asyncCallMethod("login", null, this);
    }

    @Override
    public void apiCalledWithResult(StormHashMap callResult) {
        // A result flagged as a connection error skips the tutorial refresh, so the controls keep
        // their current visibility.
        if (callResult.getBoolean("connectionError")) {
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
        } else {
            TutorialParser.instance().refreshViews();
        }
    }

    /**
     * Hidden views use INVISIBLE rather than GONE, so they keep their layout space and the other
     * controls do not shift.
     */
    protected void setShown(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    public void showMainMenuButton() {
        setShown(mainMenuButton, true);
    }

    public void hideMainMenuButton() {
        setShown(mainMenuButton, false);
    }

    public void showNavigationView() {
        setShown(navigationView, true);
    }

    public void hideNavigationView() {
        setShown(navigationView, false);
    }

    public void showTools() {
        setShown(toolMenuView, true);
    }

    public void hideTools() {
        setShown(toolMenuView, false);
    }

    public void hideActionModeMenu() {
        setShown(modeActionMenuView, false);
    }

    public void showExitMarketModeButtonForTutorial(boolean shown) {
        setShown(exitMarketModeButton, shown);
    }

    /**
     * Takes a raw View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it unchanged,
     * unlike the boolean toggles; passing VISIBLE shows the arrow.
     */
    public void setPopulationArrowHidden(int visibility) {
        populationArrow.setVisibility(visibility);
    }

    public void setHappinessArrowHidden(int visibility) {
        happinessArrow.setVisibility(visibility);
    }
}
