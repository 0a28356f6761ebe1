/*
 * Starts LoggerLocationService under Robolectric with location permission and the GPS provider on,
 * feeds it one fix and reads back the last LOCATION_UPDATE broadcast the application recorded. The
 * fix is set as the last known location and also sent as an update, and the main looper is idled
 * so that the service's callback and broadcast run before the checks. The bundle's texts and
 * decimal longitude are then compared with the forms the fix should take.
 */
package com.renviren.datalogger6.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A GPS fix reaching LoggerLocationService is broadcast as LOCATION_UPDATE with its coordinate
 * text: the ISO 6709 human form (degrees, minutes, seconds) and the decimal-degree fields.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerLocationServiceTest {

    @Test
    public void locationUpdateCarriesCoordinateText() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        LoggerLocationService service = Robolectric.setupService(LoggerLocationService.class);
        LocationManager locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service picks its provider again when one is enabled.
        service.onProviderEnabled(LocationManager.GPS_PROVIDER);

        // 45°3'12.5" north, 122°30' west.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 45 + 0.05 + 0.0034722… = 45.0534722…, which the decimal text shows as 45.05347 and the
        // DMS text as 45°3'12.500".
        fix.setLatitude(45 + 3 / 60.0 + 12.5 / 3600.0);
        // The longitude is negative for west; the DMS text drops the sign and writes W, while the
        // decimal text and longitudeValue keep -122.5.
        fix.setLongitude(-(122 + 30 / 60.0));
        fix.setAccuracy(4.0f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(locationManager).simulateLocation(fix);
        // Runs the pending callbacks on the main looper, where the service handles the fix and
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle bundle = lastBroadcastBundle(app, LoggerLocationService.LOCATION_UPDATE);
        assertNotNull("no LOCATION_UPDATE broadcast", bundle);
        // Latitude and longitude parts are joined by two spaces.
        assertEquals("45\u00B03'12.500\"N  122\u00B030'0.000\"W", bundle.getSerializable("currentLocation"));
        assertEquals("45.05347\u00B0", bundle.getSerializable("currentLatitude"));
        assertEquals("-122.5\u00B0", bundle.getSerializable("currentLongitude"));
        assertEquals(-122.5, bundle.getDouble("longitudeValue"), 1e-9);
    }

    /**
     * Returns the bundle of the last intent with the given action, or null when none was
     * broadcast, since each later match overwrites found.
     */
    private static Bundle lastBroadcastBundle(Application app, String action) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        Bundle found = null;
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) {
                found = intent.getBundleExtra("bundle");
            }
        }
        return found;
    }
}
