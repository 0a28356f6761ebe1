/*
 * Starts the app under Robolectric and checks that the main screen inflates its settings,
 * past-joints, start-log and report-count views. It then checks that on this host the screen shows
 * the refusal toast and finishes.
 */
package com.renviren.datalogger6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renviren.datalogger6.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsAndMainActivityShowsItsViewsThenRefusesThisDevice() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);

        // setup() takes the activity through create, start and resume, so the layout is inflated
        // and the device check has already run before any assertion.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.settingsButton));
        assertNotNull(activity.findViewById(R.id.pastJointsButton));
        assertNotNull(activity.findViewById(R.id.startLogButton));
        assertNotNull(activity.findViewById(R.id.jointReportCount));
        // The device check stays in force: this host is no supported handheld.
        assertEquals("DataLogger 6 cannot be installed on this device.", ShadowToast.getTextOfLatestToast());
        // The views above are still found because finish has been called but the activity has not
        // yet been destroyed.
        assertTrue(activity.isFinishing());
    }
}
