/*
 * Checks under Robolectric that starting the application makes it the shared instance, registers
 * 18 activity classes including the game screen, and loads 16 named sounds with positive ids. It
 * then builds the game activity and checks that it is tracked as the current game screen while
 * alive. Destroying it must clear that reference.
 */
package com.misavik.citystory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.StormApiTest;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void appStartRegistersActivitiesAndSoundsAndTracksTheGameScreen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, AppBase.instance());
        assertEquals(18, CallCenter.activityClasses.size());
        assertTrue(CallCenter.activityClasses.contains(GameActivity.class));
        assertEquals(16, app.soundIds.size());
        // Four of the sounds are checked by name; the message names the one that fails.
        for (String name : new String[] { "action_menu_slide_in", "main_menu_slide_out", "camera_snap", "water_crop" })
            assertTrue(name, app.soundIds.get(name) > 0);

        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
        assertSame(controller.get(), CallCenter.getGameActivity());
        // the login, to no server here, is answered before the screen goes
        StormApiTest.await(() -> ShadowToast.getLatestToast() != null);
        // The toast must come before destroy, so that the login answer lands on a live screen.
        controller.destroy();
        assertNull(CallCenter.getGameActivity());
    }
}
