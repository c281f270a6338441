/*
 * Checks how TutorialParser's current step decides which of GameActivity's controls are visible
 * and which actions are allowed. logIn starts a fresh GameServer, points the "game.api.url" system
 * property at it, empties the session, builds the activity under Robolectric and waits until the
 * login has stored a token. The tests then set a step on the parser and compare either the names
 * returned by shown() or the parser's allow-checks with the values expected for that step.
 * tearDown stops the server after each test.
 */
package com.belratix.app.controllers.helpers;

import static com.belratix.base.StormApiTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.GameContext;
import com.misavik.citystory.R;

import gameserver.GameServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TutorialParserTest {
    private GameServer server;
    private GameActivity activity;
    /**
     * Fetched once per test object; the tests below change its tutorialFlow in place and read the
     * effect through the same reference.
     */
    private final TutorialParser parser = TutorialParser.instance();

    @Before
    public void logIn() throws Exception {
        server = new GameServer();
        // The URL goes into the property before the activity is created, so the login the activity
        // starts reaches this server.
        System.setProperty("game.api.url", server.url());
        // A new empty session drops any token left from an earlier test, so the wait below passes
        // only once this login has produced a token.
        GameContext.instance().session = new StormHashMap();
        activity = Robolectric.buildActivity(GameActivity.class).create().get();
        // await keeps running the main looper's queued work until the token is non-empty, which is
        // how the test knows login has finished.
        await(() -> !GameContext.instance().session.getString("token").isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen's controls that are visible, in a fixed order. */
    private String shown() {
        String shown = "";
        // ids and names are parallel arrays and must keep the same length and order, since
        // names[i] labels ids[i].
        int[] ids = { R.id.main_menu_button, R.id.navigation_view, R.id.tool_menu_view, R.id.visitor_home_button,
                R.id.exit_market_mode_button, R.id.population_arrow, R.id.happiness_arrow, R.id.mode_action_menu_view };
        String[] names = { "menu", "navigation", "tools", "home", "done", "population", "happiness", "actions" };
        for (int i = 0; i < ids.length; i++) {
            if (activity.findViewById(ids[i]).getVisibility() == View.VISIBLE)
                shown += " " + names[i];
        }
        // Each visible control adds a leading space, so trim removes only the first one; with just
        // the population arrow visible, " population" becomes "population".
        return shown.trim();
    }

    private void showStep(int step) {
        // Setting the step alone is not enough for the screen; refreshViews then applies it to the
        // controls read by shown().
        parser.setCurrentState(step);
        parser.refreshViews();
    }

    @Test
    public void aNewPlayerSeesOnlyThePopulationArrowAfterLogin() {
        // A new player's login leaves every control hidden except the population arrow.
        assertEquals("population", shown());
    }

    @Test
    public void eachStepShowsWhatItAllowsAndTheArrowItsOverlayNames() {
        showStep(3);
        // Step 3 counts as out of the tutorial, and it shows the menu, navigation and tools.
        assertFalse(parser.isUserInTutorial());
        assertEquals("menu navigation tools", shown());
        showStep(1);
        assertEquals("menu navigation home done happiness", shown());
        showStep(2);
        assertEquals("menu navigation tools home", shown());
        // Pointing step 0's overlay at "jobs" hides both arrows, so with nothing else allowed at
        // that step, shown() is empty.
        parser.tutorialFlow.get(0).put("overlay", "jobs");
        showStep(0);
        assertEquals("", shown());
    }

    @Test
    public void doneMarketAndEditModeFollowTheStep() {
        // Rows are steps 0 to 3; columns are the done button, leaving edit mode and the market.
        boolean[][] expected = { { false, false, false }, { true, true, true }, { false, false, false },
                { true, true, true } };
        for (int step = 0; step < expected.length; step++) {
            parser.setCurrentState(step);
            assertEquals("done " + step, expected[step][0], parser.doneButtonAllowed());
            assertEquals("edit " + step, expected[step][1], parser.canExitEditMode());
            assertEquals("market " + step, expected[step][2], parser.marketAllowed());
        }
        // Limiting step 1's market to category 5 makes marketAllowed depend on the selected cell:
        // false with the house at (1,1), true with the factory at (5,1).
        parser.tutorialFlow.get(1).getDictionary("allowed").getDictionary("market").put("categoryId", 5);
        parser.setCurrentState(1);
        GameController.instance().selectedCell = GameContext.instance().board.cellAt(1, 1);
        assertFalse("contracts with a house selected", parser.marketAllowed());
        GameController.instance().selectedCell = GameContext.instance().board.cellAt(5, 1);
        assertTrue("contracts with the factory selected", parser.marketAllowed());
        // A flow of one empty step keeps the user in the tutorial, yet every allow-check is false,
        // so a step with no "allowed" entry permits nothing.
        parser.tutorialFlow = new ArrayList<StormHashMap>();
        parser.tutorialFlow.add(new StormHashMap());
        parser.setCurrentState(0);
        assertTrue(parser.isUserInTutorial());
        assertFalse(parser.doneButtonAllowed() || parser.marketAllowed() || parser.navigationAllowed() || parser.toolsAllowed()
                || parser.homeButtonAllowed());
    }

    @Test
    public void withNoServerTheScreenShowsTheConnectionError() throws Exception {
        // The server stops before a second activity is built, so its login cannot connect and a
        // toast with the connection_error text is expected.
        server.stop();
        ShadowToast.reset();
        activity = Robolectric.buildActivity(GameActivity.class).create().get();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }
}
