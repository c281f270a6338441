/*
 * Runs the game against the local GameServer and prints its state once logged in. The API property
 * and a fresh session are set before the launcher activity is built, so login goes to that server.
 * The test waits for the session token, then prints the player's stats and every board cell. It
 * lists which named controls are visible and stops the server last.
 */
package com.misavik.citystory;

import static com.belratix.base.StormApiTest.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.GameContext;
import com.belratix.dolphin.model.UserInfo;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as the host would: the server stand-in on this machine, then the application and
 * its launcher activity; prints what the screen shows after login. Run it with
 * mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        GameServer server = new GameServer();
        System.setProperty("game.api.url", server.url());
        GameContext context = GameContext.instance();
        // With a fresh session map, the wait below is satisfied only by this login's token.
        context.session = new StormHashMap();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.misavik.citystory");
        // The launcher class comes from the package's launch intent, so the test does not name it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, which starts the
        // login.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        await(() -> !context.session.getString("token").isEmpty());

        UserInfo user = context.userInfo;
        System.out.println(screen.getString(R.string.app_name) + ", logged in to " + server.url());
        System.out.println("cash " + user.cash + ", level " + user.level + ", population " + user.population
                + ", happiness " + user.happiness);
        Board board = context.board;
        System.out.println("board " + board.width + " x " + board.height + ":");
        for (Cell cell : board.cells) {
            // A secondaryItemId above zero is printed as the cell's running contract.
            System.out.println("  (" + cell.x + ", " + cell.z + ") item " + cell.itemId
                    + (cell.secondaryItemId > 0 ? " running contract " + cell.secondaryItemId : "")
                    + ", view " + cell.associatedView.getClass().getSimpleName());
        }
        String[] names = { "main_menu_button", "navigation_view", "tool_menu_view", "mode_action_menu_view",
                "visitor_home_button", "exit_market_mode_button", "population_arrow", "happiness_arrow" };
        System.out.print("visible controls:");
        for (String name : names) {
            // Control ids are looked up by resource name at run time.
            int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
            if (screen.findViewById(id).getVisibility() == View.VISIBLE)
                System.out.print(" " + name);
        }
        System.out.println();
        server.stop();
    }
}
